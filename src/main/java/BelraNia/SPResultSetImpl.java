package BelraNia;

import java.sql.SQLException;

/**
 * The result set of a stored procedure call. Besides its rows it gives the output values of the
 * call: the values of its first row, read by column position or name (a leading '@' ignored). When
 * they are read before the rows, the first row is kept for the first next().
 */
public class SPResultSetImpl extends ResultSetImpl {
  private Object[] outputRow;
  /** The first row was read for the output values and next() has not handed it out yet. */
  private boolean pending;

  public SPResultSetImpl(ResultSetWrapper results, ConnectionImpl connection) throws SQLException {
    super(results, connection);
  }

  private Object[] outputRow() throws SQLException {
    if (outputRow == null) {
      boolean read = onRow();
      if (!read && super.getRow() == 0 && !isAfterLast()) {
        read = super.next();
        pending = read;
      }
      outputRow = new Object[read ? columns.length : 0];
      for (int i = 0; i < outputRow.length; i++) {
        outputRow[i] = value(i + 1);
      }
    }
    return outputRow;
  }

  /** The output value of the 1-based position. */
  public Object getOutputValue(int position) throws SQLException {
    Object[] row = outputRow();
    if (position < 1 || position > row.length) {
      throw new JdbcException("The call returned no output value at position " + position + ".");
    }
    return row[position - 1];
  }

  /** The output value of the name. */
  public Object getOutputValue(String name) throws SQLException {
    Object[] row = outputRow();
    String bare = name.startsWith("@") ? name.substring(1) : name;
    for (int i = 0; i < row.length; i++) {
      String column = columns[i].getColumnName();
      if (column != null && (column.equalsIgnoreCase(bare) || column.equalsIgnoreCase("@" + bare))) {
        return row[i];
      }
    }
    throw new JdbcException("The call returned no output value named [" + name + "].");
  }

  @Override
  public boolean next() throws SQLException {
    if (pending) {
      pending = false;
      return true;
    }
    boolean more = super.next();
    if (more && outputRow == null && super.getRow() == 1) {
      outputRow();
    }
    return more;
  }

  @Override
  public int getRow() throws SQLException {
    return pending ? 0 : super.getRow();
  }

  @Override
  public boolean isBeforeFirst() throws SQLException {
    return pending || super.isBeforeFirst();
  }
}
