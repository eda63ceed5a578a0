package BelraNia;

/**
 * How a table, view or procedure listing of the new metadata API is built: over every schema the
 * catalog and schema restrictions resolve to, with or without hidden items, sorted or not.
 */
public class TableOptions {
  public boolean allSchemas;
  public boolean includeHidden;
  public boolean sort;
}
