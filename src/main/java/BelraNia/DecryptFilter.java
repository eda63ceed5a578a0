/*
 * Marker interface that extends Filter and adds no members of its own.
 */
package BelraNia;

public interface DecryptFilter
	extends Filter
{
}
