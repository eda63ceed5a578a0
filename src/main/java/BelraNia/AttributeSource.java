package BelraNia;

/**
 * The reading side of an attribute holder, the counterpart of AttributeSink.
 */
public interface AttributeSource extends Marker {
}
