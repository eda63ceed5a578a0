package BelraNia;

/**
 * The position of a reader walking a record store.
 */
public interface StoreCursor {
}
