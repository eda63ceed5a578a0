package BelraNia;

import java.util.Vector;

/**
 * A node of the JSON tree XPathJsonWriter builds: a name, a value and children. A TYPE_VALUE node
 * writes its value as a JSON string (its children as members, when it has any); a TYPE_OBJECT node writes its children as members, or, with
 * no children, its value as it is (a number, true, a JSON fragment) or {} when it has none; a
 * TYPE_ARRAY node writes its children as items.
 */
public class JsonPathNode {

  public static final int TYPE_VALUE = 0;
  public static final int TYPE_OBJECT = 1;
  public static final int TYPE_ARRAY = 2;

  private String name;
  private String value;
  private int type;
  private Vector children;

  public JsonPathNode(String name, String value) {
    this(name, value, TYPE_VALUE);
  }

  public JsonPathNode(String name, String value, int type) {
    this.name = name;
    this.value = value;
    this.type = type;
    this.children = new Vector();
  }

  public JsonPathNode(String name, int type, Vector children) {
    this(name, "", type);
    this.children = children;
  }

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getValue() {
    return this.value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public int getType() {
    return this.type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public Vector getChildren() {
    return this.children;
  }

  public JsonPathNode getChild(int index) {
    return (JsonPathNode) this.children.get(index);
  }

  public void clearChildren() {
    this.children = new Vector();
  }

  public void addChild(JsonPathNode child) {
    this.children.add(child);
  }

  /**
   * Writes the node: the member name first when one is given ("" writes the value alone), then
   * its value. escape makes string values JSON-escaped.
   */
  public void write(String memberName, StringBuilder out, boolean escape) {
    if (!JsonUtil.isNullOrEmpty(memberName)) {
      out.append('"').append(escape ? escapeText(memberName) : memberName).append("\":");
    }
    if (this.type == TYPE_ARRAY) {
      if (this.children.size() == 0 && !JsonUtil.isNullOrEmpty(this.value)) {
        // the items given as text: a JSON array as it is, other text as the one item
        if (this.value.trim().startsWith("[")) {
          out.append(this.value.trim());
        } else {
          out.append("[\"").append(escape ? escapeText(this.value) : this.value).append("\"]");
        }
        return;
      }
      out.append('[');
      for (int i = 0; i < this.children.size(); i++) {
        if (i > 0) {
          out.append(',');
        }
        getChild(i).write("", out, escape);
      }
      out.append(']');
    } else if (this.type == TYPE_OBJECT || this.children.size() > 0) {
      if (this.children.size() == 0 && !JsonUtil.isNullOrEmpty(this.value)) {
        out.append(this.value);
        return;
      }
      // members of one name (repeated elements) are written once, as an array
      out.append('{');
      java.util.ArrayList<String> written = new java.util.ArrayList<String>();
      for (int i = 0; i < this.children.size(); i++) {
        JsonPathNode child = getChild(i);
        if (written.contains(child.getName())) {
          continue;
        }
        if (written.size() > 0) {
          out.append(',');
        }
        written.add(child.getName());
        int count = 0;
        for (int j = i; j < this.children.size(); j++) {
          if (getChild(j).getName().equals(child.getName())) {
            count++;
          }
        }
        if (count == 1) {
          child.write(child.getName(), out, escape);
          continue;
        }
        out.append('"').append(escape ? escapeText(child.getName()) : child.getName()).append("\":[");
        boolean first = true;
        for (int j = i; j < this.children.size(); j++) {
          if (getChild(j).getName().equals(child.getName())) {
            if (!first) {
              out.append(',');
            }
            first = false;
            getChild(j).write("", out, escape);
          }
        }
        out.append(']');
      }
      out.append('}');
    } else {
      String v = this.value == null ? "" : this.value;
      out.append('"').append(escape ? escapeText(v) : v).append('"');
    }
  }

  static String escapeText(String s) {
    StringBuilder sb = new StringBuilder(s.length() + 8);
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '"': sb.append("\\\""); break;
        case '\\': sb.append("\\\\"); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        case '\t': sb.append("\\t"); break;
        case '\b': sb.append("\\b"); break;
        case '\f': sb.append("\\f"); break;
        default:
          if (c < 0x20) {
            sb.append(String.format("\\u%04x", (int) c));
          } else {
            sb.append(c);
          }
      }
    }
    return sb.toString();
  }
}
