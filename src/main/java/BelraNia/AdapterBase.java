package BelraNia;

/**
 * Base of adapters; the concrete adapters add their behaviour.
 */
public class AdapterBase {
}
