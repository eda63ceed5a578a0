package BelraNia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Writes a JSON document as either FlattenedDocuments or Relational rows.
 * <p>
 * In FlattenedDocuments mode nested objects may be split into parent-child
 * tables, with id columns linking the rows.
 * </p>
 * <p>
 * In Relational mode an id column and a table id column are added for each
 * object.
 * </p>
 */

public class RelationalJsonWriter extends JsonReaderBase {

  private static final int STATE_NONE = 0x0;
  private static final int STATE_PARENT = 0x01;

  /**
   * Marker for backslash escape in a path.
   */
  public final static String BACKSLASH_ESCAPE = "~bs~";

  /**
   * Marker for forward slash escape in a path.
   */
  public final static String FORWARD_SLASH_ESCAPE = "~fs~";

  /** Add id column mode flag. */
  private boolean useIdColumn = true;

  /** Name for the id column. The default is "_id". */
  private String idColumnName = "_id";

  /**
   * Mode of table handling: 0 for root, 1 for parent tables.
   */
  private int tableMode = 0;

  /**
   * Separator to use in building the unique column name.
   */
  private String separator = ":";

  /**
   * Name of the table.
   */
  private String tableName = null;

  /**
   * Format flag: 0 document, 1 flattened documents, 2 relational.
   */
  private int formatMode = 0;

  /**
   * Objects flag.
   */
  private boolean includeObjects = false;

  /**
   * Include objects with associated values flag.
   */
  private boolean includeObjectsWithValues = false;

  /**
   * Flag to indicate if the whole document was requested, so the reader is
   * treated as being in the root of the JSON result.
   */
  private boolean inRoot = false;

  /**
   * Mapping of column names to corresponding paths.
   */
  private Hashtable<String, String> columnPaths = new Hashtable<String, String>();

  /**
   * Mapping of old column names to new names, filled when a unique column
   * name is modified during traversal of the document.
   */
  private Hashtable<String, String> renamedColumns = new Hashtable<String, String>();

  /** List of generated columns. */
  private ArrayList<String> columnNames = new ArrayList<String>();

  /** List of generated relational columns. */
  private ArrayList<String> relationalColumns = new ArrayList<String>();

  /** Current path. */
  protected StringBuilder prefixPath = new StringBuilder(1024);

  /** Previous path lengths. */
  private int[] pathLengths = new int[64];

  /** Last path position. */
  private int pathDepth = -1;

  /**
   * Mapping of current column paths to the actual object paths.
   */
  private Hashtable<String, String> objectPaths = new Hashtable<String, String>();

  private Hashtable<String, String> objectNames = new Hashtable<String, String>();

  private boolean hasEscapedSlashes = false;

  /** Constructor. */
  public RelationalJsonWriter(JsonContext context) throws ConnectionException {
    super(context);
    // The key columns are filed without a value, so empty values are kept.
    setKeepEmpty(true);
  }

  /**
   * Sets the path filter.
   *
   * @param filterPaths
   *          A set of paths to include.
   */
  @Override
  public void setCollectionTables(ArrayList<String> filterPaths) throws JsonException {

    super.setCollectionTables(filterPaths);

    // If there were no requested paths, then this query is requesting
    // the entire reader. Treat the current path as if we're inside the root
    // object. This will make it easy to use the column names and paths,
    // without appending fake root object fields everywhere
    if (filterPaths.size() == 0) {
      simplePaths.clear();
      inRoot = true;
    }

    // Reset the columnPaths, which will be added to by the startElement()
    // call
    columnPaths.clear();

    // Only FlattenedDocuments mode supports generating parent-child tables
    if (formatMode != 1)
      tableMode = 0;
  }

  /** Gets the generated columns. */
  public ArrayList<String> getColumnNames() {
    if (columnNames == null)
      columnNames = new ArrayList<String>();

    if (columnNames.size() == 0) {
      Enumeration<String> enumNames = columnPaths.keys();
      while (enumNames.hasMoreElements()) {
        columnNames.add(enumNames.nextElement());
      }
    }

    return columnNames;
  }

  /** Contains map of renamed columns (old name, new name). */
  public Hashtable<String, String> getRenamedColumns() {
    return renamedColumns;
  }

  /** Contains list of relational columns. */
  public ArrayList<String> getRelationalColumns() {
    return relationalColumns;
  }

  /** Gets the mapping of object paths. */
  public Hashtable<String, String> getObjectPaths() {
    return objectPaths;
  }

  /** Gets the mapping of object names. */
  public Hashtable<String, String> getObjectNames() {
    return objectNames;
  }

  /** Get the escaped slashes flag. */
  public boolean isEscapedSlashes() {
    return hasEscapedSlashes;
  }

  /** Sets the flag to add the id column. */
  public void setAddIdColumn(boolean value) {
    useIdColumn = value;
  }

  /**
   * Sets the name of the id column, if the id column is not used, this value is
   * ignored.
   */
  public void setIdColumnName(String value) {
    if (JsonUtil.isNullOrEmpty(value))
      return;

    idColumnName = value;
  }

  /**
   * Sets the mode of table generation.
   * <p>
   * "PARENTTABLES" selects the parent tables mode, in which nested objects
   * create tables with a parent-child relationship. Any other value selects
   * the root mode.
   * </p>
   *
   * @param value
   *          the table mode to set
   */
  public void setTableMode(String value) {
    if (value.toUpperCase().equals("PARENTTABLES"))
      tableMode = 1;
    else
      tableMode = 0;
  }

  /**
   * Sets the separator. This is the text to be used for delineating each
   * part of a column name.
   *
   * @param value
   *          the separator to set
   */
  public void setSeparator(String value) {
    separator = value;
  }

  /**
   * Sets the base table name.
   *
   * @param value
   *          The base table name to set.
   */
  public void setTableName(String value) {
    tableName = value;
  }

  /**
   * Sets the base table name from a path setting, if no table name is set
   * yet. The last segment of the resolved path is used.
   *
   * @param value
   *          The path used to define the table name.
   */
  public void setTableNameFromPath(String value) {
    if (JsonUtil.isNullOrEmpty(value))
      return;

    if (JsonUtil.isNullOrEmpty(tableName)) {
      String path = normalizePath(value);
      tableName = path.substring(path.lastIndexOf('/') + 1);
    }
  }

  /**
   * Sets the format mode: Relational, FlattenedDocuments or Document.
   *
   * @param value The new format mode.
   */
  public void setFormatMode(String value) {
    value = value.toUpperCase();

    if (value.equals("RELATIONAL"))
      formatMode = 2;
    else if (value.equals("FLATTENEDDOCUMENTS"))
      formatMode = 1;
    else
      formatMode = 0;
  }

  /**
   * Sets the flags to include objects names, object values, or both.
   *
   * @param value
   *          The new object flags.
   */
  public void setIncludeObjects(String value) {
    if (value == null)
      return;

    value = value.toUpperCase();
    for (String s : JsonUtil.split(value, ","))
      if (s.equals("OBJECTS")) {
        includeObjects = true;
        includeObjectsWithValues = false;
      } else if (s.equals("OBJECTSWITHVALUES")) {
        includeObjectsWithValues = true;
        includeObjects = false;
      }
  }

  @Override
  public void onText(String value) {

    // If currently on an error jump out
    if (error != null) {
      return;
    }
    // a value of a nested array or object read as JSON text
    if (captureText(value)) {
      return;
    }

    try {

      // Only store a value in this path frame if it is not null
      if (!value.equals("null")) {

        textBuffer.append(value);
        hasNoText = false;

      } else {

        hasNoText = true;
      }

      if (!arrayState.isSet()) {
        arrayValueBuffer.append(value);
      }

    } catch (Exception e) {
      error = e;
    }

  }

  /**
   * Performs actions when an open tag is encountered.
   *
   * @param rawName
   *          The name of the element
   */
  @Override
  public void onStartElement(String rawName) {

    // If currently on an error jump out
    if (error != null) {
      return;
    }
    if (captureStart(rawName)) {
      return;
    }

    try {

      String name = rawName;
      if (name.length() > 1) {
        if (name.indexOf('\\') >= 0) {
          // Replace with marker.
          name = JsonUtil.replace(name, "\\", BACKSLASH_ESCAPE);
          hasEscapedSlashes = true;
        }

        if (name.indexOf('/') >= 0) {
          // Replace with marker.
          name = JsonUtil.replace(name, "/", FORWARD_SLASH_ESCAPE);
          hasEscapedSlashes = true;
        }
      }

      if (inRoot && parser.getDepth() == rootDepth && name.equals("json")) {

        // Manually build the object to avoid additional column
        // description document in the options
        pathTracker.startPath("/json");

      } else if (inRoot && name.equals("{")) {
        int len = parser.getDepth();
        String aux = parser.getStackName(len - 2);
        if (aux.equals("[")) {
          if (formatMode != 0 || !pathTracker.isActive()) {
            pathTracker.startPath(currentPath.toString());
            if (!arrayState.isSet()) {
              arrayState.set();
            }
          }
        } else {
          if (includeObjects == true || includeObjectsWithValues == true) {
            if (formatMode != 0 || !pathTracker.isActive()) {
              pathTracker.startPath(currentPath.toString());
            }
          }
        }
      }

      super.onStartElement(name);

      // Nothing more to do outside of an object
      if (!pathTracker.isActive())
        return;

      // In parent tables mode, push the column prefix of a new object
      // and remember the object's path
      if (tableMode == 1 && objectStart && arrayState.isSet()
          && currentPath.length() == pathTracker.getPath().length()) {
        String colName = getLastPathSegment(currentPath.toString(), separator, collectionMode) + separator;
        colName = uniqueColumnName(objectPaths, objectNames, colName, separator);

        pushPrefix(colName);
        objectPaths.put(prefixPath.toString(), pathTracker.getPath());
      }

      // Add the id columns for a new object
      if (useIdColumn && objectStart && currentPath.length() == pathTracker.getPath().length()) {
        String path = currentPath.toString();

        if (formatMode == 2) {

          // Create the table id column values
          if (!JsonUtil.isNullOrEmpty(tableName)) {

            String columnID = tableName + idColumnName;

            if (!relationalColumns.contains(columnID))
              relationalColumns.add(columnID);

            pathTracker.putValue(path + "/" + columnID, columnID, null);
          }

          // Set the _id path
          pathTracker.putValue(path + "/" + idColumnName, idColumnName, null);

          if (!columnPaths.containsKey(idColumnName))
            columnPaths.put(idColumnName, path);

        } else if (formatMode == 1) {
          String colName;

          // Use the pushed column prefix when creating parent-child tables
          if (tableMode == 1) {
            colName = prefixPath.toString() + idColumnName;
          } else {
            colName = getLastPathSegment(path, separator, collectionMode) + separator;
            colName += idColumnName;
          }

          if (!columnPaths.containsKey(colName)) {

            columnPaths.put(colName, path);

          } else if (collectionMode && path.endsWith("*")) {

            // If there is a collision for an array path, create a unique
            // suffix for the column name for this alternate path
            if (tableMode == 1) {
              colName = prefixPath.toString() + idColumnName;
            } else {
              colName = getLastPathSegmentWithSuffix(path, separator, collectionMode, true)
                  + separator + idColumnName;
            }

            columnPaths.put(colName, path);
          } else {

            // Otherwise make the column name unique, renaming as needed
            colName = uniqueColumnName(columnPaths, renamedColumns, colName, "_");
            columnPaths.put(colName, path);
          }

          // Add an entry to the columns table
          pathTracker.putValue(path + "/" + idColumnName, colName, null);

        }

      }

    } catch (Exception e) {
      error = e;
    }

  }

  /**
   * Performs actions when a closing tag is encountered.
   *
   * @param value
   *          The name of the element
   */
  @Override
  public void onEndElement(String value) {

    // If currently on an error jump out
    if (error != null) {
      return;
    }
    if (captureEnd(value)) {
      return;
    }

    // End of the modified path
    if (tableMode == 1) {
      if (pathTracker.isActive()) {
        if (arrayState.isSet() && currentPath.toString().equals(pathTracker.getPath())) {
          popPrefix();
        }
      }
    }

    // Do the regular processing
    super.onEndElement(value);
  }

  /**
   * Gets the value of a scalar element.
   *
   * @param value
   *          The value of the scalar
   */
  @Override
  protected void emitValue(String value) throws JsonException {

    if (tableMode == 1) {

      if (pathTracker.isActive()) {

        if (arrayState.isSet()) {

          String objPath = currentPath.toString();

          pathTracker.putValue(objPath, prefixPath.toString(),
                  hasNoText ? null : textBuffer.toString());

        }

      }
    } else {

      super.emitValue(value);

    }

  }

  /**
   * Adds the attribute.
   *
   * @param name
   *          The attribute name
   * @param value
   *          The attribute value
   */
  @Override
  protected void addAttribute(String name, String value) throws ConnectionException {
    if (!flattenObjects && pathTracker.isActive() && name.startsWith(pathTracker.getPath() + "/")
        && name.indexOf('/', pathTracker.getPath().length() + 1) > 0 && !nestedInArray(name)) return;

    if (tableMode == 1) {

      pathTracker.putValue(name, prefixPath.toString(), value);

    } else {

      super.addAttribute(name, value);
    }

  }

  /**
   * Gets the parent path.
   *
   * @param path
   *          The path to use which contains the use the parent path.
   * @param linesUp
   *          The number of lines to go up.
   * @return The parent path of the original path for the specified number of
   *         lines.
   */
  private String getParentPath(String path, int linesUp) {

    // Get the position of the correct parent
    String[] parentPath = JsonUtil.split(path, true, "/");
    StringBuilder parent = new StringBuilder();

    for (int i = 0; i < parentPath.length - linesUp; i++) {
      parent.append("/");
      parent.append(parentPath[i]);
    }

    return parent.toString();
  }

  /**
   * Gets the label for the last slash in a specified path.
   *
   * @param path
   *          The path to use for the last segment.
   * @param separator
   *          The separator to use with the column name and object name.
   * @param isRootPath
   *          Determines if an array marker is replaced by the parent name.
   * @return The last segment of the path.
   * @throws Exception
   */
  public static String getLastPathSegment(String path, String separator,
      boolean isRootPath) throws Exception {

    return getLastPathSegmentWithSuffix(path, separator, isRootPath, false);
  }

  /**
   * Gets the label for the last slash in a specified path.
   *
   * @param path
   *          The path to use for the last segment.
   * @param separator
   *          The separator to use with the column name and object name.
   * @param isRootPath
   *          Determines if an array marker is replaced by the parent name.
   * @param addChildSuffix
   *          Determines if a child suffix should be added to the path.
   * @return The last segment of the path.
   * @throws Exception
   */
  public static String getLastPathSegmentWithSuffix(String path, String separator,
      boolean isRootPath, boolean addChildSuffix) throws Exception {

    int fsPos = path.lastIndexOf('/');
    String colName = path.substring(fsPos + 1);

    if (isRootPath && colName.equals("*")) {

      // If this element is an array, replace the * with the
      // name of the parent element.
      // For example, /json/specialities/* would become "specialities"
      String label = path.substring(0, fsPos);
      int lastSlash = label.lastIndexOf('/');
      colName = label.substring(lastSlash + 1);

      if (addChildSuffix)
        colName += separator + "child";
    }

    return colName;
  }

  /**
   * Determines a unique column name in the given table of columns.
   * <p>
   * Colliding names are transformed by prefixing the parent element name.
   * </p>
   *
   * @param currentTable
   *          The table with the column to be checked on.
   * @param renamedColumns
   *          Contains a mapping of column names if a column's name is modified.
   * @param columnName
   *          The column to be checked for.
   * @param separator
   *          The separator to use when the column's name is altered.
   * @return The correct column name.
   */
  protected String uniqueColumnName(Hashtable<String, String> currentTable,
      Hashtable<String, String> renamedColumns,
      String columnName, String separator) throws Exception {

    String col = columnName;

    while (currentTable.containsKey(col)) {

      if (currentTable.get(col).equals(pathTracker.getPath()))
        break;

      // Get the number of separators
      int separators = 0;
      for (int i = col.indexOf(separator); i > 0; i = col.indexOf(separator, i + 1))
        separators++;

      // Get the old column's parent path, with its number of separators
      String oldPath = currentTable.get(col);
      String oldCol = getLastPathSegment(getParentPath(oldPath, separators), separator, collectionMode)
          + separator + col;
      currentTable.remove(col);

      // Re-add the old column with the new name
      currentTable.put(oldCol, oldPath);
      renamedColumns.put(col, oldCol);

      // Get the new column name with its number of separators
      col = getLastPathSegment(getParentPath(currentPath.toString(), separators), separator,
          collectionMode) + separator + col;

    }

    return col;
  }

  /**
   * Pushes the path and path length corresponding to the path.
   *
   * @param colName
   *          The element's column name
   */
  protected void pushPrefix(String colName) {
    pathDepth++;
    pathLengths[pathDepth] = prefixPath.length();
    prefixPath.append(colName);
  }

  /**
   * Pops path.
   */
  protected void popPrefix() {
    if (pathDepth == -1)
      return;

    prefixPath.setLength(pathLengths[pathDepth]);
    pathDepth--;
  }


  /** Whether members of nested objects become columns of their own (name.member). */
  private boolean flattenObjects = true;

  /**
   * count > 0: the first count entries of an array become columns of their own (name.0, name.1
   * ...); 0 keeps an array nested in a record as one column holding its JSON text.
   */
  public void setFlattenArrays(int count) {
    setIndexLevel(count > 0 ? STRUCT_OBJECT : STRUCT_ARRAY);
    pathTracker.setMaxEntries(count > 0 ? count : 0);
  }

  /** false: an object nested in a record is one column holding its JSON text, not a column per member. */
  public void setFlattenObjects(boolean value) {
    this.flattenObjects = value;
    setObjectsAsText(!value);
  }

  /** The path of each column: the key columns' record paths and the value columns' own paths. */
  public Hashtable<String, String> getColumnPaths() {
    Hashtable<String, String> paths = new Hashtable<String, String>(pathTracker.getValuePaths());
    paths.putAll(columnPaths);
    return paths;
  }

  /** Whether the value at the path lies in an array of the record, as an element, not in an object. */
  private boolean nestedInArray(String path) {
    int level = parser.getDepth() - 2;
    return level >= 0 && parser.getStackName(level).equals("[");
  }
}
