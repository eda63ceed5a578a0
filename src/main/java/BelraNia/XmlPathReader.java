package BelraNia;

import org.w3c.dom.Node;

/**
 * Reads the text of the element at a path of an XmlReader: "" when the element is missing, and as
 * an int (0 when it is not a number).
 */
public class XmlPathReader {

  public String readString(XmlReader reader, String path) {
    Node n = reader.find(path);
    return n == null ? "" : n.getTextContent();
  }

  public int readInt(XmlReader reader, String path) {
    return JsonUtil.toInt(readString(reader, path).trim(), 0);
  }
}
