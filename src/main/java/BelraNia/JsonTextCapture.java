package BelraNia;

import java.util.ArrayDeque;

/**
 * Rebuilds the JSON text of one array or object from the events a JsonParser fires while it is
 * read, so a nested array or object can be kept as one value holding its JSON text. begin takes
 * the opening bracket, start the member names and nested brackets, value the scalars and end the
 * element ends; end gives the finished text when the bracket that began it closes.
 */
public class JsonTextCapture {

  private StringBuilder text = null;
  /** The parser depth of the bracket that began the text. */
  private int depth = 0;
  /** Per open container: whether an entry was written (the next one needs a comma). */
  private final ArrayDeque<boolean[]> entries = new ArrayDeque<boolean[]>();
  /** Set after a member name: its value follows without a comma. */
  private boolean afterName = false;

  public boolean isActive() {
    return this.text != null;
  }

  /** Drops a text left unfinished (a document that ended or failed inside it). */
  public void cancel() {
    this.text = null;
  }

  /** Begins the text at an opening bracket, "[" or "{", read at the given parser depth. */
  public void begin(String bracket, int depth) {
    this.text = new StringBuilder(bracket);
    this.depth = depth;
    this.entries.clear();
    this.entries.push(new boolean[1]);
    this.afterName = false;
  }

  private void entry() {
    if (this.afterName) {
      this.afterName = false;
      return;
    }
    boolean[] top = this.entries.peek();
    if (top[0]) {
      this.text.append(',');
    }
    top[0] = true;
  }

  /** An element start inside the text: a nested bracket or a member name. */
  public void start(String name) {
    entry();
    if (name.equals("[") || name.equals("{")) {
      this.text.append(name);
      this.entries.push(new boolean[1]);
    } else {
      this.text.append('"').append(JsonPathNode.escapeText(name)).append("\":");
      this.afterName = true;
    }
  }

  /** A scalar: a string (quoted and escaped here) or a number, boolean or null as written. */
  public void value(String value, boolean isString) {
    entry();
    if (isString) {
      this.text.append('"').append(JsonPathNode.escapeText(value)).append('"');
    } else {
      this.text.append(value);
    }
  }

  /**
   * An element end inside the text (read at the given parser depth, the ending element still on
   * the stack); the text when it closes the bracket that began it, else null.
   */
  public String end(String name, int depth) {
    if (!name.equals("]") && !name.equals("}")) {
      return null;
    }
    this.text.append(name);
    this.entries.pop();
    if (depth > this.depth) {
      return null;
    }
    String result = this.text.toString();
    this.text = null;
    return result;
  }
}
