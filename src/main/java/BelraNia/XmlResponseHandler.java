package BelraNia;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads the XML body of an HTTP response, fed as it arrives, into the items of a provider action:
 * at finish one row per element at the repeat element XPath (the document element when repeating
 * is off). A row holds the text of every element under it (getAllTags) and the attributes, named
 * by their path below the repeat element joined with _ (includeRoot puts the repeat element's name
 * first); an aggregate XPath (relative to the row's element) gives the XML text of what it selects
 * under its name; a sub-repeat element makes one row per sub element carrying the parent's values.
 * Each row is converted (when a converter is set), gets the headers given at start as
 * header:name, and is pushed as an item of the context.
 */
public class XmlResponseHandler {
  private final JsonContext context;
  private final StringBuilder text = new StringBuilder();
  private boolean repeatEnabled = true;
  private boolean includeRoot = false;
  private XmlConverter converter;
  private String subRepeatElement;
  private Hashtable aggregates = new Hashtable();
  private Hashtable headers = new Hashtable();
  private String repeatElement;
  private boolean getAllTags = true;

  public XmlResponseHandler(JsonContext context) {
    this.context = context;
  }

  public void setRepeatEnabled(boolean repeatEnabled) {
    this.repeatEnabled = repeatEnabled;
  }

  public void setIncludeRoot(boolean includeRoot) {
    this.includeRoot = includeRoot;
  }

  public void setConverter(XmlConverter converter) {
    this.converter = converter;
  }

  public void setSubRepeatElement(String path) {
    this.subRepeatElement = path;
  }

  /** The aggregates: an XPath to the name its XML text is pushed under. */
  public void setAggregates(Hashtable aggregates) {
    this.aggregates = aggregates == null ? new Hashtable() : aggregates;
  }

  public void start(Hashtable headers, String repeatElement, boolean getAllTags) {
    this.headers = headers == null ? new Hashtable() : headers;
    this.repeatElement = repeatElement;
    this.getAllTags = getAllTags;
    text.setLength(0);
  }

  public void feed(String data) {
    text.append(data);
  }

  public void finish() throws JsonException {
    Document doc;
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      doc = f.newDocumentBuilder().parse(new InputSource(new StringReader(text.toString())));
    } catch (Exception e) {
      throw new ConnectionException("ExecuteRequest", "Invalid XML: " + JsonUtil.getMessage(e));
    }
    text.setLength(0);
    List<Node> elements = repeatEnabled && !JsonUtil.isNullOrEmpty(repeatElement) ? select(doc, repeatElement) : list(doc.getDocumentElement());
    for (Node element : elements) {
      String prefix = includeRoot ? element.getNodeName() + "_" : "";
      LinkedHashMap<String, String> row = new LinkedHashMap<String, String>();
      if (getAllTags) {
        flatten((Element) element, prefix, row);
      }
      for (Object k : aggregates.keySet()) {
        StringBuilder xml = new StringBuilder();
        for (Node n : select(element, (String) k)) {
          xml.append(toXml(n));
        }
        if (xml.length() > 0) {
          row.put((String) aggregates.get(k), xml.toString());
        }
      }
      boolean pushed = false;
      if (!JsonUtil.isNullOrEmpty(subRepeatElement)) {
        for (Node sub : select(element, subRepeatElement)) {
          LinkedHashMap<String, String> subRow = new LinkedHashMap<String, String>(row);
          flatten((Element) sub, prefix + sub.getNodeName() + "_", subRow);
          push(subRow);
          pushed = true;
        }
      }
      if (!pushed) {
        push(row);
      }
    }
  }

  private void flatten(Element element, String prefix, Map<String, String> row) {
    NamedNodeMap attributes = element.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++) {
      row.put(prefix + attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
    }
    NodeList children = element.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      if (child instanceof Element) {
        if (hasElements(child) || child.getAttributes().getLength() > 0) {
          flatten((Element) child, prefix + child.getNodeName() + "_", row);
        }
        if (!hasElements(child)) {
          row.put(prefix + child.getNodeName(), child.getTextContent());
        }
      }
    }
  }

  private static boolean hasElements(Node node) {
    NodeList children = node.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      if (children.item(i) instanceof Element) {
        return true;
      }
    }
    return false;
  }

  private void push(Map<String, String> values) throws JsonException {
    ConfigEntry row = new ConfigEntry();
    for (Map.Entry<String, String> e : values.entrySet()) {
      row.setValue(e.getKey(), e.getValue());
    }
    if (converter != null) {
      converter.convert(row);
    }
    ConfigEntry entry = context.getItem();
    entry.setName("*");
    entry.copyFrom(row);
    for (Object h : headers.entrySet()) {
      Map.Entry e = (Map.Entry) h;
      entry.setValue("header:" + e.getKey(), String.valueOf(e.getValue()));
    }
    context.pushItem();
  }

  private static List<Node> select(Object from, String xpath) throws JsonException {
    try {
      NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, from, XPathConstants.NODESET);
      List<Node> found = new ArrayList<Node>();
      for (int i = 0; i < nodes.getLength(); i++) {
        found.add(nodes.item(i));
      }
      return found;
    } catch (Exception e) {
      throw new ConnectionException("ExecuteRequest", "Invalid XPath " + xpath + ": " + JsonUtil.getMessage(e));
    }
  }

  private static List<Node> list(Node node) {
    List<Node> found = new ArrayList<Node>();
    found.add(node);
    return found;
  }

  private static String toXml(Node node) throws JsonException {
    try {
      javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      StringWriter out = new StringWriter();
      t.transform(new DOMSource(node), new StreamResult(out));
      return out.toString();
    } catch (Exception e) {
      throw new ConnectionException("ExecuteRequest", JsonUtil.getMessage(e));
    }
  }
}
