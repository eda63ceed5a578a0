package BelraNia;

import java.util.ArrayList;
import java.util.List;

/**
 * The jsonproviderSysTables operation: lists the tables of the JSON source. With a JSONPath each
 * of its paths is a table (rows:path for JSONROWS; columns: and columnname: parts are not
 * tables); without one the document is scanned (JsonTablesParser) and each repeated path found is
 * a table. A table is named by the last step of its path ("$" and "/json" give "json"); it is
 * pushed with TableName, Type (TABLE) and jsonpath, the path its rows are read from (with
 * FlattenedDocuments also the paths nested under it, whose rows join it; with JSONROWS the whole
 * JSONPath), and in the Relational model parenttablepath, the path of the table it lies under.
 */
public class JsonTablesOp extends JsonProviderCore implements RowHandler {

  @Override
  public String getInfo() {
    return "<rsb:info desc='Lists the tables of the JSON source.'>"
        + "<input name=uri desc='The URI of the JSON resource.'/>"
        + "<input name=jsonpath desc='The JSONPaths of the tables, separated by semicolons.'/>"
        + "<output name=TableName desc='The name of the table.'/>"
        + "<output name=Type desc='The type of the table.'/>"
        + "<output name=jsonpath desc='The JSONPath of the rows of the table.'/>"
        + "</rsb:info>";
  }

  /** The table name of a path: its last step without array marks; the document itself ($, /json) is json. */
  static String tableName(String path) {
    String p = path.trim();
    if (p.startsWith("$")) {
      p = p.substring(1);
    }
    p = p.replaceAll("\\[[^\\]]*\\]", "");
    String[] steps = JsonUtil.split(p.replace('/', '.'), true, ".");
    String last = null;
    for (String s : steps) {
      if (s.length() > 0) {
        last = s;
      }
    }
    // the document itself is the table "json" (resolveRepeatElement maps the name json to "$.")
    return last == null || (steps.length == 1 && last.equals("json") && path.startsWith("/")) ? "json" : last;
  }

  /** FlattenedDocuments: a table's rows join the paths nested under its own path (its path, then theirs). */
  private String flattenedPath(String path, List<String> paths) {
    String model = JsonUtil.valueOrDefault(settings.get("datamodel"), documentType).toUpperCase();
    if (!model.equals(flattenedDocumentsType)) {
      return path;
    }
    StringBuilder joined = new StringBuilder(path);
    for (String p : paths) {
      if (nestedIn(p, path)) {
        joined.append(valueSeparator).append(p);
      }
    }
    return joined.toString();
  }

  /** Whether the path lies below the other path ($.a.b, $.a[0].b, /json/a/b below $.a / /json/a). */
  private static boolean nestedIn(String path, String other) {
    return path.length() > other.length() && path.startsWith(other) && ".[/".indexOf(path.charAt(other.length())) >= 0;
  }

  /** Relational: the parent table of a path is the longest other path it is nested under (null: none). */
  private static String parentPath(String path, List<String> paths) {
    String parent = null;
    for (String p : paths) {
      if (nestedIn(path, p) && (parent == null || p.length() > parent.length())) {
        parent = p;
      }
    }
    return parent;
  }

  @Override
  public void execute(JsonContext context) throws JsonException {
    initialize(context);
    List<String> paths = new ArrayList<String>();
    String jsonPath = settings.get("jsonpath");
    if (!JsonUtil.isNullOrEmpty(jsonPath)) {
      for (String p : JsonUtil.split(jsonPath, true, valueSeparator)) {
        if (p.startsWith("columns:") || p.startsWith("columnname:")) {
          continue;
        }
        paths.add(p.startsWith("rows:") ? p.substring(5) : p);
      }
    } else {
      // a folder, wildcard or URI list: the tables are those of its first file (JsonSysTable does the same)
      DataSourceResolver.parseUriList(settings, separator, wildcard);
      settings.set("uri", settings.getAt("uri", 0));
      final List<String> found = new ArrayList<String>();
      context.execute(new JsonTablesParser(), settings, new StatementVisitor() {
        public void apply(ConnectionProperties item) throws JsonException {
          found.add(JsonTablesSysTable.toJsonPath(item.get("repeatelement")));
          item.clear();
        }
      });
      paths.addAll(found);
    }
    // the Document model refuses nested JSONPaths (each path is a table of its own there)
    if (!JsonUtil.isNullOrEmpty(jsonPath)) {
      checkNestedPaths(paths.toArray(new String[0]), JsonUtil.valueOrDefault(settings.get("datamodel"), documentType));
    }
    List<String> names = new ArrayList<String>();
    for (String p : paths) {
      String name = tableName(p);
      if (name == null || names.contains(name.toLowerCase())) {
        continue;
      }
      names.add(name.toLowerCase());
      ConfigEntry item = context.getItem();
      item.clear();
      item.setValue("TableName", name);
      item.setValue("Type", "TABLE");
      // JSONROWS: the operations read the columns:, columnname: and rows: parts from the whole JSONPath
      item.setValue("jsonpath", JsonUtil.valueOrDefault(settings.get("jsonformat"), jsonType).equalsIgnoreCase(jsonRowsType) ? jsonPath : flattenedPath(p, paths));
      if (JsonUtil.valueOrDefault(settings.get("datamodel"), documentType).toUpperCase().equals(relationalType)) {
        item.setValue("parenttablepath", parentPath(p, paths));
      }
      context.pushItem();
    }
  }
}
