package BelraNia;

import java.util.Hashtable;

/**
 * What a query handed to the script driver works on: its table (or procedure), its kind, and the
 * parts that write (insert, upsert and update values, delete criteria; null when the query does
 * not write). Settings applied from a schema file (set: values) are kept with it.
 */
public class QueryTarget
{
  private final RowQuery query;
  private final ParsedQuery parsed;
  private final Hashtable settings = new Hashtable();

  public QueryTarget(RowQuery query)
  {
    this.query = query;
    this.parsed = query == null ? null : query.getSqlText();
  }

  public ParsedQuery getQuery()
  {
    return parsed;
  }

  public QueryType getType()
  {
    return QueryType.of(parsed);
  }

  /** The code of the kind of query (1 for a table statement, 2 for a call; see QueryType). */
  public int getQueryType()
  {
    return getType().code();
  }

  /** The table, or the procedure of a call. */
  public TableReference getTable()
  {
    return parsed == null ? null : parsed.getTarget();
  }

  public Boolean isProcedureCall()
  {
    return Boolean.valueOf(getType() == QueryType.EXECUTE);
  }

  public Object getInsertValues()
  {
    return parsed == null ? null : parsed.getInsert();
  }

  public Object getUpsertValues()
  {
    return parsed == null ? null : parsed.getReplace();
  }

  public Object getUpdateValues()
  {
    return parsed == null ? null : parsed.getUpdate();
  }

  public Object getDeleteCriteria()
  {
    return parsed == null ? null : parsed.getDelete();
  }

  /** Keeps the set: values of a schema file for the query. */
  public void applySettings(Hashtable values)
  {
    if (values != null) {
      settings.putAll(values);
    }
  }

  public Hashtable getSettings()
  {
    return settings;
  }
}
