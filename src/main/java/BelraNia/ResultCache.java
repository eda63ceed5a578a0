package BelraNia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The schema-level entry of the metadata cache tree: the tables (items), views (attrs) and
 * procedures (values) of one schema, by normalized name. Each list has a version: 3 means the list
 * is complete, so a name missing from it is known not to exist; 1 (the start) and 2 (loaded for
 * single names) mean it is not. The version of the tables is attrVersion and the version of the
 * views is itemVersion, as the tree reads them (RuleTree.collectNames / collectRules).
 */
class ResultCache extends ScopedTable {
  public int itemVersion = 1;
  public int attrVersion = 1;
  public int valueVersion = 1;
  private final ColumnInfo source;
  private final Hashtable<String, ProcedureInfo> items = new Hashtable<String, ProcedureInfo>();
  private final Hashtable<String, ProcedureInfo> attrs = new Hashtable<String, ProcedureInfo>();
  private final Hashtable<String, PrimaryKeyInfo> values = new Hashtable<String, PrimaryKeyInfo>();

  public ResultCache(ColumnInfo source, String cacheLimit, String cacheTimeout) {
    super(cacheLimit, cacheTimeout);
    this.source = source;
    this.key = ScopedTable.normalizeKey(source.getName());
  }

  public ColumnInfo getSource() {
    return this.source;
  }

  public void putItem(ProcedureInfo table) {
    this.items.put(ScopedTable.normalizeKey(table.getName()), table);
  }

  public void putAttr(ProcedureInfo view) {
    this.attrs.put(ScopedTable.normalizeKey(view.getName()), view);
  }

  public void putValue(PrimaryKeyInfo procedure) {
    this.values.put(ScopedTable.normalizeKey(procedure.getName()), procedure);
  }

  /** The tables: all of them (null name) or the one named; null when the answer is not known. */
  public List<ProcedureInfo> getItems(String name, int duration) {
    return find(this.items, this.attrVersion, name, duration);
  }

  /** The views, as getItems. */
  public List<ProcedureInfo> getAttrs(String name, int duration) {
    return find(this.attrs, this.itemVersion, name, duration);
  }

  /** The procedures, as getItems. */
  public List<PrimaryKeyInfo> getValues(String name, int duration) {
    return find(this.values, this.valueVersion, name, duration);
  }

  /**
   * Type 4 (tables), 8 (views) or 16 (procedures) sets the version of that list; a complete list
   * (3) stays complete.
   */
  public void setVersion(int type, int version) {
    switch (type) {
      case 4:
        if (this.attrVersion != 3) {
          this.attrVersion = version;
        }
        break;
      case 8:
        if (this.itemVersion != 3) {
          this.itemVersion = version;
        }
        break;
      case 16:
        if (this.valueVersion != 3) {
          this.valueVersion = version;
        }
        break;
    }
  }

  /** Once the entry is expired, every list is dropped and starts again at version 1. */
  public void expireEntries(int duration) {
    if (this.isExpired(duration)) {
      this.items.clear();
      this.attrs.clear();
      this.values.clear();
      this.itemVersion = 1;
      this.attrVersion = 1;
      this.valueVersion = 1;
      this.timestamp = System.currentTimeMillis();
    }
  }

  /**
   * Null means unknown: the entry is expired, or the list is incomplete and the name (or the whole
   * list) was asked for. An empty list means the complete list has no such name.
   */
  private <T> List<T> find(Hashtable<String, T> table, int version, String name, int duration) {
    if (this.isExpired(duration)) {
      return null;
    }
    List<T> result = new ArrayList<T>();
    if (name == null) {
      if (version != 3) {
        return null;
      }
      result.addAll(table.values());
    } else {
      T value = table.get(ScopedTable.normalizeKey(name));
      if (value != null) {
        result.add(value);
      } else if (version != 3) {
        return null;
      }
    }
    return result;
  }
}
