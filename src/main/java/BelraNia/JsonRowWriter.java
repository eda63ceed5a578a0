package BelraNia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The row builder of the legacy JSON operation. It takes the response text (as the JsonStream the
 * request feeds), reads the whole document, and makes one row for each element at a repeat
 * element path: paths are XPath-like, /json being the document, /json/a/b the member b of a, and
 * an array standing for its elements repeated. A row holds the values under the element
 * flattened into names joined by the path delimiter (arrays indexed from 1 when indexing parent
 * nodes), the element map paths (relative to the element, or absolute) under their names, and the
 * array, aggregate (JSON or XML text) and delimited maps. Sub-repeat elements make one row per
 * sub element, carrying the values of its parent. Rows go to the row handler a page at a time.
 */
public class JsonRowWriter extends JsonStream {

  public static final String DEFAULT_AGGREGATE_FORMAT = "json";

  private final StringBuilder text = new StringBuilder();
  private RowBatchHandler rowHandler;
  private int pageSize = 1000;
  private boolean useVectorItems = false;
  private String pushPrefix = "";
  private boolean pushRepeatElementOrder = false;
  private char pathDelimiter = '_';
  private boolean pushRepeatElementName = false;
  private String repeatElementNameAttr = "json:repeatElementName";
  private boolean pushRowIfMissingSubRepeat = true;
  private Hashtable elementMap = new Hashtable();
  private Hashtable arrayMap = new Hashtable();
  private Hashtable aggregateMap = new Hashtable();
  private Hashtable delimitedMap = new Hashtable();
  private String aggregateFormat = DEFAULT_AGGREGATE_FORMAT;
  private String fieldDelimiter = ",";
  private int flattenRepeatElementDepth = -1;
  private int maxArrayDepth = -1;
  private boolean includeZeroIndexes = false;
  private boolean indexParentNodes = true;
  private boolean trimStartingParentIndexes = false;
  private boolean pushEmptyArrayObjects = false;
  private boolean pushMissingArrayElements = false;
  private String primitiveCollectionMode = "pusheachentry";
  private ArrayList repeatPaths = new ArrayList();
  private ArrayList subRepeatPaths = new ArrayList();
  private boolean getAllTags = true;
  private final Hashtable resultElements = new Hashtable();
  private final ArrayList<ConfigEntry> page = new ArrayList<ConfigEntry>();
  private int order = 0;

  public JsonRowWriter(JsonContext context) throws ConnectionException {
    super(context);
  }

  public void setRowHandler(RowBatchHandler handler) { this.rowHandler = handler; }
  public void setPageSize(int size) { this.pageSize = size <= 0 ? 1000 : size; }
  public void setUseVectorItems(boolean v) { this.useVectorItems = v; }
  public void setPushPrefix(String prefix) { this.pushPrefix = prefix == null ? "" : prefix; }
  public void setPushRepeatElementOrder(boolean v) { this.pushRepeatElementOrder = v; }
  public void setPathDelimiter(char c) { this.pathDelimiter = c; }
  public void setPushRepeatElementName(boolean v, String attrName) { this.pushRepeatElementName = v; this.repeatElementNameAttr = attrName; }
  public void setPushRowIfMissingSubRepeat(boolean v) { this.pushRowIfMissingSubRepeat = v; }
  public void setElementArrayMap(Hashtable map) { this.arrayMap = map; }
  public void setFlattenRepeatElementDepth(int depth) { this.flattenRepeatElementDepth = depth; }
  public void setAggregateMap(Hashtable map) { this.aggregateMap = map; }
  public void setAggregateFormat(String format) { this.aggregateFormat = format; }
  public void setDelimitedMap(Hashtable map) { this.delimitedMap = map; }
  public void setFieldDelimiter(String d) { this.fieldDelimiter = d; }
  public void setMaxArrayDepth(int depth) { this.maxArrayDepth = depth; }
  public void setIncludeZeroIndexes(boolean v) { this.includeZeroIndexes = v; }
  public void setSubRepeatElements(ArrayList paths) { this.subRepeatPaths = paths; }
  public void setIndexParentNodes(boolean v) { this.indexParentNodes = v; }
  public void setTrimStartingParentIndexes(boolean v) { this.trimStartingParentIndexes = v; }
  public void setPushEmptyArrayObjects(boolean v) { this.pushEmptyArrayObjects = v; }
  public void setPushMissingArrayElements(boolean v) { this.pushMissingArrayElements = v; }
  public void setPrimitiveCollectionMode(String mode) { this.primitiveCollectionMode = mode.toLowerCase(); }

  /** The element map (path to name), the repeat element paths, and whether every value under a repeat element is taken. */
  public void configureSchema(Hashtable map, ArrayList repeats, boolean getAll) {
    this.elementMap = map;
    this.repeatPaths = repeats == null || repeats.isEmpty() ? new ArrayList(java.util.Arrays.asList("/json")) : repeats;
    this.getAllTags = getAll;
  }

  /** The values found at the element map paths named resultcodexpath, resultsuccesscode and errormsgxpath (name to Vector). */
  public Hashtable getResultElements() {
    return resultElements;
  }

  @Override
  public void reset() {
    text.setLength(0);
  }

  @Override
  public void parseSource(String source) throws ConnectionException {
    text.append(source);
  }

  @Override
  public void finish() throws ConnectionException {
    Object root;
    try {
      root = new Reader(text.toString()).document();
    } catch (RuntimeException e) {
      throw new ConnectionException("JSONGetOps", "Invalid JSON: " + e.getMessage());
    }
    text.setLength(0);
    try {
      for (Object k : elementMap.keySet()) {
        String name = (String) elementMap.get(k);
        if (name.equals("resultcodexpath") || name.equals("resultsuccesscode") || name.equals("errormsgxpath")) {
          Vector v = new Vector();
          for (Object n : select(root, (String) k)) {
            v.add(textOf(n));
          }
          if (!v.isEmpty()) {
            resultElements.put(name, v);
          }
        }
      }
      for (Object p : repeatPaths) {
        String path = (String) p;
        String elementName = lastStep(path);
        for (Object node : select(root, path)) {
          pushRowsOf(root, node, elementName, path);
        }
      }
      flushPage();
    } catch (JsonException e) {
      throw new ConnectionException("JSONGetOps", e.getMessage());
    }
  }

  private void pushRowsOf(Object root, Object node, String elementName, String repeatPath) throws JsonException {
    this.repeatPrefix = toXPath(repeatPath) + "/";
    order++;
    LinkedHashMap<String, List<String>> row = new LinkedHashMap<String, List<String>>();
    if (getAllTags) {
      flatten(node, "", row, 0, 0);
    }
    for (Object k : elementMap.keySet()) {
      String path = (String) k;
      String name = (String) elementMap.get(k);
      // an array at the path stays one value (JSON text); several occurrences of the element are
      // combined into an array unless parent nodes are indexed
      List<Object> found = lookup(root, node, path, false);
      if (found.size() > 1 && !indexParentNodes) {
        found = new ArrayList<Object>(java.util.Collections.singletonList(found));
      }
      if (!found.isEmpty()) {
        row.remove(name);
        for (Object f : found) {
          if (f instanceof Map || f instanceof List) {
            add(row, name, JsonRowWriter.toJson(f));
          } else {
            add(row, name, textOf(f));
          }
        }
      }
    }
    mapText(root, node, arrayMap, row, false);
    mapText(root, node, aggregateMap, row, "xml".equalsIgnoreCase(aggregateFormat));
    for (Object k : delimitedMap.keySet()) {
      String path = (String) k;
      List<String> values = new ArrayList<String>();
      for (Object f : lookup(root, node, path)) {
        collectValues(f, values);
      }
      if (!values.isEmpty()) {
        row.put((String) delimitedMap.get(k), new ArrayList<String>(java.util.Arrays.asList(String.join(fieldDelimiter, values))));
      }
    }
    if (pushRepeatElementName) {
      add(row, repeatElementNameAttr, elementName);
    }
    if (pushRepeatElementOrder) {
      add(row, "json:repeatElementOrder", Integer.toString(order));
    }
    boolean pushedSub = false;
    for (Object s : subRepeatPaths) {
      String sub = (String) s;
      String subPrefix = sub.replace('/', pathDelimiter) + pathDelimiter;
      for (Object child : select(node, sub)) {
        LinkedHashMap<String, List<String>> subRow = new LinkedHashMap<String, List<String>>();
        for (Map.Entry<String, List<String>> e : row.entrySet()) {
          if (!e.getKey().startsWith(subPrefix)) {
            subRow.put(e.getKey(), new ArrayList<String>(e.getValue()));
          }
        }
        flatten(child, subPrefix, subRow, 0, 0);
        emit(subRow);
        pushedSub = true;
      }
    }
    if (!pushedSub && (subRepeatPaths.isEmpty() || pushRowIfMissingSubRepeat)) {
      emit(row);
    }
  }

  private void mapText(Object root, Object node, Hashtable map, LinkedHashMap<String, List<String>> row, boolean xml) {
    for (Object k : map.keySet()) {
      String path = (String) k;
      List<Object> found = lookup(root, node, path);
      if (!found.isEmpty()) {
        Object value = found.size() == 1 ? found.get(0) : found;
        String name = (String) map.get(k);
        row.put(name, new ArrayList<String>(java.util.Arrays.asList(xml ? toXml(lastStep(path), value) : toJson(value))));
      }
    }
  }

  // the repeat element path of the row being built, in XPath form with a trailing '/'
  private String repeatPrefix = "/json/";

  /**
   * The nodes at a mapped path: a path under the repeat element path is taken from the row's
   * element, another absolute path from the document, a relative path from the row's element.
   */
  private List<Object> lookup(Object root, Object node, String path) {
    return lookup(root, node, path, true);
  }

  private List<Object> lookup(Object root, Object node, String path, boolean expandLast) {
    String x = toXPath(path);
    if (x.startsWith(repeatPrefix)) {
      return select(node, x.substring(repeatPrefix.length()), expandLast);
    }
    return x.startsWith("/") ? select(root, x, expandLast) : select(node, path, expandLast);
  }

  /** The XPath form of a JSONPath ($.a.b[*], or $.a/b as paths are joined is /json/a/b); other paths as they are. */
  static String toXPath(String path) {
    if (path.startsWith("$")) {
      return "/json" + path.substring(1).replaceAll("\\[[^\\]]*\\]", "").replace('.', '/');
    }
    return path;
  }

  private static void collectValues(Object node, List<String> values) {
    if (node instanceof Map) {
      for (Object v : ((Map) node).values()) {
        collectValues(v, values);
      }
    } else if (node instanceof List) {
      for (Object v : (List) node) {
        collectValues(v, values);
      }
    } else if (node != null) {
      values.add(textOf(node));
    }
  }

  private static void add(Map<String, List<String>> row, String name, String value) {
    List<String> v = row.get(name);
    if (v == null) {
      v = new ArrayList<String>();
      row.put(name, v);
    }
    v.add(value);
  }

  /** Puts the values under node into the row, names joined by the path delimiter. */
  private void flatten(Object node, String prefix, Map<String, List<String>> row, int depth, int arrayDepth) {
    if (node instanceof Map) {
      Map m = (Map) node;
      if (m.isEmpty() && pushEmptyArrayObjects && prefix.length() > 0) {
        add(row, prefix.substring(0, prefix.length() - 1), "");
      }
      for (Object k : m.keySet()) {
        Object v = m.get(k);
        String name = prefix + k;
        if ((v instanceof Map || v instanceof List) && flattenRepeatElementDepth >= 0 && depth >= flattenRepeatElementDepth) {
          add(row, name, toJson(v));
        } else if (v instanceof Map) {
          flatten(v, name + pathDelimiter, row, depth + 1, arrayDepth);
        } else if (v instanceof List) {
          flattenArray((List) v, name, row, depth + 1, arrayDepth + 1);
        } else {
          add(row, name, textOf(v));
        }
      }
    } else if (node instanceof List) {
      flattenArray((List) node, prefix.length() > 0 ? prefix.substring(0, prefix.length() - 1) : "value", row, depth, arrayDepth + 1);
    } else if (prefix.length() > 0) {
      add(row, prefix.substring(0, prefix.length() - 1), textOf(node));
    } else {
      add(row, "value", textOf(node));
    }
  }

  private void flattenArray(List list, String name, Map<String, List<String>> row, int depth, int arrayDepth) {
    if (maxArrayDepth >= 0 && arrayDepth > maxArrayDepth) {
      add(row, name, toJson(list));
      return;
    }
    boolean primitives = true;
    for (Object o : list) {
      primitives &= !(o instanceof Map || o instanceof List);
    }
    if (primitives && !list.isEmpty()) {
      if (primitiveCollectionMode.equals("pushasdelimited")) {
        List<String> values = new ArrayList<String>();
        collectValues(list, values);
        add(row, name, String.join(fieldDelimiter, values));
        return;
      }
      if (primitiveCollectionMode.equals("pusheachentry") || !indexParentNodes) {
        for (Object o : list) {
          add(row, name, textOf(o));
        }
        return;
      }
    }
    for (int i = 0; i < list.size(); i++) {
      Object o = list.get(i);
      int index = includeZeroIndexes ? i : i + 1;
      boolean trim = trimStartingParentIndexes && i == 0 && list.size() == 1;
      String itemName = indexParentNodes && !trim ? name + pathDelimiter + index : name;
      if (o instanceof Map) {
        flatten(o, itemName + pathDelimiter, row, depth, arrayDepth);
      } else if (o instanceof List) {
        flattenArray((List) o, itemName, row, depth, arrayDepth + 1);
      } else {
        add(row, itemName, textOf(o));
      }
    }
    if (pushMissingArrayElements) {
      // names some elements of an object array have and others lack get an empty value for the others
      java.util.Set<String> names = new java.util.LinkedHashSet<String>();
      for (Object o : list) {
        if (o instanceof Map) {
          for (Object k : ((Map) o).keySet()) {
            names.add((String) k);
          }
        }
      }
      for (int i = 0; i < list.size(); i++) {
        if (list.get(i) instanceof Map) {
          int index = includeZeroIndexes ? i : i + 1;
          String itemName = indexParentNodes ? name + pathDelimiter + index : name;
          for (String n : names) {
            if (!((Map) list.get(i)).containsKey(n)) {
              add(row, itemName + pathDelimiter + n, "");
            }
          }
        }
      }
    }
  }

  private void emit(Map<String, List<String>> row) throws JsonException {
    ConfigEntry entry = new ConfigEntry();
    entry.setReplace(!useVectorItems);
    List<String[]> pairs = new ArrayList<String[]>();
    for (Map.Entry<String, List<String>> e : row.entrySet()) {
      for (String v : e.getValue()) {
        pairs.add(new String[] { pushPrefix + e.getKey(), v });
      }
    }
    entry.addAttributes(pairs);
    page.add(entry);
    if (page.size() >= pageSize) {
      flushPage();
    }
  }

  private void flushPage() throws JsonException {
    if (!page.isEmpty() && rowHandler != null) {
      ArrayList<ConfigEntry> rows = new ArrayList<ConfigEntry>(page);
      page.clear();
      rowHandler.pushRows(rows);
    }
    page.clear();
  }

  private static String lastStep(String path) {
    String[] steps = JsonUtil.split(path, true, "/");
    return steps.length == 0 ? "json" : steps[steps.length - 1];
  }

  /**
   * The nodes at the path. An absolute path starts at the document (/json, or $ for a JSONPath); a
   * relative one at the node. An array on the way stands for each of its elements; "*" matches
   * every member.
   */
  static List<Object> select(Object start, String path) {
    return select(start, path, true);
  }

  /**
   * As select; with expandLast false an array found at the end of the path is one node. A step
   * name[n] takes the n-th (from 0) of the values that step finds, as an indexed column's xPath
   * names the n-th entry of a nested array.
   */
  static List<Object> select(Object start, String path, boolean expandLast) {
    path = toXPath(path);
    List<Object> current = new ArrayList<Object>();
    current.add(start);
    String[] steps = JsonUtil.split(path, true, "/");
    int first = 0;
    if (path.startsWith("/")) {
      if (steps.length == 0 || !steps[0].equals("json")) {
        return new ArrayList<Object>();
      }
      first = 1;
    }
    for (int i = first; i < steps.length; i++) {
      String step = steps[i].startsWith("@") ? steps[i].substring(1) : steps[i];
      int index = -1;
      if (step.indexOf('[') > 0 && step.endsWith("]") && JsonUtil.isNumeric(step.substring(step.indexOf('[') + 1, step.length() - 1))) {
        index = Integer.parseInt(step.substring(step.indexOf('[') + 1, step.length() - 1));
        step = step.substring(0, step.indexOf('['));
      }
      List<Object> next = new ArrayList<Object>();
      for (Object n : expand(current)) {
        if (n instanceof Map) {
          Map m = (Map) n;
          if (step.equals("*")) {
            next.addAll(m.values());
          } else if (m.containsKey(step)) {
            next.add(m.get(step));
          }
        }
      }
      current = next;
      if (index >= 0) {
        next = expand(next);
        current = index < next.size() ? new ArrayList<Object>(next.subList(index, index + 1)) : new ArrayList<Object>();
      }
    }
    return expandLast ? expand(current) : current;
  }

  private static List<Object> expand(List<Object> nodes) {
    List<Object> out = new ArrayList<Object>();
    for (Object n : nodes) {
      if (n instanceof List) {
        out.addAll((List) n);
      } else {
        out.add(n);
      }
    }
    return out;
  }

  private static String textOf(Object v) {
    if (v == null || v == Reader.NULL) {
      return null;
    }
    if (v instanceof Map || v instanceof List) {
      return toJson(v);
    }
    return v.toString();
  }

  static String toJson(Object v) {
    StringBuilder sb = new StringBuilder();
    writeJson(v, sb);
    return sb.toString();
  }

  private static void writeJson(Object v, StringBuilder sb) {
    if (v instanceof Map) {
      sb.append('{');
      boolean firstMember = true;
      for (Object k : ((Map) v).keySet()) {
        if (!firstMember) {
          sb.append(',');
        }
        firstMember = false;
        quote((String) k, sb);
        sb.append(':');
        writeJson(((Map) v).get(k), sb);
      }
      sb.append('}');
    } else if (v instanceof List) {
      sb.append('[');
      for (int i = 0; i < ((List) v).size(); i++) {
        if (i > 0) {
          sb.append(',');
        }
        writeJson(((List) v).get(i), sb);
      }
      sb.append(']');
    } else if (v instanceof String) {
      quote((String) v, sb);
    } else {
      sb.append(v == Reader.NULL || v == null ? "null" : v.toString());
    }
  }

  private static void quote(String s, StringBuilder sb) {
    sb.append('"').append(JsonPathNode.escapeText(s)).append('"');
  }

  /** The value as XML elements named by their keys (array elements repeat their parent's name). */
  static String toXml(String name, Object v) {
    StringBuilder sb = new StringBuilder();
    writeXml(name, v, sb);
    return sb.toString();
  }

  private static void writeXml(String name, Object v, StringBuilder sb) {
    if (v instanceof List) {
      for (Object o : (List) v) {
        writeXml(name, o, sb);
      }
      return;
    }
    sb.append('<').append(name).append('>');
    if (v instanceof Map) {
      for (Object k : ((Map) v).keySet()) {
        writeXml((String) k, ((Map) v).get(k), sb);
      }
    } else if (v != null && v != Reader.NULL) {
      String t = v.toString();
      sb.append(t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
    }
    sb.append("</").append(name).append('>');
  }

  /** Reads a JSON text into maps (objects, in order), lists, strings, numbers (as their text), booleans and NULL. */
  static final class Reader {
    static final Object NULL = new Object() {
      @Override
      public String toString() {
        return "null";
      }
    };

    private final String s;
    private int i = 0;

    Reader(String s) {
      this.s = s;
    }

    Object document() {
      skip();
      if (i < s.length() && s.charAt(i) == '\uFEFF') {
        i++;
      }
      Object v = value();
      skip();
      if (i < s.length()) {
        // line-delimited documents: the values one after another make an array
        List<Object> all = new ArrayList<Object>();
        all.add(v);
        while (i < s.length()) {
          all.add(value());
          skip();
        }
        return all;
      }
      return v;
    }

    private void skip() {
      while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
        i++;
      }
    }

    private Object value() {
      skip();
      if (i >= s.length()) {
        throw new IllegalArgumentException("unexpected end of the text");
      }
      char c = s.charAt(i);
      if (c == '{') {
        i++;
        LinkedHashMap<String, Object> m = new LinkedHashMap<String, Object>();
        skip();
        if (s.charAt(i) == '}') {
          i++;
          return m;
        }
        while (true) {
          skip();
          String k = string();
          skip();
          expect(':');
          m.put(k, value());
          skip();
          if (s.charAt(i) == ',') {
            i++;
            continue;
          }
          expect('}');
          return m;
        }
      }
      if (c == '[') {
        i++;
        List<Object> l = new ArrayList<Object>();
        skip();
        if (s.charAt(i) == ']') {
          i++;
          return l;
        }
        while (true) {
          l.add(value());
          skip();
          if (s.charAt(i) == ',') {
            i++;
            continue;
          }
          expect(']');
          return l;
        }
      }
      if (c == '"') {
        return string();
      }
      int start = i;
      while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) == -1) {
        i++;
      }
      String word = s.substring(start, i);
      if (word.equals("null")) {
        return NULL;
      }
      if (word.equals("true") || word.equals("false")) {
        return Boolean.valueOf(word);
      }
      if (word.isEmpty() || !word.matches("-?[0-9.eE+-]+")) {
        throw new IllegalArgumentException("unexpected '" + word + "' at " + start);
      }
      return new JsonNumber(word);
    }

    private void expect(char c) {
      if (i >= s.length() || s.charAt(i) != c) {
        throw new IllegalArgumentException("'" + c + "' expected at " + i);
      }
      i++;
    }

    private String string() {
      expect('"');
      int start = i;
      while (s.charAt(i) != '"') {
        i += s.charAt(i) == '\\' ? 2 : 1;
      }
      return JsonUtil.normalizeText(s.substring(start, i++));
    }
  }

  /** A number kept as its text. */
  static final class JsonNumber {
    private final String text;

    JsonNumber(String text) {
      this.text = text;
    }

    @Override
    public String toString() {
      return text;
    }
  }
}
