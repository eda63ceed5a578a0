package BelraNia;

import java.util.ArrayList;

/**
 * A streaming JSON parser. Text arrives in pieces (input), and flush parses every complete token
 * the pieces hold so far, firing the events of a ContentHandler; a token cut off at the end of a
 * piece waits for the next one.
 *
 * The element stack holds the root "json", member names and the brackets "{" and "["; getDepth
 * and getStackName read it. getNodeType tells the kind of the value being reported: 0 object,
 * 1 array, 2 string, 3 number, 4 boolean, 5 null.
 *
 * Settings (config "Name=Value"): InputFormat (0 one document; 1 one document a line, LDJSON),
 * FireEventsOnBrackets (report "{" "[" "}" "]" as elements), FireEndElementBeforeStackUpdate
 * (an ending element is still on the stack during its event), Charset, CacheContent and
 * TrackNameStackIndexes (accepted; the text is already decoded and the stack always tracked).
 */
public class JsonParser {

  public static final int NODE_OBJECT = 0;
  public static final int NODE_ARRAY = 1;
  public static final int NODE_STRING = 2;
  public static final int NODE_NUMBER = 3;
  public static final int NODE_BOOLEAN = 4;
  public static final int NODE_NULL = 5;

  private static final int E_ROOT = 0;
  private static final int E_VALUE = 1;
  private static final int E_VALUE_OR_END = 2;
  private static final int E_NAME = 3;
  private static final int E_NAME_OR_END = 4;
  private static final int E_COLON = 5;
  private static final int E_COMMA_OR_END = 6;
  private static final int E_DONE = 7;

  private final ContentHandler handler;
  private final StringBuilder buffer = new StringBuilder();
  private int pos = 0;
  private long consumed = 0;
  private int expect = E_ROOT;
  private final ArrayList<String> names = new ArrayList<String>();
  /** The open containers, '{' or '[', with the item count of each. */
  private final ArrayList<int[]> containers = new ArrayList<int[]>();
  private String pendingName = null;
  private int nodeType = NODE_NULL;
  private boolean strict = true;
  private int inputFormat = 0;
  private boolean fireBrackets = false;
  private boolean endBeforeUpdate = false;
  private String charset = "";

  public JsonParser(ContentHandler handler) {
    this.handler = handler;
  }

  /** Strict parsing checks the form of numbers; lenient parsing takes any run of number characters. */
  public void setStrict(boolean strict) {
    this.strict = strict;
  }

  public void config(String setting) {
    int eq = setting.indexOf('=');
    String name = (eq < 0 ? setting : setting.substring(0, eq)).trim();
    String value = eq < 0 ? "" : setting.substring(eq + 1).trim();
    if (name.equalsIgnoreCase("InputFormat")) {
      this.inputFormat = JsonUtil.toInt(value, 0);
    } else if (name.equalsIgnoreCase("FireEventsOnBrackets")) {
      this.fireBrackets = JsonUtil.toBoolean(value, false);
    } else if (name.equalsIgnoreCase("FireEndElementBeforeStackUpdate")) {
      this.endBeforeUpdate = JsonUtil.toBoolean(value, false);
    } else if (name.equalsIgnoreCase("Charset")) {
      this.charset = value;
    }
  }

  /** Drops the text and the state, ready for a new document; the settings stay. */
  public void reset() {
    this.buffer.setLength(0);
    this.pos = 0;
    this.consumed = 0;
    this.expect = E_ROOT;
    this.names.clear();
    this.containers.clear();
    this.pendingName = null;
  }

  public void input(String text) {
    this.buffer.append(text);
  }

  public int getDepth() {
    return this.names.size();
  }

  public String getStackName(int index) {
    return index >= 0 && index < this.names.size() ? this.names.get(index) : "";
  }

  public int getNodeType() {
    return this.nodeType;
  }

  /** Parses every complete token of the text given so far. */
  public void flush() throws ConnectionException {
    while (true) {
      skipSpace();
      if (this.pos >= this.buffer.length()) {
        break;
      }
      char c = this.buffer.charAt(this.pos);
      if (this.expect == E_DONE) {
        throw fail("Unexpected text after the end of the document");
      }
      if (this.expect == E_COLON) {
        if (c != ':') {
          throw fail("':' expected");
        }
        this.pos++;
        this.names.add(this.pendingName);
        this.handler.onStartElement(this.pendingName);
        this.expect = E_VALUE;
        continue;
      }
      if (this.expect == E_COMMA_OR_END) {
        if (c == ',') {
          this.pos++;
          this.expect = top()[0] == '{' ? E_NAME : E_VALUE;
          continue;
        }
        if (c == '}' || c == ']') {
          closeContainer(c);
          continue;
        }
        throw fail("',' or a closing bracket expected");
      }
      if (this.expect == E_NAME || this.expect == E_NAME_OR_END) {
        if (c == '}' && this.expect == E_NAME_OR_END) {
          closeContainer(c);
          continue;
        }
        if (c != '"') {
          throw fail("A member name expected");
        }
        int end = findStringEnd(this.pos + 1);
        if (end < 0) {
          break;
        }
        this.pendingName = JsonUtil.normalizeText(this.buffer.substring(this.pos + 1, end));
        this.pos = end + 1;
        this.handler.onNameValue(this.pendingName);
        this.expect = E_COLON;
        continue;
      }
      // a value is expected (root, member value or array item)
      if (c == ']' && this.expect == E_VALUE_OR_END) {
        closeContainer(c);
        continue;
      }
      if (!readValue(c)) {
        break;
      }
    }
    // drop the parsed text
    if (this.pos > 0) {
      this.buffer.delete(0, this.pos);
      this.consumed += this.pos;
      this.pos = 0;
    }
  }

  /** Reads one value token (or opens a container); false when the token is not complete yet. */
  private boolean readValue(char c) throws ConnectionException {
    if (this.expect == E_ROOT && c != '{' && c != '[' && c != '"' && c != '-' && !Character.isLetterOrDigit(c)) {
      throw fail("A value expected");
    }
    if (c == '{' || c == '[') {
      beginItem();
      this.pos++;
      this.names.add(String.valueOf(c));
      this.containers.add(new int[] {c, 0});
      if (this.fireBrackets) {
        this.handler.onStartElement(String.valueOf(c));
      }
      this.expect = c == '{' ? E_NAME_OR_END : E_VALUE_OR_END;
      return true;
    }
    int start = this.pos;
    String raw;
    int type;
    int next;
    if (c == '"') {
      int end = findStringEnd(start + 1);
      if (end < 0) {
        return false;
      }
      raw = this.buffer.substring(start + 1, end);
      next = end + 1;
      type = NODE_STRING;
    } else {
      int end = start;
      while (end < this.buffer.length() && isTokenChar(this.buffer.charAt(end))) {
        end++;
      }
      if (end >= this.buffer.length()) {
        // the token may go on in the next piece of text
        return false;
      }
      raw = this.buffer.substring(start, end);
      if (raw.equals("true") || raw.equals("false")) {
        type = NODE_BOOLEAN;
      } else if (raw.equals("null")) {
        type = NODE_NULL;
      } else if (isNumber(raw)) {
        type = NODE_NUMBER;
      } else {
        throw fail("Invalid value '" + raw + "'");
      }
      next = end;
    }
    beginItem();
    this.pos = next;
    this.nodeType = type;
    this.handler.onText(raw);
    if (type == NODE_STRING) {
      this.handler.onStringValue(JsonUtil.normalizeText(raw));
    }
    if (this.containers.size() > 0 && top()[0] == '[') {
      this.handler.onEndElement("");
      this.expect = E_COMMA_OR_END;
    } else {
      endNamed();
    }
    return true;
  }

  /** Starts the root element for a document's value, or reports the next item of an array. */
  private void beginItem() {
    if (this.expect == E_ROOT) {
      this.names.add("json");
      this.handler.onDocumentStart();
      this.handler.onStartElement("json");
    } else if (top()[0] == '[') {
      this.handler.onAttribute(top()[1], getStackName(this.names.size() - 2));
      top()[1]++;
    }
  }

  private void closeContainer(char c) throws ConnectionException {
    int[] t = top();
    if ((c == '}' && t[0] != '{') || (c == ']' && t[0] != '[')) {
      throw fail("Mismatched '" + c + "'");
    }
    this.pos++;
    this.containers.remove(this.containers.size() - 1);
    fireEnd(String.valueOf(c));
    this.nodeType = t[0] == '{' ? NODE_OBJECT : NODE_ARRAY;
    if (this.containers.size() > 0 && top()[0] == '[') {
      this.expect = E_COMMA_OR_END;
    } else {
      endNamed();
    }
  }

  /** Ends the member or root element whose value is complete. */
  private void endNamed() {
    String name = this.names.get(this.names.size() - 1);
    fireEnd(name);
    if (this.containers.size() == 0) {
      this.handler.onDocumentEnd();
      this.expect = this.inputFormat == 1 ? E_ROOT : E_DONE;
    } else {
      this.expect = E_COMMA_OR_END;
    }
  }

  private void fireEnd(String name) {
    if (this.endBeforeUpdate) {
      if (this.fireBrackets || name.length() != 1 || "}]".indexOf(name.charAt(0)) < 0) {
        this.handler.onEndElement(name);
      }
      this.names.remove(this.names.size() - 1);
    } else {
      this.names.remove(this.names.size() - 1);
      if (this.fireBrackets || name.length() != 1 || "}]".indexOf(name.charAt(0)) < 0) {
        this.handler.onEndElement(name);
      }
    }
  }

  private int[] top() {
    return this.containers.get(this.containers.size() - 1);
  }

  private void skipSpace() {
    // a byte order mark left by the decoding counts as space
    while (this.pos < this.buffer.length()
        && (Character.isWhitespace(this.buffer.charAt(this.pos)) || this.buffer.charAt(this.pos) == '\uFEFF')) {
      this.pos++;
    }
  }

  /** The index of the quote closing a string whose text starts at from, or -1 when not in the text yet. */
  private int findStringEnd(int from) {
    for (int i = from; i < this.buffer.length(); i++) {
      char c = this.buffer.charAt(i);
      if (c == '\\') {
        i++;
      } else if (c == '"') {
        return i;
      }
    }
    return -1;
  }

  private static boolean isTokenChar(char c) {
    return Character.isLetterOrDigit(c) || c == '-' || c == '+' || c == '.';
  }

  private boolean isNumber(String raw) {
    if (this.strict) {
      return raw.matches("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?");
    }
    try {
      Double.parseDouble(raw);
      return true;
    } catch (NumberFormatException e) {
      return false;
    }
  }

  private ConnectionException fail(String message) {
    return new ConnectionException("JsonParser", message + " at character " + (this.consumed + this.pos + 1) + ".");
  }
}
