package BelraNia;

import java.util.ArrayList;

/**
 * Virtual table to implement the DEFAULT_CONSTRAINTS table in the INFORMATION_SCHEMA
 * database
 */
final class DefaultConstraints extends VirtualTable {

  /**
   * The empty cursor means this table always returns zero rows.
   */
  public static final String DEFAULT_CONSTRAINTS = "default_constraints";

  /**
   * Creates an instance of the table
   */
  public DefaultConstraints(Database db, TableInfo[] cols) {
    super(db, cols);
  }
  
  /**
   * Returns the cursor used to retrieve the schema data
   */
  @Override
public ResultSetWrapper createCursor() throws Exception {
    // Returns an empty result set
    return new ListDataReader(
      columns, new ArrayList<>(),
      LocaleFormat.DEFAULT);
  }
  
  /**
   * Nothing to release
   */
  @Override
public void reset() throws Exception {
    // NoOp
  }
  
}
