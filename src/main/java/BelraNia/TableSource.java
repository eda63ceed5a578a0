package BelraNia;

/**
 * A table a statement reads, as a node of that statement. copy gives a node of the same table
 * that can be changed without touching this one.
 */
public abstract class TableSource {

  protected abstract TableSource copy() throws Exception;
}
