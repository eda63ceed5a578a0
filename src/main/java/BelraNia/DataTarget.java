package BelraNia;

/**
 * A destination that table data is written to.
 */
public interface DataTarget {
}
