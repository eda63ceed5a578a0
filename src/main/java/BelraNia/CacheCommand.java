package BelraNia;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * A CACHE statement as the cache manager runs it: the parsed statement (CACHE [table] [SELECT
 * ...], or BEGIN, COMMIT or ROLLBACK of a cache transaction), the transaction it runs in, the name
 * of the cache table, and the options of the run given by name (ClearCache, PreserveCache,
 * ClassicMode, NoTransient, ScanForKeys, ContinueOnError, LiveMode, Incremental; case is ignored).
 */
public class CacheCommand {
  private final ParsedQuery query;
  private final String transactionId;
  private final String cacheName;
  private final Set<String> options = new HashSet<String>();

  public CacheCommand(ParsedQuery query, String transactionId, String cacheName, String[] options) {
    this.query = query;
    this.transactionId = transactionId;
    this.cacheName = cacheName;
    if (options != null) {
      for (String o : options) {
        if (o != null) {
          this.options.add(o.trim().toLowerCase(Locale.ENGLISH));
        }
      }
    }
  }

  public boolean isBeginTransaction() {
    return query.getTransaction() != null;
  }

  public boolean isCommit() {
    return query.getCommit() != null;
  }

  public boolean isRollback() {
    return query.getRollback() != null;
  }

  public String getTransactionId() {
    return transactionId;
  }

  public boolean hasCacheName() {
    return !JsonUtil.isNullOrEmpty(cacheName);
  }

  public String getCacheName() {
    return cacheName;
  }

  /** The table cached into: the table named after CACHE, else the table of the query. */
  public TableReference getTable() {
    KeywordCommand cache = command();
    if (cache == null) {
      return null;
    }
    if (cache.getTable() != null) {
      return cache.getTable();
    }
    return cache.getStatement() == null ? null : cache.getStatement().getTable();
  }

  /** The query whose rows are cached; null when the statement names only the table. */
  public FromClause getQuery() {
    KeywordCommand cache = command();
    return cache == null ? null : cache.getStatement();
  }

  private KeywordCommand command() {
    return query.getCache() != null ? query.getCache() : query.getReplicate();
  }

  public boolean isPreserveCache() {
    return options.contains("preservecache");
  }

  public boolean isClearCache() {
    return options.contains("clearcache");
  }

  public boolean isClassicMode() {
    return options.contains("classicmode");
  }

  public boolean isNoTransient() {
    return options.contains("notransient");
  }

  public boolean isScanForKeys() {
    return options.contains("scanforkeys");
  }

  public boolean isContinueOnError() {
    return options.contains("continueonerror");
  }

  public boolean isLiveMode() {
    return options.contains("livemode");
  }

  public boolean isIncremental() {
    return options.contains("incremental");
  }
}
