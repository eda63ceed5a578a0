package BelraNia;

import java.util.ArrayList;

/**
 * Reads the rows of a JSON response: each object found at the given path ("/json" is the document
 * root, "/json/entries" each object of the root's "entries" array) becomes a row whose values are
 * its primitive members; nested members are named by their path below the row joined with '.',
 * and the items of an array of primitives are the values of the array's name. Null values are
 * left out.
 */
public class JsonResponseParser implements ContentHandler {

  private final ArrayList<ConfigEntry> rows = new ArrayList<ConfigEntry>();
  private JsonParser parser;
  private String target = "/json";
  private ConfigEntry row = null;
  private int rowDepth = -1;
  private String value = null;
  private boolean primitive = false;

  public JsonResponseParser(JsonContext context) {
  }

  /** Parses the text and adds the rows found at the path (a trailing '/' is ignored). */
  public void parse(String text, String path) throws JsonException {
    this.target = JsonUtil.isNullOrEmpty(path) ? "/json" : path;
    if (this.target.length() > 1 && this.target.endsWith("/")) {
      this.target = this.target.substring(0, this.target.length() - 1);
    }
    this.parser = new JsonParser(this);
    this.parser.config("FireEventsOnBrackets=true");
    if (text == null) {
      return;
    }
    // a trailing space lets the parser end a document whose last token is a bare value
    this.parser.input(text + " ");
    this.parser.flush();
  }

  public ArrayList<ConfigEntry> getRows() {
    return this.rows;
  }

  /** The path of the parser's stack without the brackets, from index from on, joined by sep. */
  private String stackPath(int from, String sep) {
    StringBuilder sb = new StringBuilder();
    for (int i = from; i < this.parser.getDepth(); i++) {
      String n = this.parser.getStackName(i);
      if (n.equals("{") || n.equals("[")) {
        continue;
      }
      if (sb.length() > 0 || sep.equals("/")) {
        sb.append(sep);
      }
      sb.append(n);
    }
    return sb.toString();
  }

  @Override
  public void onStartElement(String name) {
    if (name.equals("{") && this.row == null && stackPath(0, "/").equals(this.target)) {
      this.row = new ConfigEntry();
      this.rowDepth = this.parser.getDepth();
    }
  }

  @Override
  public void onEndElement(String name) {
    if (this.row == null) {
      this.primitive = false;
      return;
    }
    if (name.equals("}") && this.parser.getDepth() == this.rowDepth - 1) {
      this.rows.add(this.row);
      this.row = null;
      this.primitive = false;
      return;
    }
    if (this.primitive) {
      this.primitive = false;
      if (this.value == null) {
        return;
      }
      String below = stackPath(this.rowDepth, ".");
      String key;
      if (name.length() == 0) {
        key = below;
      } else {
        key = below.length() == 0 ? name : below + "." + name;
      }
      if (key.length() > 0) {
        this.row.addValue(key, this.value);
      }
    }
  }

  @Override
  public void onText(String text) {
    this.primitive = true;
    this.value = text.equals("null") && this.parser.getNodeType() == JsonParser.NODE_NULL ? null : text;
  }

  @Override
  public void onAttribute(int index, String name) {
  }

  @Override
  public void onStringValue(String value) {
    this.value = value;
  }

  @Override
  public void onNameValue(String name) {
  }

  @Override
  public void onDocumentStart() {
  }

  @Override
  public void onDocumentEnd() {
  }
}
