package BelraNia;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Loads a script (.rsd table script or .rsb procedure script) from a file or from text, and parses
 * it into a tree of ScriptElements whose keywords run it (ScriptKeywords.create). Embedded scripts
 * have paths of the form jar://NAME and are read from JsonScriptTable.
 */
public class ScriptLoader
{
  public static final String JAR_PREFIX = "jar://";

  private final String path;
  private String name;

  /** Whether the script was read from a file (false for embedded or given text). */
  public boolean fromFile = true;

  /** The root element (the outer rsb:script), null before loading. */
  public ScriptElement root = null;

  /** Reads the header of the loaded script. */
  public final Parser parser = new Parser();

  public class Parser
  {
    private ScriptInfo info = null;

    /** The header of the script, or null when the script has no root element. */
    public ScriptInfo getInfo()
    {
      return info;
    }
  }

  public ScriptLoader(String path)
  {
    this.path = path;
    this.name = path == null ? null : new File(path).getName();
  }

  public String getName()
  {
    return name;
  }

  /** Loads the script file given to the constructor. */
  public void load() throws ConnectionException
  {
    String text;
    try {
      text = JsonUtil.readFile(path);
    } catch (Exception e) {
      throw new ConnectionException("rsb:script", "Unable to read the script " + path + ": " + JsonUtil.getMessage(e));
    }
    fromFile = true;
    parse(text);
  }

  /**
   * Loads a script from its text; the first, fourth and fifth arguments (a base location, an
   * encoding and a cache key) are not used by this loader.
   */
  public void loadContent(String location, String scriptName, String content, String encoding, Object key) throws ConnectionException
  {
    if (content == null) {
      throw new ConnectionException("rsb:script", "The script " + scriptName + " was not found.");
    }
    this.name = scriptName;
    fromFile = false;
    parse(content);
  }

  private void parse(String text) throws ConnectionException
  {
    Document doc;
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(false);
      f.setExpandEntityReferences(false);
      DocumentBuilder b = f.newDocumentBuilder();
      doc = b.parse(new ByteArrayInputStream(text.getBytes("UTF-8")));
    } catch (Exception e) {
      throw new ConnectionException("rsb:script", "Unable to parse the script " + name + ": " + JsonUtil.getMessage(e));
    }
    int[] ids = new int[] { 0 };
    root = build(doc.getDocumentElement(), null, ids);
    try {
      ScriptKeywords.prepare(root);
    } catch (JsonException e) {
      throw new ConnectionException("rsb:script", e.getMessage());
    }
    parser.info = readInfo(root);
  }

  private static ScriptElement build(Node node, ScriptElement parent, int[] ids)
  {
    ScriptElement el = new ScriptElement(node.getNodeName(), parent, ids[0]++);
    NamedNodeMap attrs = node.getAttributes();
    for (int i = 0; attrs != null && i < attrs.getLength(); i++) {
      Node a = attrs.item(i);
      String n = a.getNodeName();
      if (n.equals("xmlns") || n.startsWith("xmlns:")) {
        continue;
      }
      int colon = n.indexOf(':');
      String prefix = colon == -1 ? "" : n.substring(0, colon);
      el.attributes.add(new Attribute(n, null, prefix, a.getNodeValue()));
    }
    for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
      if (c.getNodeType() == Node.ELEMENT_NODE) {
        build(c, el, ids);
      }
    }
    return el;
  }

  /** The value of the attribute of the element, or null. */
  public static String attr(ScriptElement el, String name)
  {
    Vector v = el.attributes;
    for (int i = 0; i < v.size(); i++) {
      Attribute a = (Attribute) v.elementAt(i);
      if (a.getName().equalsIgnoreCase(name)) {
        return a.getValue();
      }
    }
    return null;
  }

  private static ScriptInfo readInfo(ScriptElement root)
  {
    ScriptInfo info = new ScriptInfo();
    StringBuilder methods = new StringBuilder();
    Vector children = root.getChildren();
    for (int i = 0; i < children.size(); i++) {
      ScriptElement c = (ScriptElement) children.elementAt(i);
      if (c.getName().equals("rsb:info")) {
        info.title = attr(c, "title");
        info.description = JsonUtil.valueOrDefault(attr(c, "description"), attr(c, "desc"));
        info.properties = JsonUtil.valueOrDefault(attr(c, "properties"), "");
        for (int j = 0; j < c.attributes.size(); j++) {
          Attribute a = (Attribute) c.attributes.elementAt(j);
          if (a.getName().toLowerCase().startsWith("other:")) {
            info.others.put(a.getName().substring(6), a.getValue());
          }
        }
      } else if (c.getName().equals("rsb:script") && attr(c, "method") != null) {
        if (methods.length() > 0) {
          methods.append(",");
        }
        methods.append(attr(c, "method"));
      }
    }
    info.methods = methods.toString();
    return info;
  }

  public static boolean isJarPath(String path)
  {
    return path != null && path.toLowerCase().startsWith(JAR_PREFIX);
  }

  /** The script name of an embedded path: jar://NAME gives NAME. */
  public static String getJarEntryName(String path)
  {
    return isJarPath(path) ? path.substring(JAR_PREFIX.length()) : path;
  }

  /** The names of the embedded scripts (the folder argument is the jar:// root). */
  public static List<String> listJarEntries(String folder) throws JsonException
  {
    List<String> names = new ArrayList<String>();
    for (String n : JsonScriptTable.forJson().getScriptNames()) {
      names.add(n);
    }
    return names;
  }

  /** The text of an embedded script, or null when there is none of that name. */
  public static String readResource(String name) throws ConnectionException
  {
    try {
      return JsonScriptTable.forJson().getScript(name);
    } catch (JsonException e) {
      throw new ConnectionException("rsb:script", e.getMessage());
    }
  }
}
