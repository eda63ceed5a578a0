package BelraNia;

/**
 * A driver context that tells its connections apart by key properties (see KeyOptions).
 */
public interface KeyAwareContext extends ConnectionContext {
  KeyOptions getKeyOptions();
}
