package BelraNia;

/**
 * The events of the streaming JSON parser. The document root is an element named "json"; a member
 * of an object is an element named after the member; objects and arrays open and close as the
 * elements "{" / "}" and "[" / "]"; a primitive item of an array ends as an element with an empty
 * name. onText carries a primitive value as written (string content still escaped).
 */
public interface ContentHandler {

  void onStartElement(String name);

  void onEndElement(String name);

  void onText(String text);

  /** An item of an array begins, with its zero-based index and the array's element name. */
  void onAttribute(int index, String name);

  /** A string value, unescaped. */
  void onStringValue(String value);

  /** The name of an object member, unescaped, before its element starts. */
  void onNameValue(String name);

  void onDocumentStart();

  void onDocumentEnd();
}
