package BelraNia;

/**
 * Base of entries.
 */
public class BaseEntry {
}
