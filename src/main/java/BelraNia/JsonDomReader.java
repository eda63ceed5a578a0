package BelraNia;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses a JSON document into a tree and navigates it by XPath. The root is "/json"; a step is a
 * member name, "[n]" for the n-th (1-based) element of an array, "name[n]" for both, ".." for the
 * parent. Paths starting with '/' are absolute, others start at the current node. Node types: 0
 * object, 1 array, 2 string, 3 number, 4 boolean, 5 null.
 */
public class JsonDomReader
{
  private static final String[] TYPE_NAMES = { "object", "array", "string", "number", "boolean", "null" };

  private static class Node
  {
    String name;
    int type;
    String text;
    Node parent;
    String step;
    final List<Node> children = new ArrayList<Node>();
  }

  private String inputText;
  private String inputFile;
  private boolean buildDom = true;
  private int stringOptions = 0;
  private Node root;
  private Node current;

  // parse state
  private String src;
  private int pos;

  /** Takes a setting "name=value"; StringProcessingOptions bit 1 decodes escapes in strings. */
  public void config(String setting) throws JsonException
  {
    int eq = setting == null ? -1 : setting.indexOf('=');
    String name = eq == -1 ? "" : setting.substring(0, eq).trim();
    if (!name.equalsIgnoreCase("StringProcessingOptions")) {
      throw new ConnectorException("Unknown setting: " + setting);
    }
    try {
      stringOptions = Integer.parseInt(setting.substring(eq + 1).trim());
    } catch (NumberFormatException e) {
      throw new ConnectorException("Invalid value in setting: " + setting);
    }
  }

  /** Without a DOM the input is only checked, and no node can be visited. */
  public void setBuildDom(boolean buildDom)
  {
    this.buildDom = buildDom;
  }

  public void setInputText(String text)
  {
    this.inputText = text;
    this.inputFile = null;
  }

  public void setInputFile(String file)
  {
    this.inputFile = file;
    this.inputText = null;
  }

  public void parse() throws JsonException
  {
    String text = inputText;
    if (inputFile != null) {
      try {
        text = new String(Files.readAllBytes(Paths.get(inputFile)), StandardCharsets.UTF_8);
      } catch (IOException e) {
        throw new ConnectorException(e);
      }
    }
    if (text == null) {
      throw new ConnectorException("No input to parse.");
    }
    src = text;
    pos = 0;
    skipSpace();
    Node top = value("json", null, "json");
    skipSpace();
    if (pos < src.length()) {
      throw error("Unexpected text after the document");
    }
    root = buildDom ? top : null;
    current = root;
    src = null;
  }

  private ConnectorException error(String what)
  {
    return new ConnectorException(what + " at position " + pos + ".");
  }

  private void skipSpace()
  {
    while (pos < src.length() && Character.isWhitespace(src.charAt(pos))) {
      pos++;
    }
  }

  private Node value(String name, Node parent, String step) throws JsonException
  {
    if (pos >= src.length()) {
      throw error("Unexpected end of the document");
    }
    Node n = new Node();
    n.name = name;
    n.parent = parent;
    n.step = step;
    char c = src.charAt(pos);
    if (c == '{') {
      n.type = 0;
      pos++;
      skipSpace();
      if (pos < src.length() && src.charAt(pos) == '}') {
        pos++;
        return n;
      }
      while (true) {
        skipSpace();
        if (pos >= src.length() || src.charAt(pos) != '"') {
          throw error("Expected a member name");
        }
        String key = string();
        skipSpace();
        if (pos >= src.length() || src.charAt(pos) != ':') {
          throw error("Expected ':'");
        }
        pos++;
        skipSpace();
        n.children.add(value(key, n, key));
        skipSpace();
        if (pos < src.length() && src.charAt(pos) == ',') {
          pos++;
        } else if (pos < src.length() && src.charAt(pos) == '}') {
          pos++;
          return n;
        } else {
          throw error("Expected ',' or '}'");
        }
      }
    }
    if (c == '[') {
      n.type = 1;
      pos++;
      skipSpace();
      if (pos < src.length() && src.charAt(pos) == ']') {
        pos++;
        return n;
      }
      while (true) {
        skipSpace();
        n.children.add(value(name, n, "[" + (n.children.size() + 1) + "]"));
        skipSpace();
        if (pos < src.length() && src.charAt(pos) == ',') {
          pos++;
        } else if (pos < src.length() && src.charAt(pos) == ']') {
          pos++;
          return n;
        } else {
          throw error("Expected ',' or ']'");
        }
      }
    }
    if (c == '"') {
      n.type = 2;
      n.text = string();
      return n;
    }
    int start = pos;
    while (pos < src.length() && "{}[],: \t\r\n".indexOf(src.charAt(pos)) == -1) {
      pos++;
    }
    String word = src.substring(start, pos);
    if (word.equals("true") || word.equals("false")) {
      n.type = 4;
    } else if (word.equals("null")) {
      n.type = 5;
    } else if (word.matches("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?")) {
      n.type = 3;
    } else {
      pos = start;
      throw error("Invalid value");
    }
    n.text = word;
    return n;
  }

  /** Reads a string at pos (on its opening quote); escapes are decoded with option bit 1. */
  private String string() throws JsonException
  {
    int start = ++pos;
    StringBuilder sb = new StringBuilder();
    while (pos < src.length()) {
      char c = src.charAt(pos);
      if (c == '"') {
        pos++;
        return (stringOptions & 1) != 0 ? sb.toString() : src.substring(start, pos - 1);
      }
      if (c == '\\') {
        if (pos + 1 >= src.length()) {
          break;
        }
        char e = src.charAt(pos + 1);
        pos += 2;
        switch (e) {
          case 'n': sb.append('\n'); break;
          case 't': sb.append('\t'); break;
          case 'r': sb.append('\r'); break;
          case 'b': sb.append('\b'); break;
          case 'f': sb.append('\f'); break;
          case 'u':
            if (pos + 4 > src.length()) {
              throw error("Invalid escape");
            }
            try {
              sb.append((char) Integer.parseInt(src.substring(pos, pos + 4), 16));
            } catch (NumberFormatException ex) {
              throw error("Invalid escape");
            }
            pos += 4;
            break;
          default: sb.append(e);
        }
      } else {
        sb.append(c);
        pos++;
      }
    }
    throw error("Unterminated string");
  }

  private Node find(String path)
  {
    if (root == null || path == null) {
      return null;
    }
    Node n = current;
    String rest = path;
    if (rest.startsWith("/")) {
      n = null;
      rest = rest.substring(1);
    }
    for (String step : rest.split("/")) {
      if (step.length() == 0) {
        continue;
      }
      if (n == null) {
        // The first step of an absolute path names the root.
        if (!step.equals(root.name)) {
          return null;
        }
        n = root;
        continue;
      }
      if (step.equals("..")) {
        n = n.parent;
      } else if (!step.equals(".")) {
        n = child(n, step);
      }
      if (n == null) {
        return null;
      }
    }
    return n == null ? root : n;
  }

  private static Node child(Node n, String step)
  {
    String name = step;
    int index = -1;
    int bracket = step.indexOf('[');
    if (bracket != -1 && step.endsWith("]")) {
      try {
        index = Integer.parseInt(step.substring(bracket + 1, step.length() - 1).trim());
      } catch (NumberFormatException e) {
        return null;
      }
      name = step.substring(0, bracket);
    }
    Node target = n;
    if (name.length() > 0) {
      target = null;
      if (n.type == 0) {
        for (Node c : n.children) {
          if (c.name.equals(name)) {
            target = c;
            break;
          }
        }
      }
      if (target == null) {
        return null;
      }
    }
    if (index == -1) {
      return target;
    }
    if (target.type != 1 || index < 1 || index > target.children.size()) {
      return null;
    }
    return target.children.get(index - 1);
  }

  public boolean hasXPath(String path)
  {
    return find(path) != null;
  }

  /** Moves to the node; a path that names no node is refused. */
  public void setXPath(String path)
  {
    Node n = find(path);
    if (n == null) {
      throw new IllegalArgumentException("The XPath '" + path + "' does not name a node.");
    }
    current = n;
  }

  public String getXPath()
  {
    if (current == null) {
      return "/json";
    }
    StringBuilder sb = new StringBuilder();
    for (Node n = current; n != null; n = n.parent) {
      sb.insert(0, "/" + n.step);
    }
    return sb.toString();
  }

  private Node at()
  {
    if (current == null) {
      throw new IllegalStateException("No document has been parsed into a DOM.");
    }
    return current;
  }

  public int getNodeType()
  {
    return at().type;
  }

  public String getNodeTypeName()
  {
    return TYPE_NAMES[at().type];
  }

  public String getNodeName()
  {
    return at().name;
  }

  public int getChildCount()
  {
    return at().children.size();
  }

  /** The step that leads from the current node to its i-th (0-based) child. */
  public String getChildName(int i)
  {
    return at().children.get(i).step;
  }

  /** The value of a string, number or boolean; "" for null; the JSON text of an object or array. */
  public String getNodeText()
  {
    Node n = at();
    if (n.type == 5) {
      return "";
    }
    if (n.type >= 2) {
      return n.text;
    }
    StringBuilder sb = new StringBuilder();
    write(n, sb);
    return sb.toString();
  }

  private void write(Node n, StringBuilder sb)
  {
    switch (n.type) {
      case 0:
        sb.append('{');
        for (int i = 0; i < n.children.size(); i++) {
          Node c = n.children.get(i);
          if (i > 0) {
            sb.append(',');
          }
          if ((stringOptions & 1) != 0) {
            quote(c.name, sb);
          } else {
            sb.append('"').append(c.name).append('"');
          }
          sb.append(':');
          write(c, sb);
        }
        sb.append('}');
        break;
      case 1:
        sb.append('[');
        for (int i = 0; i < n.children.size(); i++) {
          if (i > 0) {
            sb.append(',');
          }
          write(n.children.get(i), sb);
        }
        sb.append(']');
        break;
      case 2:
        if ((stringOptions & 1) != 0) {
          quote(n.text, sb);
        } else {
          sb.append('"').append(n.text).append('"');
        }
        break;
      default:
        sb.append(n.text);
    }
  }

  private static void quote(String s, StringBuilder sb)
  {
    sb.append('"');
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '"' || c == '\\') {
        sb.append('\\').append(c);
      } else if (c < 0x20) {
        sb.append(String.format("\\u%04x", (int) c));
      } else {
        sb.append(c);
      }
    }
    sb.append('"');
  }
}
