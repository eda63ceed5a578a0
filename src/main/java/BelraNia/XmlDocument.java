package BelraNia;

import java.util.HashMap;

/**
 * An XML document held as a tree of PathNode. Names are made through createName, which hands out
 * one shared XmlName per qualified name and namespace, so nodes of the same name share it (PathNode
 * copies a shared name before changing it).
 */
public class XmlDocument
{
  PathNode root;
  private boolean buildDom;
  private final HashMap names = new HashMap();

  /** Drops the tree and the names made so far. */
  public void clear()
  {
    root = null;
    names.clear();
  }

  public void setBuildDom(boolean buildDom)
  {
    this.buildDom = buildDom;
  }

  public XmlName createName(String qualifiedName, String prefix, String localName, String uri)
  {
    String key = uri + "\u0000" + qualifiedName;
    XmlName name = (XmlName) names.get(key);
    if (name == null) {
      name = new XmlName(prefix, uri, qualifiedName, localName);
      names.put(key, name);
    }
    return name;
  }
}
