/*
 * Holds named attribute values in one of two stores: an AttributeSet ("vector based") or a
 * HashItemStore (hash based). The mode is chosen by the constructor or by setHashMode, and most
 * methods dispatch on vectorBased. Methods that work by position need the hash store and throw in
 * vector mode, while getHashMap and setHashMap work only in vector mode. An item may have child
 * items; lookups with searchChildren true ask the own store first, then each child in order, and
 * the resolving flag stops a cycle of children from being walked forever. A separate properties
 * map keeps extra name/value strings under normalized names, and getValues/setValues pass the
 * store's search prefixes through.
 */
package BelraNia;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class MetaAttributes
{

  /**
   * Selects which store is live; the constructors and setHashMode fill only the store that matches
   * this flag.
   */
  private boolean vectorBased = true;

  private AttributeSet vectorData = null;
  private HashItemStore hashData = null;
  // set while a lookup runs so that cyclic child links are not followed again
  private boolean resolving = false;

  /**
   * Child items searched by lookups when searchChildren is true; created lazily and compared by
   * identity in addChild.
   */
  private Vector children = null;

  public String name = null;

  /**
   * Extra name/value strings, with keys passed through NameUtil2.normalizeName; created on first
   * write.
   */
  private HashMap properties = null;

  /**
   * Defaults to the name "anonymous", case-insensitive matching and the vector store.
   */
  public MetaAttributes()
  {
    this("anonymous", false, true);
  }

  public MetaAttributes(boolean caseSensitive)
  {
    this("anonymous", caseSensitive, true);
  }

  public MetaAttributes(String name)
  {
    this(name, false, true);
  }

  public MetaAttributes(String name, boolean caseSensitive, boolean vectorBased)
  {
    this.name = name;
    this.vectorBased = vectorBased;
    if(vectorBased)
      this.vectorData = new AttributeSet(caseSensitive);
    else
      this.hashData = new HashItemStore(caseSensitive);
  }

  /**
   * Wraps the given set directly instead of building a new one.
   */
  public MetaAttributes(String name, AttributeSet source)
  {
    this.name = name;
    this.vectorBased = true;
    this.vectorData = source;
  }

  /**
   * Wraps the given hash store directly instead of building a new one.
   */
  public MetaAttributes(String name, HashItemStore source)
  {
    this.name = name;
    this.vectorBased = false;
    this.hashData = source;
  }

  /**
   * The store is duplicated through copyOf, but copied children are the same child objects placed
   * in a new list. Properties are re-added through setProperty, which normalizes keys again and
   * skips empty names or values. Search prefixes are copied last.
   */
  public static MetaAttributes deepCopy(MetaAttributes source, boolean copyChildren) throws ConnectionException
  {
    MetaAttributes newItem = null;

    if(source.isVectorBased())
      newItem = new MetaAttributes(source.name, AttributeSet.copyOf(source.vectorData));

    else
      newItem = new MetaAttributes(source.name, (HashItemStore.copyOf(source.hashData)));

    if(copyChildren && source.children != null)
    {
      newItem.children = new Vector();
      for(int i = 0; i < source.children.size(); i++){
        MetaAttributes child = (MetaAttributes)source.children.elementAt(i);
        newItem.children.add(child);
      }
    }

    if(source.properties != null)
    {
      Enumeration propNames = NameUtil2.keys(source.properties);
      while(propNames.hasMoreElements())
      {
        String key = (String)propNames.nextElement();
        newItem.setProperty(key, (String)source.properties.get(key));
      }
    }

    newItem.setValues(source.getValues());

    return newItem;
  }

  /**
   * Vector mode builds a new set from the source's attribute map with the same case flag, ignores
   * any ConnectionException, and copies the search prefixes. Hash mode uses shallowCopyOf and does
   * not copy prefixes. Properties are never copied, and with copyChildren both items share the
   * same children list object.
   */
  public static MetaAttributes shallowCopy(MetaAttributes src, boolean copyChildren)
  {
    MetaAttributes newItem = null;
    String newName = src.name;

    if(src.isVectorBased())
    {
      AttributeSet newSet = new AttributeSet(src.getFlag());
      try
      {
        newSet.setAttributes(src.getHashMap());
      }
      catch(ConnectionException ce)
      {}
      newItem = new MetaAttributes(newName, newSet);
      newItem.setValues(src.getValues());
    }
    else
    {
      HashItemStore newData  =HashItemStore.shallowCopyOf(src.hashData);
      newItem = new MetaAttributes(newName, newData);
    }

    if(copyChildren)
      newItem.children = src.children;

    return newItem;
  }

  /**
   * Replaces this item's store with a copy made the same way as in shallowCopy, and always copies
   * the search prefixes. Properties are left as they were, and children are replaced only when
   * copyChildren is true, by sharing the source's list.
   */
  public void copyFrom(MetaAttributes copySource, boolean copyChildren)
  {
    this.name = copySource.name;

    if(copySource.isVectorBased())
    {
      AttributeSet newSet = new AttributeSet(copySource.getFlag());
      try
      {
        newSet.setAttributes(copySource.getHashMap());
      }
      catch(ConnectionException ce)
      {}
      this.vectorBased = true;
      this.vectorData = newSet;
    }
    else
    {
      HashItemStore newData  =HashItemStore.shallowCopyOf(copySource.hashData);
      this.name = copySource.name;
      this.vectorBased = false;
      this.hashData = newData;
    }

    if(copyChildren)
      this.children = copySource.children;

    this.setValues(copySource.getValues());
  }

  /**
   * Builds a new item with the same name, case rule and mode, holding only the names matched by
   * namePattern. Each value list is copied into a new Vector, so edits to the result do not touch
   * the lists returned by lookupVector.
   */
  public MetaAttributes selectItems(String namePattern, boolean searchAll) throws ConnectionException
  {
        Vector matches = null;
    boolean caseSensitive = true;
    if(vectorBased)
      caseSensitive = vectorData.isCaseSensitive();
    else
      caseSensitive = hashData.isCaseSensitive();

    MetaAttributes retVal = new MetaAttributes(name, caseSensitive, vectorBased);
        matches = matchNames(namePattern, searchAll);

    for(int i = 0;i<matches.size(); i++)
    {
      String nextName = (String)matches.elementAt(i);
      if (vectorBased)
        retVal.setVectorValues(nextName, new Vector(lookupVector(nextName, searchAll)));
      else
      {
        Vector found = lookupVector(nextName, searchAll);
        if (found != null)
          retVal.setVectorValues(nextName, new Vector(found));
        else
          retVal.putValue(nextName, null);
      }
    }

    return retVal;
  }

  public boolean getFlag()
  {

    if(vectorBased)
    {
      return vectorData.isCaseSensitive();
    }
    else
    {
      return hashData.isCaseSensitive();
    }

  }

  public void setFlag(boolean value) throws ConnectionException
  {

    if(vectorBased)
    {
      vectorData.setCaseSensitive(value);
    }
    else
    {
      hashData.setCaseSensitive(value);
    }

  }

  /**
   * The same child object is never added twice; a different object with equal content is still
   * added.
   */
  public void addChild(MetaAttributes child)
  {

    if(children == null)
    {
      children = new Vector();
    }

    for(int i = 0;i<children.size(); i++)
    {
      MetaAttributes current = (MetaAttributes)children.get(i);

      if(current == child)
      {
        return;

      }

    }

    children.add(child);

  }

  /**
   * Returns the live list, so changes to it change this item's children.
   */
  public Vector getChildren()
  {

    if(children == null)
    {
      children = new Vector();
    }

    return children;

  }

  public void setChildren(Vector children)
  {

    this.children = children;

  }

  public void clearChildren()
  {

    if(children != null)
    {
      children.clear();
    }

  }

  public void setValue(String name, String value) throws ConnectionException
  {

    if(vectorBased)
    {
      vectorData.addValue(name, value);
    }
    else
    {
      hashData.addValue(name, value);

    }

  }

  /**
   * Null, "*" and "*:*" pass null to removeNames. Any other filter passes the names in this item's
   * own store that match it; children are not searched.
   */
  public void setFilter(String filter) throws ConnectionException
  {
        Vector removeNames = null;

    if(filter != null && !filter.equals("*") && !filter.equals("*:*"))
      removeNames = matchNames(filter, false);

    if(vectorBased)
    {
      vectorData.removeNames(removeNames);
    }
    else
    {
      hashData.removeNames(removeNames);

    }

  }

  /**
   * Only the vector store exposes an attribute map; hash mode throws.
   */
  public HashMap getHashMap() throws ConnectionException
  {

    if(vectorBased)
    {
      return vectorData.getAttributes();
    }
    else
    {
      throw new ConnectionException("rsbVectorItem", "The attribute hash is not available for the Vector items.");

    }

  }

  public Vector getValues()
  {

    if(vectorBased)
    {
      return vectorData.getSearchPrefixes();
    }
    else
    {
      return hashData.getSearchPrefixes();

    }

  }

  public void addValue(String value) throws ConnectionException
  {

    getValues().add(value);

  }

  public void setValues(Vector searchPrefixes)
  {

    if(vectorBased)
    {
      vectorData.setSearchPrefixes(searchPrefixes);
    }
    else
    {
      hashData.setSearchPrefixes(searchPrefixes);

    }

  }

  /**
   * val must use the same storage mode as this item, since only val's store of the matching kind
   * is read. Children are appended without the identity check that addChild makes.
   */
  public void appendFrom(MetaAttributes val, boolean includeChildren) throws ConnectionException
  {

    if(vectorBased)
    {
      vectorData.addAll(val.vectorData);
    }
    else
    {
      hashData.addAll(val.hashData);
    }

    if((includeChildren) && (val.children != null))
    {

      if(children == null)
      {
        children = new Vector();
      }

      for(int i = 0;i<val.children.size(); i++)
      {
        MetaAttributes nextChild = (MetaAttributes)val.children.elementAt(i);
        children.add(nextChild);
      }

    }

  }

  /**
   * Works only in hash mode; vector mode throws.
   */
  public int indexOfKey(String key) throws ConnectionException
  {

    if(vectorBased)
    {
      throw new ConnectionException("rsbHashItem", "Using a key index is not applicable for a hashtable based item.");
    }
    else
    {
      return hashData.indexOfKey(key);

    }

  }

  public String getAttribute(String attributeName) throws ConnectionException
  {
    return resolveAttribute(attributeName, true);
  }

  /**
   * In vector mode the name goes through NameUtil2.parseName, which can give a prefix, an index or
   * a wildcard. In hash mode it is taken literally as a plain name. If parsing yields null, the
   * result is null.
   */
  public String resolveAttribute(String attributeName, boolean searchChildren) throws ConnectionException
  {
    AttributeRef resolvedName = null;

    if(vectorBased)
    {
      resolvedName = NameUtil2.parseName(attributeName, vectorData.isCaseSensitive());
    }
    else
    {
      resolvedName = new AttributeRef();
      resolvedName.name = attributeName;

    }

    if(resolvedName == null)
    {
      return null;

    }

    return resolveRef(resolvedName, searchChildren);
  }

  /**
   * A wildcard reference returns how many distinct names matched, as a string. Otherwise
   * "prefix:name" or "name" is looked up. An index of -1 returns the value count, and an index n
   * from 1 up returns value n when it exists. For example, values ["a", "b"] give "b" for index 2
   * and null for index 3. A plain name with two or more values throws, one value returns it, and
   * zero returns null.
   */
  public String resolveRef(AttributeRef resolvedName, boolean searchChildren) throws ConnectionException
  {
    String retVal = null;
    Vector value = null;

    if(resolvedName.wildcard)
    {
      HashMap map = new HashMap();
      collectMatches(resolvedName, map, searchChildren);
      retVal = "" + map.size();
    }
    else
    {
      if(resolvedName.prefix == null)
      {
        value = lookupVector(resolvedName.name, searchChildren);
      }
      else
      {
        value = lookupVector(resolvedName.prefix + ":" + resolvedName.name, searchChildren);
      }

      if(value != null)
      {

        if(resolvedName.indexed)
        {
          if(resolvedName.index == -1)
          {
            retVal = "" + value.size();
          }
          else
          {

            if(value.size() >= resolvedName.index)
            {
              retVal = (String)value.elementAt(resolvedName.index - 1);
            }

          }

        }
        else
        {

          if(value.size() > 1)
          {
            throw new ConnectionException("rsb:item", "More than one value is available for the attribute '" + resolvedName.name + "'. Please be explicit by using a name of the form attrname#1.");
          }

          if(value.size() == 1)
          {
            retVal = (String)value.elementAt(0);
          }

        }

      }

    }

    return retVal;
  }

  public String getValueAt(String attributeName, int index) throws ConnectionException
  {

    return getIndexedValue(attributeName, true, index);

  }

  /**
   * Indexes start at 1, and 0 is refused. In vector mode a name that already carries an index or a
   * wildcard is refused. An index beyond the number of values returns null.
   */
  public String getIndexedValue(String attributeName, boolean searchChildren, int index) throws ConnectionException
  {

    if(index == 0)
    {
      throw new ConnectionException("rsb:item", "Attribute value index cannot be 0. Attribute value index start from 1.");
    }

    String retVal = null;
    Vector value = null;
    AttributeRef resolvedName = null;
    boolean caseSentive = true;

    if(vectorBased)
    {
      caseSentive = vectorData.isCaseSensitive();
    }
    else
    {
      caseSentive = hashData.isCaseSensitive();
    }

    if(vectorBased)
    {
      resolvedName = NameUtil2.parseName(attributeName, caseSentive);

      if((resolvedName == null) || (resolvedName.indexed) || (resolvedName.wildcard))
      {
        throw new ConnectionException("rsb:item", "Invalid attribute name: '" + attributeName + "'.");
      }

      if(resolvedName.prefix == null)
      {
        value = lookupVector(resolvedName.name, searchChildren);
      }
      else
      {
        value = lookupVector(resolvedName.prefix + ":" + resolvedName.name, searchChildren);
      }

    }
    else
    {
      value = lookupVector(attributeName, searchChildren);

    }

    if(value != null)
    {

      if(value.size() >= index)
      {
        retVal = (String)value.elementAt(index - 1);
      }

    }

    return retVal;
  }

  /**
   * Hash mode only, and the index here is a 0-based position in the store's value list. A position
   * out of range gives null, and an entry that holds several values throws because a single string
   * would be ambiguous.
   */
  public String getValueByIndex(int index) throws ConnectionException
  {

    if(vectorBased)
    {
      throw new ConnectionException("rsbHashItem", "Using an index is not applicable for a hashtable based item.");
    }
    else
    {

      if((index >= 0) && (index < hashData.getValueList().size()))
      {

        if(hashData.getValue(index) instanceof Vector)
        {
          throw new ConnectionException("rsb:item", "More than one value is available for the attribute at index '" + index + "'. Please be explicit by using the getAttr(index, arrayIndex) method.");
        }
        else if(hashData.getValue(index) instanceof String)
        {
          return (String)hashData.getValue(index);
        }
        else if(hashData.getValue(index) == null)
        {
          return null;
        }
        else
        {
          throw new ConnectionException("rsbgetAttrCount", "Object type returned by getValue is not supported:" + hashData.getValue(index).getClass().getName());

        }

      }

    }

    return null;

  }

  /**
   * Hash mode only; the lookup is left to the hash store's getArrayValue.
   */
  public String getArrayValue(int index, int arrayIndex) throws ConnectionException
  {

    if(vectorBased)
    {
      throw new ConnectionException("rsbHashItem", "Using an index is not applicable for a hashtable based item.");
    }
    else
    {
      return hashData.getArrayValue(index, arrayIndex);

    }

  }

  public int countValues(String attributeName) throws ConnectionException
  {

    return countAttribute(attributeName, true);

  }

  /**
   * Wildcards are refused in vector mode. An indexed reference counts as 1 when that position
   * exists, and otherwise the full number of values is returned. For example, with 3 values, index
   * 2 gives 1 and index 5 gives 3. A missing name gives 0.
   */
  public int countAttribute(String attributeName, boolean searchChildren) throws ConnectionException
  {

    int retVal = 0;
    boolean caseSentive = true;
    Vector value = null;
    AttributeRef resolvedName = null;

    if(vectorBased)
    {
      caseSentive = vectorData.isCaseSensitive();
    }
    else
    {
      caseSentive = hashData.isCaseSensitive();
    }

    if(vectorBased)
    {
      resolvedName = NameUtil2.parseName(attributeName, caseSentive);

      if((resolvedName == null) || (resolvedName.wildcard))
      {
        throw new ConnectionException("rsb:item", "Invalid attribute name: '" + attributeName + "'.");
      }

      if(resolvedName.prefix == null)
      {
        value = lookupVector(resolvedName.name, searchChildren);
      }
      else
      {
        value = lookupVector(resolvedName.prefix + ":" + resolvedName.name, searchChildren);
      }

    }
    else
    {
      value = lookupVector(attributeName, searchChildren);

    }

    if(value != null)
    {

      if((resolvedName != null) && (resolvedName.indexed) && (value.size() >= resolvedName.index))
      {
        retVal = 1;
      }
      else
      {
        retVal = value.size();
      }

    }

    return retVal;

  }

  /**
   * Hash mode only. The entry at a 0-based position counts as its Vector size, 1 for a String, 0
   * for null, and 0 when the position is out of range.
   */
  public int countAtIndex(int index) throws ConnectionException
  {

    if(vectorBased)
    {
      throw new ConnectionException("rsbHashItem", "Using an index is not applicable for a hashtable based item.");
    }
    else
    {

      if((index >= 0) && (index < hashData.getValueList().size()))
      {

        if(hashData.getValue(index) instanceof Vector)
        {
          return ((Vector)hashData.getValue(index)).size();
        }
        else if(hashData.getValue(index) instanceof String)
        {
          return 1;
        }
        else if(hashData.getValue(index) == null)
        {
          return 0;
        }
        else
        {
          throw new ConnectionException("rsbgetAttrCount", "Object type returned by getValue is not supported:" + hashData.getValue(index).getClass().getName());

        }

      }

    }

    return 0;

  }

  /**
   * If this item is already in the middle of a lookup, as happens when a child list leads back to
   * it, the call returns null at once. Otherwise the own store is asked first, then each child in
   * list order, and the first non-null result wins.
   */
  public Vector lookupVector(String attr, boolean searchChildren)
  {

    Vector retValue = null;

    if(!resolving)
    {
      resolving = true;

      if(vectorBased)
      {
        retValue = vectorData.getValues(attr);
      }
      else
      {
        retValue = hashData.getValues(attr);

      }

      if((retValue == null) && (searchChildren) && (children != null))
      {

        for(int i = 0;i<children.size(); i++)
        {
          MetaAttributes current = (MetaAttributes)children.elementAt(i);
          retValue = current.lookupVector(attr, searchChildren);

          if(retValue != null)
          {
            break;

          }

        }

      }

      resolving = false;

    }

    return retValue;

  }

  /**
   * Returns the first value found by lookupVector, or null when there is none.
   */
  public String firstValue(String key, boolean searchChildren)
  {

    String retValue = null;
    Vector values = lookupVector(key, searchChildren);

    if((values != null) && (values.size() >= 1))
    {
      retValue = (String)values.elementAt(0);
    }

    return retValue;

  }

  public Vector ensureChildren()
  {

    if(children == null)
    {
      children = new Vector();

    }

    return children;

  }

  public Vector findAll(String ref)
  {

    return matchNames(ref, true);

  }

  /**
   * Adds every matching name from the own store, and from children when asked, into ms; map keys
   * remove duplicates across the whole tree. The resolving flag keeps a cycle of children from
   * revisiting this item.
   */
  private void collectMatches(AttributeRef refRes, HashMap ms, boolean searchChildren)
  {

    if(!resolving)
    {
      resolving = true;

      if(vectorBased)
      {
        vectorData.collectMatching(refRes, ms, searchChildren);
      }
      else
      {
        hashData.collectMatching(refRes, ms, searchChildren);

      }

      if((searchChildren) && (children != null))
      {

        for(int i = 0;i<children.size(); i++)
        {
          ((MetaAttributes)children.elementAt(i)).collectMatches(refRes, ms, searchChildren);
        }

      }

      resolving = false;

    }

  }

  /**
   * A null pattern means "*:*", and a pattern that cannot be parsed gives an empty Vector. The
   * result comes from the keys of a HashMap, so its order is not fixed.
   */
  public Vector matchNames(String namePattern, boolean searchChildren)
  {

    if(namePattern == null)
      namePattern = "*:*";

    HashMap matchSet = new HashMap();
    AttributeRef patternRes;
    if(vectorBased)
      patternRes = NameUtil2.parseName(namePattern, vectorData.isCaseSensitive());
    else
      patternRes = NameUtil2.parseName(namePattern, hashData.isCaseSensitive());

    if(patternRes == null)
      return new Vector();

    collectMatches(patternRes, matchSet, searchChildren);
    Vector retVal = new Vector();
    Enumeration keys = NameUtil2.keys(matchSet);
    while(keys.hasMoreElements())
    {
      retVal.add(keys.nextElement());
    }

    return retVal;
  }

  /**
   * Writes only when the name is absent, because ifAbsent is true. A ConnectionException is turned
   * into false rather than passed on.
   */
  public boolean trySetValue(String name, String value)
  {

    try
    {
      return storeValue(name, value, -1, true);

    }
    catch(ConnectionException ce)
    {
      return false;

    }

  }

  public void putValue(String name, String value) throws ConnectionException
  {

    storeValue(name, value, -1, false);

  }

  public void putValueAt(String name, String val, int index) throws ConnectionException
  {

    storeValue(name, val, index, false);

  }

  /**
   * In vector mode the values are stored under the parsed full name; indexed or wildcard names are
   * refused.
   */
  public void setFilteredValues(String attr, Vector newValues) throws ConnectionException
  {

    if(vectorBased)
    {
      AttributeRef attrRes = NameUtil2.parseName(attr, vectorData.isCaseSensitive());

      if((attrRes == null) || (attrRes.indexed) || (attrRes.wildcard))
      {
        throw new ConnectionException("rsb:item", "Invalid attribute name: '" + attr + "'.");
      }

      setVectorValues(attrRes.fullName, newValues);
    }
    else
    {
      setVectorValues(attr, newValues);

    }

  }

  /**
   * The index reaches only the hash store; callers that have no position pass -1.
   */
  private boolean storeValue(String name, String value, int index, boolean ifAbsent) throws ConnectionException
  {

    if(vectorBased)
    {
      return vectorData.setValue(name, value, ifAbsent);
    }
    else
    {
      return hashData.setValue(name, value, index, ifAbsent);

    }

  }

  /**
   * Hash mode only, and an entry that holds several values is refused, because this method writes
   * a single string.
   */
  public void setValueAt(int index, String val) throws ConnectionException
  {

    if(vectorBased)
    {
      throw new ConnectionException("rsbHashItem", "Using an index is not applicable for a hashtable based item.");
    }
    else
    {

      if(hashData.getValue(index) instanceof Vector)
      {
        throw new ConnectionException("rsb:item", "More than one value is available for the attribute at index '" + index + "'. Please be explicit by using the getAttr(index, arrayIndex, aval) method.");

      }

      hashData.setValueAt(val, index);

    }

  }

  /**
   * Hash mode only; writing into one element of a multi-valued entry is left to the hash store.
   */
  public void setArrayValue(int index, String val, int arrayIndex) throws ConnectionException
  {

    if(vectorBased)
    {
      throw new ConnectionException("rsbHashItem", "Using an index is not applicable for a hashtable based item.");
    }
    else
    {
      hashData.setArrayValue(val, index, arrayIndex);

    }

  }

  public void replaceChildren(Vector newSet)
  {

    children = newSet;

  }

  public void setNamedValue(String name, String value)
  {

    if(vectorBased)
    {
      vectorData.putValue(name, value);
    }
    else
    {
      hashData.putValue(name, value, -1);

    }

  }

  /**
   * Does nothing in hash mode.
   */
  public void setVectorValue(String name, String value)
  {

    if(vectorBased)
    {
      vectorData.putValue(name, value);
    }

  }

  public void setVectorValues(String name, Vector values)
  {

    if(vectorBased)
    {
      vectorData.putValues(name, values);
    }
    else
    {
      hashData.putValues(name, values);

    }

  }

  public void setHashMap(HashMap data) throws ConnectionException
  {

    if(vectorBased)
    {
      vectorData.setAttributes(data);
    }
    else
    {
      throw new ConnectionException("rsbVectorItem", "Hashes are not supported in vector based items.");

    }

  }

  public String toString()
  {

    String retVal = "";

    if(vectorBased)
    {
      retVal = vectorData.toString();
    }
    else
    {
      retVal = hashData.toString();

    }

    return retVal;

  }

  /**
   * Switching mode throws away all current values and starts an empty case-insensitive store;
   * asking for the current mode changes nothing.
   */
  public void setHashMode(boolean setInHash)
  {

    if(vectorBased != !setInHash)
    {
      vectorBased = !setInHash;

      if(vectorBased)
      {
        vectorData = new AttributeSet(false);
        hashData = null;
      }
      else
      {
        vectorData = null;
        hashData = new HashItemStore(false);

      }

    }

  }

  public HashMap getKeyIndex() throws ConnectionException
  {

    if(vectorBased)
    {
      throw new ConnectionException("rsbHashItem", "Getting key index is not applicable for a hashtable based item.");
    }
    else
    {
      return hashData.getKeyIndex();

    }

  }

  public void setKeyIndex(HashMap keyIndex) throws ConnectionException
  {

    if(vectorBased)
    {
      throw new ConnectionException("rsbHashItem", "Setting key index is not applicable for a hashtable based item.");
    }
    else
    {
      hashData.setKeyIndex(keyIndex);

    }

  }

  public boolean isHashBased()
  {

    return !vectorBased;

  }

  public Vector getValueList() throws ConnectionException
  {

    if(vectorBased)
    {
      throw new ConnectionException("rsbHashItem", "Getting values is not applicable for a hashtable based item.");
    }
    else
    {
      return hashData.getValueList();

    }

  }

  public void setValueList(Vector newValues) throws ConnectionException
  {

    if(vectorBased)
    {
      throw new ConnectionException("rsbHashItem", "Setting values is not applicable for a hashtable based item.");
    }
    else
    {
      hashData.setValueList(newValues);

    }

  }

  public boolean isVectorBased()
  {

    return vectorBased;

  }

  /**
   * Returns null when the name does not normalize or when no property was ever set.
   */
  public String getProperty(String name)
  {

    String retValue = null;

    if((name = NameUtil2.normalizeName(name)) == null)
    {
      return null;

    }

    if(properties == null)
    {
      return null;

    }

    retValue = (String)properties.get(name);

    return retValue;

  }

  public HashMap getProperties()
  {

    if(properties == null)
    {
      properties = new HashMap();

    }

    return properties;

  }

  /**
   * Empty names or values are ignored, so an empty string can never be stored; an existing key is
   * overwritten.
   */
  public void setProperty(String name, String value)
  {

    if((!NameUtil2.isEmpty(name)) && (!NameUtil2.isEmpty(value)))
    {
      name = NameUtil2.normalizeName(name);

      if(name != null)
      {

        if(properties == null)
        {
          properties = new HashMap();

        }

        properties.put(name, value);
      }

    }

  }

  /**
   * The property is removed only while its current value equals the given value; otherwise nothing
   * changes.
   */
  public void removeProperty(String name, String value) throws ConnectionException
  {

    String oldValue = null;

    if(properties == null)
    {
      return;

    }

    if((!NameUtil2.isEmpty(name)) && (!NameUtil2.isEmpty(value)))
    {
      name = NameUtil2.normalizeName(name);

      if(name != null)
      {
        oldValue = (String)properties.get(name);

        if((oldValue != null) && (oldValue.equals(value)))
        {
          properties.remove(name);

        }

      }

    }

  }

}
