package BelraNia;

/**
 * Base of resource types; the concrete resources add their behaviour.
 */
public abstract class ResourceBase {
}
