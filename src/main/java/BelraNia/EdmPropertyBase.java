package BelraNia;

/**
 * Base of the property and node classes that are copied with clone().
 */
public class EdmPropertyBase implements Cloneable {
  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
