package BelraNia;

/**
 * An expression compiled for the engine: bound once to the layout of the rows it reads
 * (resolve), then evaluated for each row.
 */
public abstract class Operand {
  public void resolve(ResolveContext context) throws Exception {
  }

  public abstract ValueResult evaluate(Row row) throws Exception;

  /** The value when it can be computed for the row, or null when a part of it cannot be. */
  public ValueResult tryEvaluate(Row row) throws Exception {
    return evaluate(row);
  }

  public boolean isConstant() {
    return false;
  }

  /** The SQL type (java.sql.Types) of the values; known once resolved. */
  public abstract int getType();
}
