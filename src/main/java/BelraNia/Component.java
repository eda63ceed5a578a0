package BelraNia;

/**
 * A component of the provider.
 */
public interface Component {
}
