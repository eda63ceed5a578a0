package BelraNia;

import java.util.Vector;

/**
 * One element of a parsed script (rsb:select, rsb:case ...): its name, attributes (Attribute
 * objects), child elements, its position in the script (elementId) and the keyword object built
 * for it.
 */
public class ScriptElement
{
  private final String name;
  private final ScriptElement parent;
  public Vector attributes = new Vector();
  private final Vector children = new Vector();
  public int elementId;
  public Object keyword;
  private boolean prepared;

  public ScriptElement(String name, ScriptElement parent, int elementId)
  {
    this.name = name;
    this.parent = parent;
    this.elementId = elementId;
    if (parent != null) {
      parent.children.add(this);
    }
  }

  public String getName()
  {
    return name;
  }

  public ScriptElement getParent()
  {
    return parent;
  }

  public Vector getChildren()
  {
    return children;
  }

  boolean isPrepared()
  {
    return prepared;
  }

  void setPrepared(boolean prepared)
  {
    this.prepared = prepared;
  }

  @Override
  public String toString()
  {
    return "<" + name + "> (element " + elementId + ")";
  }
}
