package BelraNia;

import java.util.Hashtable;
import java.util.UUID;

/**
 * What the provider operations read about the query they run for: the id of the paging iterator,
 * the columns of a table, and a table's metadata from its schema file (the rsb:info of its .rsd
 * script: other:* attributes such as other:jsonpath, other:parenttablename ...).
 */
public final class PropertyParser
{
  private PropertyParser()
  {
  }

  /**
   * The id of the iterator that pages a query's rows: the same for every call made for one query
   * (the query object the context holds), so a later call reads the next page of the iterator the
   * first call opened; a call without a query gets a new id.
   */
  public static String getIteratorId(JsonContext context, ConnectionProperties settings)
  {
    Object query = context == null ? null : context.getObject("query");
    if (query == null) {
      return UUID.randomUUID().toString();
    }
    Object connection = context.getObject("connection");
    return "iterator-" + Integer.toHexString(System.identityHashCode(query)) + "-"
        + Integer.toHexString(System.identityHashCode(connection));
  }

  /** The columns of the table, as the connection lists them. */
  public static TableInfo[] getTables(JsonConnection connection, String catalog, String schema, String table) throws JsonException
  {
    try {
      return connection.findEntries(catalog, schema, table);
    } catch (JsonException e) {
      throw e;
    } catch (Exception e) {
      throw new JsonException("JSONProviderError", JsonUtil.getMessage(e), e);
    }
  }

  /**
   * A table without a schema file as the connection lists it (its other:* attributes, such as the
   * other:jsonpath of a discovered table, also without the prefix); no attributes when it is not
   * listed.
   */
  private static ProcedureInfo listedTable(JsonContext context, String tableName)
  {
    Hashtable attributes = new Hashtable();
    Object connection = context.getObject("connection");
    if (connection instanceof MetadataSource) {
      try {
        for (ProcedureInfo t : ((MetadataSource) connection).findItems(null, null, tableName)) {
          if (tableName.equalsIgnoreCase(t.getName())) {
            for (Object k : t.getAttributes().keySet()) {
              String name = (String) k;
              attributes.put(name, t.getAttributes().get(k));
              if (name.regionMatches(true, 0, "other:", 0, 6)) {
                attributes.put(name.substring(6).toLowerCase(), t.getAttributes().get(k));
              }
            }
            break;
          }
        }
      } catch (Exception e) {
        // not listed: no attributes
      }
    }
    return new ProcedureInfo(null, null, tableName, "TABLE", null, null, false, attributes);
  }

  /**
   * The metadata of a table from the rsb:info of its schema file: its attributes hold each
   * attribute of the rsb:info element and each other:* value, under its full name and without the
   * prefix (other:jsonpath is also jsonpath). A table without a schema file is an error when
   * strict, else it has the attributes the connection's table list gives it.
   */
  public static ProcedureInfo getProcedure(JsonContext context, String tableName, boolean strict) throws JsonException
  {
    ConnectionProperties[] items;
    try {
      StatementAttributes in = new StatementAttributes();
      in.setValue("@info", "1");
      items = context.runScript(tableName + ".rsd", in, null);
    } catch (JsonException e) {
      if (strict) {
        throw e;
      }
      return listedTable(context, tableName);
    }
    Hashtable attributes = new Hashtable();
    ConnectionProperties summary = items.length > 0 ? items[0] : new StatementAttributes();
    for (String name : summary.getNames()) {
      String value = summary.get(name);
      if (value == null) {
        continue;
      }
      attributes.put(name, value);
      int colon = name.indexOf(':');
      if (colon != -1 && name.regionMatches(true, 0, "other:", 0, 6)) {
        attributes.put(name.substring(colon + 1).toLowerCase(), value);
      }
    }
    return new ProcedureInfo(null, null, tableName, "TABLE", summary.get("info:properties"),
        summary.get("info:description"), JsonUtil.toBoolean(summary.get("other:ishidden"), false), attributes);
  }
}
