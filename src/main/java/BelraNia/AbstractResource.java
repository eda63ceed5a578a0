package BelraNia;

/**
 * Abstract base for resources. All behavior comes from ResourceBase.
 */
public abstract class AbstractResource extends ResourceBase {
}
