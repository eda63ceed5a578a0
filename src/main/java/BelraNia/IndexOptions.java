package BelraNia;

/**
 * How an index listing of the new metadata API is built: for every table or only the named one,
 * with or without hidden tables, sorted or not.
 */
public class IndexOptions {
  public boolean allTables;
  public boolean includeHidden;
  public boolean sort;
}
