/*
 * Marker interface that extends Component and adds no members of its own.
 */
package BelraNia;

public interface ComponentExtension
	extends Component
{
}
