package BelraNia;

/**
 * Writes a small XML document into a text buffer: elements started and ended by name, and
 * elements with escaped text content. Formatted output puts each element on its own line.
 */
public class XmlWriter {

  private final PayloadBuilder buffer = new PayloadBuilder();
  private boolean formatted = true;
  private int depth = 0;

  public void setFormatted(boolean formatted) {
    this.formatted = formatted;
  }

  private void indent() {
    if (this.formatted) {
      if (this.buffer.length() > 0) {
        this.buffer.append("\r\n");
      }
      for (int i = 0; i < this.depth; i++) {
        this.buffer.append("  ");
      }
    }
  }

  public void startElement(String name) {
    indent();
    this.buffer.append("<" + name + ">");
    this.depth++;
  }

  public void endElement(String name) {
    this.depth--;
    indent();
    this.buffer.append("</" + name + ">");
  }

  public void writeElement(String name, String value) {
    indent();
    this.buffer.append("<" + name + ">" + escape(value) + "</" + name + ">");
  }

  public void writeIntElement(String name, int value) {
    writeElement(name, Integer.toString(value));
  }

  /** The position of the text in what has been written, or -1. */
  public int indexOf(String text) {
    return this.buffer.getText().indexOf(text);
  }

  public PayloadBuilder getBuffer() {
    return this.buffer;
  }

  private static String escape(String value) {
    if (value == null) {
      return "";
    }
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
