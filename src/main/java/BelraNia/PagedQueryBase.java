/*
 * Subclass of QueryBase that declares no members of its own.
 */
package BelraNia;

public class PagedQueryBase extends QueryBase
{
}
