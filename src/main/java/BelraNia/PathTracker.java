package BelraNia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Collects the values of records while a document streams past. A record starts at a path
 * (startPath) and ends when that path closes (endPath); records may nest, and values always go to
 * the innermost one. A value is named explicitly, or after its path below the record's path (the
 * segments joined by the separator). Finished records that hold values wait in a queue until
 * nextAttributes hands them out, in the order they finished. A nested record starts with the values
 * its enclosing record holds at that moment (a flattened row carries its parents' values), and a
 * record in which nested records started is not handed out itself: its values went out with them.
 *
 * A name that receives several values (the items of an array) keeps them according to the array
 * mode: STRUCT_ARRAY joins them with the value delimiter into one value, STRUCT_OBJECT keeps each
 * entry as its own attribute, named with its index (counted from the start index).
 */
public class PathTracker {

  public static final int STRUCT_OBJECT = 0;
  public static final int STRUCT_ARRAY = 1;

  private static class Record {
    String path;
    boolean hasNested = false;
    LinkedHashMap<String, ArrayList<String>> values = new LinkedHashMap<String, ArrayList<String>>();
  }

  private final ArrayList<Record> open = new ArrayList<Record>();
  private final LinkedList<Record> done = new LinkedList<Record>();
  private final Hashtable<String, String> namespaces = new Hashtable<String, String>();
  private boolean keepEmpty = false;
  private int arrayMode = STRUCT_ARRAY;
  private char separator = '.';
  private String valueDelimiter = ",";
  private int startIndex = 0;

  public void reset() {
    this.open.clear();
    this.done.clear();
    this.namespaces.clear();
    this.arrayNames.clear();
  }

  /** Whether null values are kept (as empty attributes) instead of being dropped. */
  public void setKeepEmpty(boolean keepEmpty) {
    this.keepEmpty = keepEmpty;
  }

  /** STRUCT_ARRAY or STRUCT_OBJECT: how the several values of one name are kept. */
  public void setIndexLevel(int mode) {
    this.arrayMode = mode;
  }

  public void setSeparator(char separator) {
    this.separator = separator;
  }

  public void setValueDelimiter(String delimiter) {
    this.valueDelimiter = delimiter;
  }

  public void setStartIndex(int startIndex) {
    this.startIndex = startIndex;
  }

  public boolean isActive() {
    return this.open.size() > 0;
  }

  /** The path of the innermost open record, or "" when none is open. */
  public String getPath() {
    return this.open.size() == 0 ? "" : this.open.get(this.open.size() - 1).path;
  }

  public void startPath(String path) {
    Record r = new Record();
    r.path = path;
    if (this.open.size() > 0) {
      Record parent = this.open.get(this.open.size() - 1);
      parent.hasNested = true;
      for (Map.Entry<String, ArrayList<String>> e : parent.values.entrySet()) {
        r.values.put(e.getKey(), new ArrayList<String>(e.getValue()));
      }
    }
    this.open.add(r);
  }

  /** Ends the innermost record and begins the next one at the same path. */
  public void startRecord() throws ConnectionException {
    String path = getPath();
    endPath();
    startPath(path);
  }

  /** Ends the innermost record; it is queued when it holds values. */
  public void endPath() throws ConnectionException {
    if (this.open.size() == 0) {
      throw new ConnectionException("PathTracker", "No record is open.");
    }
    Record r = this.open.remove(this.open.size() - 1);
    if (r.values.size() > 0 && !r.hasNested) {
      this.done.add(r);
    }
  }

  /** Adds a value named after its path below the innermost record's path. */
  public void putValue(String path, String value) {
    if (this.open.size() == 0) {
      return;
    }
    String root = getPath();
    String name;
    if (path.length() > root.length() && path.startsWith(root + "/")) {
      name = path.substring(root.length() + 1).replace('/', this.separator);
    } else {
      name = path.substring(path.lastIndexOf('/') + 1);
    }
    putValue(path, name, value);
  }

  /** Adds a value under the given name to the innermost record. */
  public void putValue(String path, String name, String value) {
    if (this.open.size() == 0 || name == null) {
      return;
    }
    if (!this.valuePaths.containsKey(name)) this.valuePaths.put(name, path);
    if (value == null) {
      if (!this.keepEmpty) {
        return;
      }
      value = "";
    }
    Record r = this.open.get(this.open.size() - 1);
    ArrayList<String> v = r.values.get(name);
    if (v == null) {
      v = new ArrayList<String>();
      r.values.put(name, v);
    }
    v.add(value);
    if (this.inArray) {
      this.arrayNames.add(name);
    }
  }

  public boolean hasItems() {
    return this.done.size() > 0;
  }

  /** The (name, value) pairs of the next finished record, which leaves the queue. */
  public List<String[]> nextAttributes() {
    Record r = this.done.removeFirst();
    this.namespaces.clear();
    ArrayList<String[]> pairs = new ArrayList<String[]>();
    for (Map.Entry<String, ArrayList<String>> e : r.values.entrySet()) {
      String name = e.getKey();
      ArrayList<String> v = e.getValue();
      int colon = name.indexOf(':');
      if (colon > 0) {
        this.namespaces.put(name.substring(0, colon), "");
      }
      if (v.size() == 1 && !(this.arrayMode == STRUCT_OBJECT && this.arrayNames.contains(name))) {
        pairs.add(new String[] {name, v.get(0)});
      } else if (this.arrayMode == STRUCT_OBJECT) {
        for (int i = 0; i < v.size() && (this.maxEntries <= 0 || i < this.maxEntries); i++) {
          pairs.add(new String[] {name + this.separator + (this.startIndex + i), v.get(i)});
          if (!this.valuePaths.containsKey(name + this.separator + (this.startIndex + i)) && this.valuePaths.containsKey(name)) this.valuePaths.put(name + this.separator + (this.startIndex + i), this.valuePaths.get(name) + "[" + (this.startIndex + i) + "]");
        }
      } else {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < v.size(); i++) {
          if (i > 0) {
            sb.append(this.valueDelimiter);
          }
          sb.append(v.get(i));
        }
        pairs.add(new String[] {name, sb.toString()});
      }
    }
    return pairs;
  }

  /** The namespace prefixes the names of the record last handed out use. */
  public Hashtable<String, String> getNamespaces() {
    return new Hashtable<String, String>(this.namespaces);
  }

  /** In STRUCT_OBJECT mode, at most this many entries of a value list become columns (0: all). */
  private int maxEntries = 0;

  public void setMaxEntries(int maxEntries) {
    this.maxEntries = maxEntries;
  }

  /** A path relative to a record (a/b) as a column name (a.b with the delimiter). */
  public static String toColumnPath(String path, char delimiter) {
    while (path.startsWith("/")) {
      path = path.substring(1);
    }
    return path.replace('/', delimiter);
  }

  /** Names that took a value from an array below their record: in STRUCT_OBJECT mode they are indexed even with one entry. */
  private final java.util.HashSet<String> arrayNames = new java.util.HashSet<String>();
  private boolean inArray = false;

  /** Whether the values put next come from an array below the innermost record. */
  public void setInArray(boolean inArray) {
    this.inArray = inArray;
  }

  /** The path of each column name values were filed under (indexed names: the array's path). */
  private final Hashtable<String, String> valuePaths = new Hashtable<String, String>();

  public Hashtable<String, String> getValuePaths() {
    return this.valuePaths;
  }
}
