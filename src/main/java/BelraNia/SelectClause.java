/*
 * Lists the clause kinds of a SELECT statement, plus None.
 */
package BelraNia;

public enum SelectClause
{
    None, Where, Join, Grouping, Having, OrderBy, Offset, Limit, SubSelect, Union, SelectListItem
}
