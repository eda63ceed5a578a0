package BelraNia;

/**
 * How a column listing of the new metadata API is built: for every table (and view) or only the
 * named one, with or without the columns of hidden tables, with or without pseudo columns.
 */
public class ColumnOptions {
  public boolean allTables;
  public boolean includeHiddenTables;
  public boolean includePseudoColumns;
}
