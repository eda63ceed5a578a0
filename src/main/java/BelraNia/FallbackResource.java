package BelraNia;

/**
 * Resource type whose behavior comes from ResourceSupport.
 */
class FallbackResource extends ResourceBase {
}
