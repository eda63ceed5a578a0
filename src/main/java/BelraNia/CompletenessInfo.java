package BelraNia;

import BelraNia.CacheTypes.CacheCompleteness;

/**
 * What a metadata load makes complete, at three levels: the global list (of catalogs), the schema
 * lists of the catalogs, and the object lists (tables, views or procedures) of the schemas.
 */
public class CompletenessInfo {
  public static final CompletenessInfo COMPLETE =
      new CompletenessInfo(CacheCompleteness.Full, CacheCompleteness.Full, CacheCompleteness.Full);

  public final CacheCompleteness globalStatus;
  public final CacheCompleteness schemaStatus;
  public final CacheCompleteness childStatus;

  public CompletenessInfo(CacheCompleteness globalStatus, CacheCompleteness schemaStatus,
      CacheCompleteness childStatus) {
    this.globalStatus = globalStatus;
    this.schemaStatus = schemaStatus;
    this.childStatus = childStatus;
  }
}
