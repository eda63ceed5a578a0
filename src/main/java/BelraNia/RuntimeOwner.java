package BelraNia;

/**
 * The component that owns a runtime.
 */
interface RuntimeOwner {
}
