package BelraNia;

import java.io.StringReader;
import java.util.ArrayList;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * A cursor over a parsed XML document for comparing two documents element by element. Paths are
 * built of "[n]" steps (the n-th child element, 1-based) from the document: "/[1]" is the root
 * element. Names are local names; prefixes are given apart. The text of an element is its own
 * text content (child element text excluded), trimmed.
 */
public class XmlElement {

  private String input = null;

  private Document document = null;

  private Element current = null;

  private String xpath = "/";

  private boolean resolveXPathOnSet = true;

  /** Takes "ResolveXPathOnSet=true|false". */
  public void config(String setting) {
    int eq = setting.indexOf('=');
    if (eq > 0 && setting.substring(0, eq).trim().equalsIgnoreCase("ResolveXPathOnSet")) {
      resolveXPathOnSet = Boolean.parseBoolean(setting.substring(eq + 1).trim());
    }
  }

  public void setInput(String text) {
    input = text;
    document = null;
  }

  public void setXPath(String path) throws JsonException {
    if (document == null) {
      try {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://xml.org/sax/features/external-general-entities", false);
        f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        document = f.newDocumentBuilder().parse(new InputSource(new StringReader(input == null ? "" : input)));
      } catch (Exception e) {
        throw new ConnectorException("Unable to parse the XML: " + e.getMessage());
      }
    }
    Node node = document;
    for (String step : path.split("/")) {
      if (step.length() == 0) {
        continue;
      }
      int n;
      try {
        n = Integer.parseInt(step.substring(step.indexOf('[') + 1, step.lastIndexOf(']')).trim());
      } catch (RuntimeException e) {
        throw new ConnectorException("Invalid XPath step '" + step + "' in " + path + ".");
      }
      ArrayList<Element> kids = children(node);
      if (n < 1 || n > kids.size()) {
        throw new ConnectorException("The XPath " + path + " does not name an element.");
      }
      node = kids.get(n - 1);
    }
    current = node instanceof Element ? (Element) node : document.getDocumentElement();
    xpath = path;
  }

  private static ArrayList<Element> children(Node node) {
    ArrayList<Element> list = new ArrayList<Element>();
    for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
      if (c instanceof Element) {
        list.add((Element) c);
      }
    }
    return list;
  }

  public String getXPath() {
    return xpath;
  }

  public String getElementName() {
    return current.getLocalName() != null ? current.getLocalName() : current.getNodeName();
  }

  public String getPrefix() {
    return current.getPrefix() == null ? "" : current.getPrefix();
  }

  public String getText() {
    StringBuilder sb = new StringBuilder();
    for (Node c = current.getFirstChild(); c != null; c = c.getNextSibling()) {
      if (c.getNodeType() == Node.TEXT_NODE || c.getNodeType() == Node.CDATA_SECTION_NODE) {
        sb.append(c.getNodeValue());
      }
    }
    return sb.toString().trim();
  }

  public int getChildCount() {
    return children(current).size();
  }

  private Attr attribute(int i) {
    NamedNodeMap map = current.getAttributes();
    return (Attr) map.item(i);
  }

  public int getAttributeCount() {
    return current.getAttributes().getLength();
  }

  public String getAttributeName(int i) {
    Attr a = attribute(i);
    return a.getLocalName() != null ? a.getLocalName() : a.getName();
  }

  public String getAttributePrefix(int i) {
    String p = attribute(i).getPrefix();
    return p == null ? "" : p;
  }

  public String getAttributeValue(int i) {
    return attribute(i).getValue();
  }
}
