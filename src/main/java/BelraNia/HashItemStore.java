package BelraNia;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * The hash-based store of a script item: a key index (name to position) over a list of values.
 * Each value is a String, a Vector of Strings (several values) or null. Names are used as they are,
 * lower-cased when the store is not case-sensitive.
 */
public class HashItemStore
{
  private HashMap keyIndex = new HashMap();
  private Vector valueList = new Vector();
  private Vector searchPrefixes = null;
  private boolean caseSensitive = false;

  public HashItemStore(boolean caseSensitive)
  {
    this.caseSensitive = caseSensitive;
  }

  /** A copy whose value lists can be changed without touching the source. */
  public static HashItemStore copyOf(HashItemStore src)
  {
    if (src == null) {
      return null;
    }
    HashItemStore s = new HashItemStore(src.caseSensitive);
    s.keyIndex = new HashMap(src.keyIndex);
    for (int i = 0; i < src.valueList.size(); i++) {
      Object v = src.valueList.elementAt(i);
      s.valueList.add(v instanceof Vector ? new Vector((Vector) v) : v);
    }
    if (src.searchPrefixes != null) {
      s.searchPrefixes = new Vector(src.searchPrefixes);
    }
    return s;
  }

  /** A new store over the same key index, value list and search prefixes. */
  public static HashItemStore shallowCopyOf(HashItemStore src)
  {
    if (src == null) {
      return null;
    }
    HashItemStore s = new HashItemStore(src.caseSensitive);
    s.keyIndex = src.keyIndex;
    s.valueList = src.valueList;
    s.searchPrefixes = src.searchPrefixes;
    return s;
  }

  public boolean isCaseSensitive()
  {
    return caseSensitive;
  }

  public void setCaseSensitive(boolean b) throws ConnectionException
  {
    if (b == false && keyIndex.size() > 0) {
      throw new ConnectionException("", "An item that already has attributes cannot be changed from case-sensitive to case-insensitive.");
    }
    this.caseSensitive = b;
  }

  private String key(String name)
  {
    return caseSensitive ? name : name.toLowerCase();
  }

  public int indexOfKey(String name)
  {
    if (name == null) {
      return -1;
    }
    Integer i = (Integer) keyIndex.get(key(name));
    return i == null ? -1 : i.intValue();
  }

  public Vector getSearchPrefixes()
  {
    if (searchPrefixes == null) {
      searchPrefixes = new Vector();
    }
    return searchPrefixes;
  }

  public void setSearchPrefixes(Vector vector)
  {
    this.searchPrefixes = vector;
  }

  public HashMap getKeyIndex()
  {
    return keyIndex;
  }

  public void setKeyIndex(HashMap keyIndex)
  {
    this.keyIndex = keyIndex;
  }

  public Vector getValueList()
  {
    return valueList;
  }

  public void setValueList(Vector values)
  {
    this.valueList = values;
  }

  public Object getValue(int index)
  {
    return valueList.elementAt(index);
  }

  /** The arrayIndex-th (0-based) value at the position; a single value is its own element 0. */
  public String getArrayValue(int index, int arrayIndex)
  {
    if (index < 0 || index >= valueList.size() || arrayIndex < 0) {
      return null;
    }
    Object v = valueList.elementAt(index);
    if (v instanceof Vector) {
      Vector vec = (Vector) v;
      return arrayIndex < vec.size() ? (String) vec.elementAt(arrayIndex) : null;
    }
    return arrayIndex == 0 ? (String) v : null;
  }

  public void setValueAt(String value, int index)
  {
    valueList.setElementAt(value, index);
  }

  public void setArrayValue(String value, int index, int arrayIndex)
  {
    Object v = valueList.elementAt(index);
    Vector vec;
    if (v instanceof Vector) {
      vec = (Vector) v;
    } else {
      vec = new Vector();
      if (v != null) {
        vec.add(v);
      }
    }
    while (vec.size() <= arrayIndex) {
      vec.add("");
    }
    vec.setElementAt(value, arrayIndex);
    valueList.setElementAt(vec.size() == 1 ? vec.elementAt(0) : vec, index);
  }

  /** All values of the name, searching the search prefixes for an unprefixed name. */
  public Vector getValues(String attrName)
  {
    Vector rv = valuesAt(indexOfKey(attrName));
    if (rv == null && searchPrefixes != null && attrName.indexOf(':') == -1) {
      for (int i = 0; i < searchPrefixes.size() && rv == null; i++) {
        rv = valuesAt(indexOfKey((String) searchPrefixes.elementAt(i) + ":" + attrName));
      }
    }
    return rv;
  }

  private Vector valuesAt(int index)
  {
    if (index < 0 || index >= valueList.size()) {
      return null;
    }
    Object v = valueList.elementAt(index);
    if (v instanceof Vector) {
      return (Vector) v;
    }
    if (v == null) {
      return null;
    }
    Vector vec = new Vector();
    vec.add(v);
    return vec;
  }

  /**
   * Stores the value under the name; a null value removes the name. With index -1 the name keeps
   * (or gets a new) position, otherwise the value is placed at that position of the value list.
   * Returns false when the name is invalid and ignoreErrors is set.
   */
  public boolean setValue(String name, String value, int index, boolean ignoreErrors) throws ConnectionException
  {
    if (name == null || name.length() == 0) {
      if (ignoreErrors) {
        return false;
      }
      throw new ConnectionException("", "Invalid attribute name: '" + name + "'.");
    }
    if (index < 0) {
      putValue(name, value, -1);
      return true;
    }
    if (value == null) {
      remove(key(name));
      return true;
    }
    int old = indexOfKey(name);
    if (old != -1 && old != index) {
      valueList.setElementAt(null, old);
    }
    while (valueList.size() <= index) {
      valueList.add(null);
    }
    // Another name that held this position loses it.
    Enumeration e = NameUtil2.keys(keyIndex);
    while (e.hasMoreElements()) {
      Object k = e.nextElement();
      if (((Integer) keyIndex.get(k)).intValue() == index) {
        keyIndex.remove(k);
      }
    }
    valueList.setElementAt(value, index);
    keyIndex.put(key(name), Integer.valueOf(index));
    return true;
  }

  public void putValue(String name, String value, int index)
  {
    if (index >= 0) {
      try {
        setValue(name, value, index, true);
      } catch (ConnectionException e) {
        // Not thrown with errors ignored.
      }
      return;
    }
    if (value == null) {
      remove(key(name));
      return;
    }
    int i = indexOfKey(name);
    if (i == -1) {
      keyIndex.put(key(name), Integer.valueOf(valueList.size()));
      valueList.add(value);
    } else {
      valueList.setElementAt(value, i);
    }
  }

  public void putValues(String name, Vector values)
  {
    if (values == null) {
      remove(key(name));
      return;
    }
    int i = indexOfKey(name);
    if (i == -1) {
      keyIndex.put(key(name), Integer.valueOf(valueList.size()));
      valueList.add(values);
    } else {
      valueList.setElementAt(values, i);
    }
  }

  /** Adds a value after those the name holds. */
  public void addValue(String name, String value) throws ConnectionException
  {
    if (value == null) {
      return;
    }
    if (name == null || name.length() == 0) {
      throw new ConnectionException("", "Invalid attribute name: '" + name + "'.");
    }
    int i = indexOfKey(name);
    if (i == -1) {
      putValue(name, value, -1);
      return;
    }
    Object v = valueList.elementAt(i);
    Vector vec;
    if (v instanceof Vector) {
      vec = (Vector) v;
    } else {
      vec = new Vector();
      if (v != null) {
        vec.add(v);
      }
    }
    vec.add(value);
    valueList.setElementAt(vec, i);
  }

  public void addAll(HashItemStore hs) throws ConnectionException
  {
    if (hs == null) {
      return;
    }
    Enumeration e = NameUtil2.keys(hs.keyIndex);
    while (e.hasMoreElements()) {
      String name = (String) e.nextElement();
      Vector values = hs.valuesAt(((Integer) hs.keyIndex.get(name)).intValue());
      putValues(name, values == null ? null : new Vector(values));
    }
  }

  /** Removes the names given; null removes every name. Later positions move up. */
  public void removeNames(Vector names)
  {
    if (names == null) {
      keyIndex = new HashMap();
      valueList = new Vector();
      return;
    }
    for (int i = 0; i < names.size(); i++) {
      remove(key((String) names.elementAt(i)));
    }
  }

  private void remove(String key)
  {
    Integer pos = (Integer) keyIndex.remove(key);
    if (pos == null) {
      return;
    }
    int p = pos.intValue();
    valueList.removeElementAt(p);
    Enumeration e = NameUtil2.keys(keyIndex);
    while (e.hasMoreElements()) {
      Object k = e.nextElement();
      int i = ((Integer) keyIndex.get(k)).intValue();
      if (i > p) {
        keyIndex.put(k, Integer.valueOf(i - 1));
      }
    }
  }

  /** Adds the names matching the mask to map (name#n for each value with "name#"). */
  public void collectMatching(AttributeRef mask, HashMap map, boolean includeNumEntries)
  {
    Enumeration e = NameUtil2.keys(keyIndex);
    while (e.hasMoreElements()) {
      String attrName = (String) e.nextElement();
      String ns = "";
      String nm = attrName;
      int iColon = attrName.indexOf(':');
      int iAt = attrName.indexOf('@');
      if (iColon != -1 && !(iAt >= 0 && iColon > iAt)) {
        ns = attrName.substring(0, iColon);
        nm = attrName.substring(iColon + 1);
      }

      boolean m1 = mask.prefix != null ? PatternMatcher.matches(ns, mask.prefix) : ns.equals("");
      boolean m2 = mask.name != null && (mask.wildcard ? PatternMatcher.matches(nm, mask.name) : mask.name.equals(nm));
      if (m1 && m2) {
        Vector v = valuesAt(((Integer) keyIndex.get(attrName)).intValue());
        if (mask.indexed && mask.index == -1 && v != null) {
          for (int i = 0; i < v.size(); i++) {
            map.put(attrName + "#" + (i + 1), "");
          }
        } else {
          map.put(attrName, "");
        }
      }
    }
  }

  @Override
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    Enumeration e = NameUtil2.keys(keyIndex);
    while (e.hasMoreElements()) {
      String key = (String) e.nextElement();
      sb.append(key).append("=");
      Vector vec = valuesAt(((Integer) keyIndex.get(key)).intValue());
      for (int i = 0; vec != null && i < vec.size(); i++) {
        sb.append((String) vec.get(i));
        if (i != vec.size() - 1) {
          sb.append(", ");
        }
      }
      sb.append(" \r\n");
    }
    return sb.toString();
  }
}
