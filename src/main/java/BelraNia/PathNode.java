/*
 * Builds and queries a tree of named nodes. Each node holds attributes, namespace bindings, text
 * and a doubly linked list of children with a running count. Children are added through
 * appendChild or the insert methods and removed through removeChild, removeAt or removePath, and
 * every structural change clears childCache so getChildren rebuilds it. findPath and select walk
 * slash-separated steps with '.', '..', prefixed names and bracket predicates, resolving prefixes
 * up the parent chain through lookupPrefix. The XmlName may be shared between nodes: ownsName
 * records whether this node may change it, and ensureWritable copies it before any write.
 */
package BelraNia;

import java.util.StringTokenizer;
import java.util.Vector;

public class PathNode extends EdmPropertyBase
{
  /**
   * Sibling and child links are rewired only in insertAfter, addFirst and removeChild, and count
   * and childCache change alongside them.
   */
  private PathNode parent;
  private PathNode previous;
  private PathNode next;
  private PathNode firstChild;
  private PathNode lastChild;
  Vector namespaces;
  Vector attributes;
  /**
   * Snapshot of the children built lazily by getChildren; null means it must be rebuilt.
   */
  Vector childCache;
  String text;
  int position;
  int mark;
  int index;
  int status;
  /**
   * Raised by one in insertAfter and lowered by one in removeChild.
   */
  private int count;
  /**
   * False when name may be shared with another node, either after the XmlName constructor or after
   * clone.
   */
  private boolean ownsName;
  private XmlName name;

  public PathNode()
  {
    this.namespaces = new Vector();
    this.attributes = new Vector();
    this.name = new XmlName();
    this.ownsName = true;

    this.text = "";
  }

  public PathNode(PathNode parent, String typeName, String name, String prefix, String uri, Vector attributes, Vector namespaces, int position, int index)
  {
    this.parent = parent;
    this.name = new XmlName(prefix, uri, typeName, name);
    this.ownsName = true;
    this.attributes = attributes;
    this.namespaces = namespaces;
    this.position = position;
    this.index = index;

    this.text = "";
  }

  /**
   * Shares the given XmlName instead of owning it, so the first write through ensureWritable makes
   * a private copy.
   */
  PathNode(PathNode parent, XmlName name, Vector attributes, Vector namespaces, int position, int index)
  {
    this.parent = parent;
    this.name = name;
    this.ownsName = false;
    this.attributes = attributes;
    this.namespaces = namespaces;
    this.position = position;
    this.index = index;

    this.text = "";
  }

  public String getName()
  {
    return this.name.localName;
  }

  public String getPrefix()
  {
    return this.name.prefix;
  }

  public void setPrefix(String prefix)
  {
    ensureWritable().prefix = prefix;
  }

  public String getTypeName()
  {
    return this.name.typeName;
  }

  /**
   * A binding matches when either its prefix or its URI equals the argument, and its URI is
   * returned. Unresolved lookups go to the parent and end as an empty string at the root.
   */
  public String lookupPrefix(String namespace) {
    for (int i = 0; i < this.namespaces.size(); i++) {
      NamespaceBinding ns = (NamespaceBinding)this.namespaces.get(i);
      if ((ns.getPrefix().equals(namespace)) || (ns.getUri().equals(namespace))) {
        return ns.getUri();
      }
    }
    return this.parent != null ? this.parent.lookupPrefix(namespace) : "";
  }

  public String getUri()
  {
    return this.name.uri;
  }

  public PathNode findPath(String path) {
    return select(new StringTokenizer(path, "/"));
  }

  public PathNode select(StringTokenizer pathSteps)
  {
    return select(pathSteps, false);
  }

  /**
   * With append set, the step is tested against this node itself instead of its children, and the
   * walk continues from this node. Every later step runs with append false, and the method returns
   * null as soon as a step finds nothing.
   */
  public PathNode select(StringTokenizer pathSteps, boolean append)
  {
    PathNode node = null;

    // nextToken throws NoSuchElementException when no step is left, so an empty path or one made
    // only of slashes fails here.
    String path = pathSteps.nextToken();

    if (path.equals(".")) {
      node = this;
    }
    else if (path.equals("..")) {
      node = this.parent;
    }
    else
    {
      String predicate = "";

      int predStart = -1;
      int predEnd = -1;

      // Only the first bracket pair is read: item[2] becomes the name item with predicate 2. A '['
      // with no later ']' makes substring throw.
      if ((predStart = path.indexOf("[")) > -1)
      {
        predEnd = path.indexOf("]", predStart);
        predicate = path.substring(predStart + 1, predEnd).trim();
        path = path.substring(0, predStart).trim();
      }

      int columnPos = -1;
      int firstSlash = -1;
      // A prefix is replaced by its bound URI plus a slash. With prefix a bound to urn:x, a:item
      // becomes urn:x/item, and an unbound prefix ends the search with null.
      if ((columnPos = path.indexOf(":")) != -1)
      {
        String namespace = lookupPrefix(path.substring(0, columnPos).trim());
        if (namespace.length() == 0) {
          return null;
        }

        if (!namespace.endsWith("/")) {
          namespace = namespace + "/";
        }

        path = namespace + path.substring(columnPos + 1).trim();
      }

      if ((append) && (path.length() > 0) && (!matches(path))) {
        return null;
      }
      // With no children, the predicate is not evaluated: a child step ends with null and an
      // append step keeps this node.
      if ((predicate.length() > 0) && (this.firstChild != null))
      {
        int desiredIndex = -1;

        // Numeric predicates are 1-based and are first checked against the total child count, then
        // counted down over matching children only. For item[2] with children item, other, item,
        // the third child is returned; if too few children match, the loop ends with null.
        if (isAllDigits(predicate))
        {
          desiredIndex = parseIndex(predicate);

          if ((desiredIndex < 1) || (desiredIndex > this.count)) {
            return null;
          }

          // In append mode the node itself is the only candidate, so only index 1 passes. An empty
          // name, as in [2], takes that position straight from getChildren.
          if (!append)
          {
            if (path.length() != 0) {
              node = this.firstChild;
              while (node != null)
              {
                if (node.matches(path)) {
                  desiredIndex--;
                }

                if (desiredIndex == 0) {
                  break;
                }

                node = node.next;
              }
            }
            else {
              node = (PathNode)getChildren().get(desiredIndex - 1);
            }
          }
          else if (desiredIndex != 1)
            return null;
        }
        else if (predicate.startsWith("@"))
        {
          String attribute = "";
          String value = null;

          int equalPos = -1;
          // At least one name character must come before '='. Quotes are stripped only when the
          // last character is a quote, and runs of that quote are stripped from both ends. So
          // @id='7' gives attribute id and value 7, while @id gives a null value, which matches
          // any value.
          if ((equalPos = predicate.indexOf("=", 1)) > 1)
          {
            attribute = predicate.substring(1, equalPos).trim();

            equalPos++;

            int end = predicate.length() - 1;

            char quote = predicate.charAt(end);
            if ((quote == '"') || (quote == '\'')) {
              while ((equalPos <= end) && (predicate.charAt(equalPos) == quote)) {
                equalPos++;
              }
            }

            char quote2 = predicate.charAt(end);
            if ((quote2 == '"') || (quote2 == '\'')) {
              while ((end >= equalPos) && (predicate.charAt(end) == quote2)) {
                end--;
              }
            }
            value = predicate.substring(equalPos, end + 1).trim();
          }
          else
          {
            attribute = predicate.substring(1).trim();
          }

          if (!append) {
            node = this.firstChild;
            while ((node != null) && ((!node.matches(path)) || (!node.hasAttribute(attribute, value))))
              node = node.next;
          }
          else if (!hasAttribute(attribute, value))
            return null;
        }
        else
        {
          // last() picks the last matching child, and last()-n skips n further matches backwards.
          // The text after '-' must be all digits, and empty text counts as 0. Any other predicate
          // yields null.
          if (predicate.startsWith("last()")) {
            int offset = 0;
            firstSlash = predicate.indexOf("-");
            if (firstSlash > -1) {
              predicate = predicate.substring(firstSlash + 1).trim();
              if (!isAllDigits(predicate)) {
                return null;
              }
              offset = parseIndex(predicate);
            }
            node = this.lastChild;
            while (node != null) {
              if (node.matches(path)) {
                if (offset == 0) {
                  break;
                }
                offset--;
              }

              node = node.previous;
            }
          }
          else {
            return null;
          }
        }
      }
      else if (!append) {
        node = this.firstChild;
        while ((node != null) && (!node.matches(path))) {
          node = node.next;
        }
      }
    }

    if (append) {
      node = this;
    }

    if ((pathSteps.hasMoreTokens()) && (node != null)) {
      return node.select(pathSteps, false);
    }

    return node;
  }

  /**
   * An empty name or * matches every node.
   */
  public boolean matches(String value)
  {
    if ((value.length() == 0) || (value.equals("*")))
      return true;
    return this.name.matches(value);
  }

  /**
   * An empty string counts as all digits.
   */
  private static boolean isAllDigits(String value)
  {
    boolean valid = true;

    for (int i = 0; i < value.length(); i++) {
      char ch = value.charAt(i);
      if (!Character.isDigit(ch)) {
        return false;
      }
    }

    return valid;
  }

  /**
   * Builds the number from the left: "123" gives (1*10+2)*10+3 = 123.
   */
  private static int parseIndex(String value)
  {
    int result = 0;
    for (int i = 0; i < value.length(); i++) {
      char ch = value.charAt(i);
      result = result * 10 + (ch - '0');
    }
    return result;
  }

  public boolean hasAttribute(String name, String value)
  {
    String prefix = "";

    int index = -1;

    // A name such as xml:lang is split into prefix xml and local name lang.
    if ((index = name.indexOf(":")) >= 0)
    {
      prefix = name.substring(0, index);
      name = name.substring(index + 1);
    }

    for (int i = 0; i < this.attributes.size(); i++) {
      Attribute attr = (Attribute)this.attributes.elementAt(i);

      // A prefix is compared only when the query name has one. Otherwise attributes match by local
      // name and value (any value when value is null).
      if ((prefix.length() > 0) && (!attr.getPrefix().equals(prefix))) {
        continue;
      }

      if ((!attr.getName().equals(name)) || (value != null && !attr.getValue().equals(value))) continue;
      return true;
    }

    return false;
  }

  /**
   * The parent is set before linking. With no children the node becomes the only child; otherwise
   * it goes after the current last child.
   */
  public void appendChild(PathNode node)
  {
    node.parent = this;
    insertAfter(this.lastChild, node);
  }

  /**
   * An empty list or a null neighbor sends the node to the front through addFirst.
   */
  private void insertAfter(PathNode neighbor, PathNode node)
  {
    this.count += 1;
    if ((this.firstChild == null) || (this.lastChild == null) || (neighbor == null)) {
      addFirst(node);
    }
    else {
      PathNode oldNext = neighbor.next;
      neighbor.next = node;
      node.previous = neighbor;
      node.next = oldNext;

      if (oldNext == null) {
        this.lastChild = node;
      }

      this.childCache = null;
    }
  }

  private void addFirst(PathNode node)
  {
    if (this.firstChild == null)
    {
      this.lastChild = (this.firstChild = node);
      node.next = null;
      node.previous = null;
    }
    else
    {
      node.next = this.firstChild;
      node.previous = null;
      this.firstChild.previous = node;
      this.firstChild = node;
    }

    this.childCache = null;
  }

  public void removePath(String path)
  {
    PathNode node = findPath(path);
    if (node != null) {
      removeChild(node);
    }
  }

  /**
   * Does nothing unless this node is the node's parent. The removed node's own parent, previous
   * and next fields are left as they were.
   */
  public void removeChild(PathNode node) {
    if (node.parent != this) return;

    this.count -= 1;
    PathNode before = node.previous;
    PathNode after = node.next;

    if (before == null)
      this.firstChild = after;
    else {
      before.next = after;
    }

    if (after == null)
      this.lastChild = before;
    else {
      after.previous = before;
    }

    this.childCache = null;
  }

  /**
   * mark is a 0-based position. childCache is cleared even when no child sits at that position.
   */
  public void removeAt(int mark)
  {
    PathNode node = childAt(mark);
    if (node != null) {
      removeChild(node);
    }
    this.childCache = null;
  }

  public PathNode findChild(String value)
  {
    PathNode node = this.firstChild;
    while (node != null)
    {
      if (node.matches(value)) {
        return node;
      }

      node = node.next;
    }

    return null;
  }

  /**
   * Follows mark links from the first child. A mark of 0 or less returns the first child, and a
   * mark at or past the count returns null.
   */
  public PathNode childAt(int mark) {
    PathNode current = this.firstChild;

    while ((mark-- > 0) && (current != null)) {
      current = current.next;
    }

    return current;
  }

  /**
   * The node goes after the child at mark, so mark 0 makes it the second child. A mark with no
   * child places it first instead of last.
   */
  public void insertAfterIndex(PathNode node, int mark)
  {
    node.parent = this;
    insertAfter(childAt(mark), node);
  }

  /**
   * Same as insertAfterIndex, so the node lands after position mark, not at it.
   */
  public void insertAt(PathNode node, int mark)
  {
    insertAfterIndex(node, mark);
  }

  public String getText()
  {
    return this.text.toString();
  }

  public void setText(String value)
  {
    this.text = value;
  }

  public PathNode getParent()
  {
    return this.parent;
  }

  /**
   * getChildCount and getCount report the same counter.
   */
  public int getChildCount()
  {
    return this.count;
  }

  public int getCount()
  {
    return this.count;
  }

  /**
   * Returns the cached Vector itself, which stays current until the next insert or removal clears
   * the cache.
   */
  public Vector getChildren()
  {
    if (this.childCache == null) {
      this.childCache = new Vector(this.count);

      PathNode current = this.firstChild;
      while (current != null) {
        this.childCache.add(current);
        current = current.next;
      }
    }
    return this.childCache;
  }

  public PathNode getFirstChild()
  {
    return this.firstChild;
  }

  public PathNode getNextSibling()
  {
    return this.next;
  }

  /**
   * Builds the path from the root down: a root named a with a child b gives /a/b.
   */
  public String getPath() {
    String path = "";
    if (this.parent != null) {
      path = this.parent.getPath();
    }
    return path + "/" + getName();
  }

  public void setValue(String value)
  {
    ensureWritable().setValue(value);
  }

  /**
   * Copies a name that may be shared, so changes through setPrefix or setValue never reach other
   * nodes holding the same XmlName.
   */
  XmlName ensureWritable()
  {
    if ((this.name == null) || (!this.ownsName))
    {
      this.name = new XmlName(this.name);
      this.ownsName = true;
    }
    return this.name;
  }

  public void setNames(String name, String prefix, String uri)
  {
    this.name = new XmlName(name, prefix, uri);
    this.ownsName = true;
  }

  /**
   * Copy and original both give up ownership of the XmlName they now share, so whichever one
   * writes first through ensureWritable takes its own copy.
   */
  @Override
  public Object clone()
    throws CloneNotSupportedException
  {
    PathNode copy = (PathNode)super.clone();
    copy.ownsName = false;
    this.ownsName = false;
    return copy;
  }
}
