/*
 * An empty interface that declares no methods at all.
 */
package BelraNia;

public interface Marker
{
}
