package BelraNia;

/**
 * The database the metadata of a connection is cached in (CacheMetadata), attached to the
 * connection it belongs to; closing it closes the database.
 */
public class MetadataRepository {
  private final CacheDatabase database;

  /** database: null when the metadata is kept in memory only. */
  public MetadataRepository(CacheDatabase database) {
    this.database = database;
  }

  public void attach(MetadataSource owner) {
    if (this.database != null) {
      this.database.attach(owner);
    }
  }

  public void close() throws Exception {
    if (this.database != null) {
      this.database.close();
    }
  }
}
