/*
 * Callbacks for visiting parts of a parsed statement: a table reference, a from clause, a column
 * reference and a condition, each able to throw JsonException.
 */
package BelraNia;

public abstract interface NodeVisitor
{
  public abstract void visitTable(TableReference table)
    throws JsonException;
  
  public abstract void visitColumn(FromClause fromClause)
    throws JsonException;
  
  public abstract void visitExpression(ColumnRef column)
    throws JsonException;
  
  public abstract void visitClause(Condition clause)
    throws JsonException;
}
