package BelraNia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import BelraNia.CacheTypes.CacheCompleteness;
import BelraNia.CacheTypes.MetadataObjectType;

/**
 * The catalog level of the MetadataStore: the catalog's schemas, and per schema its views, tables
 * and procedures, by upper-cased name. status tells whether the schema list is complete; each
 * schema has a status for each of its three object lists. A Full status is never lowered.
 */
class TableEntry {
  public CacheCompleteness status = CacheCompleteness.Empty;
  private final String name;
  private Hashtable<String, Object> schemas = new Hashtable<String, Object>();
  private Hashtable<String, SchemaNode> nodes = new Hashtable<String, SchemaNode>();

  public TableEntry(String name) {
    this.name = name;
  }

  /** Sets the status of the views of the schema (null: of every schema). */
  public void updateFieldStatus(String schema, CacheCompleteness status) {
    updateNodeStatus(schema, MetadataObjectType.Views, status);
  }

  /** Sets the status of the tables of the schema (null: of every schema). */
  public void updateSubStatus(String schema, CacheCompleteness status) {
    updateNodeStatus(schema, MetadataObjectType.Tables, status);
  }

  /** Sets the status of the procedures of the schema (null: of every schema). */
  public void updateChildStatus(String schema, CacheCompleteness status) {
    updateNodeStatus(schema, MetadataObjectType.Procedures, status);
  }

  void put(MetadataObjectType type, String schema, String objectName, Object value) {
    if (type == MetadataObjectType.Schemas) {
      this.schemas.put(MetadataCache2.normalize(objectName), value);
    } else {
      node(schema).objects(type).put(MetadataCache2.normalize(objectName), value);
    }
  }

  void remove(MetadataObjectType type, String schema, String objectName) {
    if (type == MetadataObjectType.Schemas) {
      this.schemas.remove(MetadataCache2.normalize(objectName));
      this.nodes.remove(MetadataCache2.normalize(objectName));
    } else if (this.nodes.containsKey(MetadataCache2.normalize(schema))) {
      node(schema).objects(type).remove(MetadataCache2.normalize(objectName));
    }
  }

  /** The schemas of the catalog, or null when the list is not complete. */
  List<Object> findSchemas(String schema) {
    return select(this.schemas, this.status, schema);
  }

  /**
   * The objects of the type: of every schema (null schema, which needs the complete schema list),
   * then every object (null name) or the one named. Null when that is not known.
   */
  List<Object> find(MetadataObjectType type, String schema, String objectName) {
    if (schema != null) {
      SchemaNode node = this.nodes.get(MetadataCache2.normalize(schema));
      if (node == null) {
        return null;
      }
      return select(node.objects(type), node.status(type), objectName);
    }
    if (this.status != CacheCompleteness.Full) {
      return null;
    }
    List<Object> result = new ArrayList<Object>();
    Enumeration<String> keys = this.schemas.keys();
    while (keys.hasMoreElements()) {
      SchemaNode node = this.nodes.get(keys.nextElement());
      List<Object> part = node == null ? null : select(node.objects(type), node.status(type), objectName);
      if (part == null) {
        return null;
      }
      result.addAll(part);
    }
    return result;
  }

  TableEntry copy() {
    TableEntry copy = new TableEntry(this.name);
    copy.status = this.status;
    copy.schemas = new Hashtable<String, Object>(this.schemas);
    Enumeration<String> keys = this.nodes.keys();
    while (keys.hasMoreElements()) {
      String key = keys.nextElement();
      copy.nodes.put(key, this.nodes.get(key).copy());
    }
    return copy;
  }

  private void updateNodeStatus(String schema, MetadataObjectType type, CacheCompleteness status) {
    if (schema == null) {
      Enumeration<SchemaNode> all = this.nodes.elements();
      while (all.hasMoreElements()) {
        all.nextElement().setStatus(type, status);
      }
    } else {
      node(schema).setStatus(type, status);
    }
  }

  private SchemaNode node(String schema) {
    String key = MetadataCache2.normalize(schema);
    SchemaNode node = this.nodes.get(key);
    if (node == null) {
      node = new SchemaNode();
      this.nodes.put(key, node);
    }
    return node;
  }

  /** All values (null name, complete list only) or the named one; an unknown name is null unless the list is complete. */
  private static List<Object> select(Hashtable<String, Object> table, CacheCompleteness status, String name) {
    List<Object> result = new ArrayList<Object>();
    if (name == null) {
      if (status != CacheCompleteness.Full) {
        return null;
      }
      result.addAll(table.values());
      return result;
    }
    Object value = table.get(MetadataCache2.normalize(name));
    if (value != null) {
      result.add(value);
    } else if (status != CacheCompleteness.Full) {
      return null;
    }
    return result;
  }

  /** The views, tables and procedures of one schema, each with its status. */
  private static class SchemaNode {
    private final Hashtable<MetadataObjectType, Hashtable<String, Object>> lists =
        new Hashtable<MetadataObjectType, Hashtable<String, Object>>();
    private final Hashtable<MetadataObjectType, CacheCompleteness> statuses =
        new Hashtable<MetadataObjectType, CacheCompleteness>();

    Hashtable<String, Object> objects(MetadataObjectType type) {
      Hashtable<String, Object> list = this.lists.get(type);
      if (list == null) {
        list = new Hashtable<String, Object>();
        this.lists.put(type, list);
      }
      return list;
    }

    CacheCompleteness status(MetadataObjectType type) {
      CacheCompleteness s = this.statuses.get(type);
      return s == null ? CacheCompleteness.Empty : s;
    }

    void setStatus(MetadataObjectType type, CacheCompleteness status) {
      if (status(type) != CacheCompleteness.Full && status != null) {
        this.statuses.put(type, status);
      }
    }

    SchemaNode copy() {
      SchemaNode copy = new SchemaNode();
      Enumeration<MetadataObjectType> keys = this.lists.keys();
      while (keys.hasMoreElements()) {
        MetadataObjectType type = keys.nextElement();
        copy.lists.put(type, new Hashtable<String, Object>(this.lists.get(type)));
      }
      copy.statuses.putAll(this.statuses);
      return copy;
    }
  }
}
