/*
 * Combines AttributeSink and AttributeSource into one type and adds no members of its own.
 */
package BelraNia;

public interface DataSource2 extends AttributeSink, AttributeSource
{

}
