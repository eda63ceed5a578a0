package BelraNia;

/**
 * Base of handlers that act on one target object, given when the handler is made.
 */
abstract class BoundHandler {

  protected final Object target;

  protected BoundHandler(Object target) {
    this.target = target;
  }
}
