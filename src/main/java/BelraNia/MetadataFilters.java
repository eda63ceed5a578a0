package BelraNia;

/**
 * The restriction codes of the metadata lists beside the ColumnCollection OP_ codes: 1001 keeps
 * only the items that are not hidden, 1002 keeps only the columns that are not pseudo columns
 * (attribute IsPseudoColumn).
 */
public final class MetadataFilters {
  public static final int NOT_HIDDEN = 1001;
  public static final int NOT_PSEUDO_COLUMN = 1002;

  private MetadataFilters() {
  }
}
