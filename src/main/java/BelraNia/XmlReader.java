package BelraNia;

import java.io.StringReader;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads an XML response into a DOM (through the JDK parser) and answers paths such as
 * "/BucketComplianceConfiguration/Status"; selectPath sets the element that later reads start
 * from when their path is relative.
 */
public class XmlReader {

  private Document document = null;
  private Node current = null;
  private boolean buildDom = true;

  /** The owner and listener are the objects reading through this reader; they are not called. */
  public XmlReader(Object owner, Object listener) {
  }

  public void setBuildDom(boolean buildDom) {
    this.buildDom = buildDom;
  }

  /** Parses the text; a response that is not XML fails with code 701. */
  public void setInput(String text) {
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(false);
      f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      this.document = f.newDocumentBuilder().parse(new InputSource(new StringReader(text == null ? "" : text)));
      this.current = this.document;
    } catch (Exception e) {
      throw new DecompressException(701, "Invalid XML response: " + JsonUtil.getMessage(e), e);
    }
  }

  /** Makes the node at the path the current one; a missing path fails with code 701. */
  public void selectPath(String path) {
    Node n = find(path);
    if (n == null) {
      throw new DecompressException(701, "XPath not found: " + path + ".");
    }
    this.current = n;
  }

  public boolean hasPath(String path) {
    return find(path) != null;
  }

  /** The node at the path, or null. */
  Node find(String path) {
    if (this.document == null) {
      return null;
    }
    try {
      return (Node) XPathFactory.newInstance().newXPath().evaluate(path, path.startsWith("/") ? this.document : this.current,
          XPathConstants.NODE);
    } catch (Exception e) {
      return null;
    }
  }
}
