package BelraNia;

import java.util.ArrayList;

/**
 * The JsonStream a flattening reader builds on. Besides the repeat paths of JsonStream it knows the
 * collection tables (the paths whose records are tables of their own) and the path of the element
 * that just opened: recordPath is the path of an object or member when it opens, and carries a
 * trailing '[' when an array opens, so an array never counts as a record's own object.
 */
public class JsonReaderBase extends JsonStream {

  /** The parser depth of the document's root element. */
  protected int rootDepth = 1;
  protected ArrayList<String> collectionTables = new ArrayList<String>();
  /** Whether collection tables were given. */
  protected boolean collectionMode = false;
  /** Whether records get their key (index) columns. */
  protected boolean indexRows = true;
  protected StringBuilder recordPath = new StringBuilder(1024);
  /** Set once a record opens as an object inside an array; cleared when a document starts. */
  protected StateFlag arrayState = new StateFlag();
  /** The values read outside array records in the current document. */
  protected StringBuffer arrayValueBuffer = new StringBuffer();

  public JsonReaderBase(JsonContext context) throws ConnectionException {
    super(context);
  }

  /** The collection tables become the repeat paths; with none, the whole document is one record. */
  public void setCollectionTables(ArrayList<String> collectionTables) throws JsonException {
    this.collectionTables = new ArrayList<String>();
    for (String t : collectionTables) {
      this.collectionTables.add(normalizePath(t));
    }
    this.collectionMode = this.collectionTables.size() > 0;
    setPaths(this.collectionTables);
  }

  @Override
  public void onDocumentStart() {
    this.arrayState.clear();
    this.arrayValueBuffer.setLength(0);
    this.capture.cancel();
  }

  /**
   * A value that no column map names (kept only when unmatched values are included) goes through
   * addAttribute, so a reader can file it elsewhere; mapped values go the JsonStream way.
   */
  @Override
  protected void emitValue(String elementName) throws JsonException {
    this.pathTracker.setInArray(inArrayBelowRecord());
    String path = this.currentPath.toString();
    boolean mapped = (this.pathValues != null && this.pathValues.containsKey(path))
        || (this.namePaths != null && this.namePaths.containsKey(this.pathTracker.getPath() + "/*"));
    if (!mapped && this.includeUnmatched && this.pathTracker.isActive()) {
      addAttribute(path, this.hasNoText ? null : this.textBuffer.toString());
    } else {
      super.emitValue(elementName);
    }
    // key columns and other values put outside emitValue are not array entries
    this.pathTracker.setInArray(false);
  }

  /**
   * Whether the value being read lies in an array below the innermost record's own element: an
   * array opened after a member name that is deeper than the record's path (the record's own
   * array and object do not count).
   */
  protected boolean inArrayBelowRecord() {
    if (this.parser == null || !this.pathTracker.isActive()) {
      return false;
    }
    int steps = JsonUtil.split(this.pathTracker.getPath(), true, "/").length;
    int names = 0;
    for (int i = 0; i < this.parser.getDepth(); i++) {
      String n = this.parser.getStackName(i);
      if (n.equals("[")) {
        if (names > steps) {
          return true;
        }
      } else if (!n.equals("{")) {
        names++;
      }
    }
    return false;
  }

  /** Writes a value into the current record, named after its path. */
  protected void addAttribute(String name, String value) throws ConnectionException {
    this.pathTracker.putValue(name, value);
  }

  @Override
  public void onStartElement(String name) {
    if (captureStart(name)) {
      return;
    }
    super.onStartElement(name);
    this.recordPath.setLength(0);
    this.recordPath.append(this.currentPath);
    if (name.equals("[")) {
      this.recordPath.append('[');
    }
    beginCapture(name);
  }

  @Override
  public void onText(String value) {
    if (!captureText(value)) {
      super.onText(value);
    }
  }

  @Override
  public void onEndElement(String name) {
    if (!captureEnd(name)) {
      super.onEndElement(name);
    }
  }

  /*
   * Nested arrays and objects as JSON text. An array that opens below the record's own element
   * (not one a row path makes into rows) is one value, the array's JSON text, unless its entries
   * are flattened into indexed columns (STRUCT_OBJECT); an object below the record is one value
   * when objects are not flattened. A reader that keeps only mapped columns reads an array or
   * object as text where a column maps its path. While the text is read, every event of the
   * element goes into it and nothing else sees them; the closing bracket files the text under
   * the element's path, as any value of that path.
   */

  /** Whether arrays below a record are read as JSON text (false when their entries are indexed). */
  protected boolean arraysAsText = true;
  /** Whether objects below a record are read as JSON text instead of a column per member. */
  protected boolean objectsAsText = false;
  /** The JSON text being read. */
  private final JsonTextCapture capture = new JsonTextCapture();

  @Override
  public void setIndexLevel(int nest) {
    super.setIndexLevel(nest);
    this.arraysAsText = nest == STRUCT_ARRAY;
  }

  public void setObjectsAsText(boolean objectsAsText) {
    this.objectsAsText = objectsAsText;
  }

  /** Begins the text when the bracket just opened (and already handled) starts a nested value. */
  protected void beginCapture(String name) {
    if (this.capture.isActive() || this.error != null || !this.pathTracker.isActive() || this.parser == null
        || !(name.equals("[") || name.equals("{"))) {
      return;
    }
    String path = this.currentPath.toString();
    String record = this.pathTracker.getPath();
    if (path.length() <= record.length() || !path.startsWith(record + "/") || simplePaths.contains(path)
        || wildcardPaths.contains(path)) {
      return;
    }
    boolean mapped = this.pathValues != null && this.pathValues.containsKey(path);
    boolean text = name.equals("[") ? this.arraysAsText && (mapped || this.includeUnmatched)
        : mapped || (this.objectsAsText && this.includeUnmatched);
    if (text) {
      this.capture.begin(name, this.parser.getDepth());
    }
  }

  /** An element start while the text is read: a member name or a nested bracket. */
  protected boolean captureStart(String name) {
    if (!this.capture.isActive()) {
      return false;
    }
    this.capture.start(name);
    return true;
  }

  /** A value while the text is read, in the form it has in JSON. */
  protected boolean captureText(String raw) {
    if (!this.capture.isActive()) {
      return false;
    }
    try {
      boolean isString = this.parser.getNodeType() == JsonParser.NODE_STRING;
      this.capture.value(isString ? encodeText(JsonUtil.normalizeText(raw)) : raw, isString);
    } catch (Exception e) {
      this.error = e;
    }
    return true;
  }

  /** An element end while the text is read; the bracket that began it files the text. */
  protected boolean captureEnd(String name) {
    if (!this.capture.isActive()) {
      return false;
    }
    String text = this.capture.end(name, this.parser.getDepth());
    if (text == null) {
      return true;
    }
    try {
      this.textBuffer.setLength(0);
      this.textBuffer.append(text);
      this.hasNoText = false;
      emitValue(this.parser.getStackName(this.parser.getDepth() - 2));
    } catch (Exception e) {
      this.error = e;
    }
    this.textBuffer.setLength(0);
    this.hasNoText = true;
    return true;
  }
}
