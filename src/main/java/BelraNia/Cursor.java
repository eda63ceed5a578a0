package BelraNia;

/**
 * A forward-only walk over objects: moveNext steps to the next one and tells whether there was
 * one; getCurrent gives the object stepped to.
 */
public interface Cursor {
  boolean moveNext() throws Exception;

  Object getCurrent() throws Exception;
}
