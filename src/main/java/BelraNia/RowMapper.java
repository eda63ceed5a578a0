package BelraNia;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * How the engine reads the rows of the tables of one query: the connection (for its functions),
 * the parameters and the statement's parameter markers, the execution flags, the condition handed
 * to the source of each table, and the mapping of a source's current row into an engine Row.
 */
public class RowMapper {
  private final MetadataSource provider;
  private final QueryParams params;
  private final List<TypedValue> markers;
  private final int flags;
  private final Map<TableReference, Session> conditions = new IdentityHashMap<TableReference, Session>();

  public RowMapper(MetadataSource provider, QueryParams params, List<TypedValue> markers, int flags) {
    this.provider = provider;
    this.params = named(params, markers);
    this.markers = markers;
    this.flags = flags;
  }

  /**
   * The parameters with each value given by position to a named marker (@name) carrying that name,
   * so a source handed a condition with the marker finds its value by name.
   */
  private static QueryParams named(QueryParams params, List<TypedValue> markers) {
    if (params == null || markers == null) {
      return params;
    }
    QueryParams named = new QueryParams();
    for (int i = 0; i < params.size(); i++) {
      TypedValue2 p = params.get(i);
      String marker = i < markers.size() ? markers.get(i).getName() : null;
      if (p != null && p.getName() == null && marker != null && !marker.equals("?")) {
        p = new TypedValue2(marker, p.getType(), p.getPrecision(), p.getValue());
      }
      named.add(p);
    }
    return named;
  }

  public MetadataSource getProvider() {
    return provider;
  }

  public QueryParams getParams() {
    return params;
  }

  public List<TypedValue> getMarkers() {
    return markers;
  }

  public int getFlags() {
    return flags;
  }

  /**
   * The mode a source is asked with: a run that wants no rows stays one; a row limit is not handed
   * on, since the engine filters and sorts what the source gives.
   */
  public int getSourceMode() {
    return ModeUtil.isSchemaOnly(flags) || ModeUtil.isPlanOnly(flags) ? flags : 0;
  }

  /** The condition the source of the table is given, or null for all its rows. */
  public Session getCondition(TableReference table) {
    return conditions.get(table);
  }

  public void setCondition(TableReference table, Session condition) {
    conditions.put(table, condition);
  }

  /** The same reading context for a nested query (a subquery or a side of a UNION). */
  public RowMapper forQuery() {
    return new RowMapper(provider, params, markers, flags);
  }

  /** The current row of the source as a row of the schema. */
  public Row map(Schema schema, ResultSetWrapper source) throws Exception {
    Object[] values = new Object[schema.size()];
    for (int i = 0; i < values.length; i++) {
      values[i] = source.getValue(i);
    }
    return new Row(schema, values);
  }
}
