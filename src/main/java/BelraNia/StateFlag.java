package BelraNia;

/**
 * A flag that is set once and stays set until it is cleared.
 */
public class StateFlag {

  private boolean set = false;

  public void set() {
    this.set = true;
  }

  public boolean isSet() {
    return this.set;
  }

  public void clear() {
    this.set = false;
  }
}
