package BelraNia;

/**
 * The statistics a record store reports about itself.
 */
public interface StoreStats {
}
