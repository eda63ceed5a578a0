/*
 * Turns a table-shaped JSON stream into items: column names come from values at columnNamePath
 * under columnRepeatElement, or from setColumnNames, and each array under rowPath becomes a row
 * whose n-th value is stored under the n-th name. JsonParser drives it through onStartElement,
 * onText and onEndElement, while pushPath and popPath keep the current name path. Callers set
 * paths, then call initialize, feed and finish in order, as parse does. Callback exceptions are
 * kept in error and raised by the next feed or finish; items go to the context, or to the
 * listener's onSkip for columns and onExit for rows.
 */
package BelraNia;

import java.util.Hashtable;
import java.util.Vector;

public class JsonStreamRowParser extends AbstractJsonHandler implements ContentHandler {
    
    /**
     * Attribute name under which each column name is stored on a column item, unless
     * setColumnNameAttribute changes it.
     */
    public static String DEFAULT_COLUMN_NAME_ATTRIBUTE = "columnname";
    
    /**
     * Ordered: a value's position inside a row picks its name by index.
     */
    protected Vector<String> columnNames = new Vector<String>();
    protected String columnRepeatElement = null;
    protected String columnNamePath = null;
    protected String rowPath = null;
    protected Hashtable elementMap = null;
    protected Hashtable rowColumnMap = null;
    private String columnNameAttribute = DEFAULT_COLUMN_NAME_ATTRIBUTE;
    private String namespacePrefix = null;
    
    protected PathTracker columnValues = new PathTracker();
    protected PathTracker rowValues = new PathTracker();
    
    /** Buffer for character data */
    protected StringBuffer textBuffer = new StringBuffer();
    /**
     * Stays true until non-null text arrives, so a JSON null is stored as a null value rather than
     * an empty string.
     */
    protected boolean valueIsNull = true;
    
    protected StringBuilder pathBuilder = new StringBuilder(1024);
    
    /**
     * pathMarks[d] holds the pathBuilder length before segment d was appended, so popPath cuts the
     * path back without searching; depth -1 means the path is empty.
     */
    private int[] pathMarks = new int[64]; //initial nesting capacity, grown when full
    private int depth = -1;
    protected boolean hasElementMap = false;
    protected boolean hasRowColumnMap = false;
    
    /**
     * Once true, brackets are read as row data instead of column definitions.
     */
    boolean columnsIdentified = false;

    /** Current position in row */
    int rowIndex = -1;
    
    /** Context for current processing */
    protected JsonContext context;

    /** The parser on the actual data being retrieved */
    protected JsonParser reader;
    
    /** The listener */
    protected JsonListener listener;
    
    protected boolean inObject = false;
    protected boolean inArray = false;
    /** The JSON text of a nested array or object in a row's cell while it is read. */
    private final JsonTextCapture cellText = new JsonTextCapture();
    /** The parser depth of the bracket that holds the rows (each row opens one deeper). */
    private int rowsDepth = -1;
    
    /**
     * Items are created from this context, so it is required up front.
     */
    public JsonStreamRowParser(JsonContext context) throws ConnectionException {
        if (context == null) {
            throw new ConnectionException("JsonStreamRow", "The context must be specified for JsonStreamRow to create items.");
        }
        this.context = context;
    }
    
    /**
     * Parses a block of data and pushes the rows found in it.
     */
    public void parse(String data) throws ConnectionException {
        
        // Handles one complete document; for chunked input call initialize once, feed per chunk,
        // then finish.
        this.initialize();
        this.feed(data);
        this.finish();
        
    }
   
    public void initialize() throws ConnectionException {

        // A new parser per call, and a cell capture left open from an earlier run is cancelled.
        this.reader = new JsonParser(this);
        this.reader.setStrict(false);
        this.cellText.cancel();
        
        this.reader.config("CacheContent=False");
        this.reader.config("TrackNameStackIndexes=True");
        this.reader.config("FireEndElementBeforeStackUpdate=True");
        this.reader.config("Charset=" + charset);
        
        // Needs either a column repeat element or preset names; with only the repeat element,
        // names are read from values at the repeat element path itself.
        if (JsonUtil.isNullOrEmpty(this.columnRepeatElement)) {
            if (this.columnNames.size() == 0) {
                throw new ConnectionException("JsonStreamRow", "Either a ColumnRepeatElement or the Column Name Vector must be specified.");
            }
        } else if (JsonUtil.isNullOrEmpty(this.columnNamePath)) {
            this.columnNamePath = this.columnRepeatElement;
        }
        
        // Without a row path, rows are looked for at /json.
        if (JsonUtil.isNullOrEmpty(this.rowPath)) {
            this.rowPath = "/json";
        }
        
        this.columnValues.reset();
        this.rowValues.reset();
        
        // Preset names mean no column section is expected in the document.
        if (this.columnNames.size() > 0) {
            columnsIdentified = true;
        }

        this.reader.config("FireEventsOnBrackets=True");
        
        hasElementMap = (this.elementMap != null && this.elementMap.size() > 0);
    }
    
    public void feed(String data) throws ConnectionException {
        
        // An error kept from earlier callbacks stops the run before more input is parsed.
        this.checkError();
        this.reader.input(data);
        this.reader.flush();
    }
    
    public void finish() throws ConnectionException {
        // rowValues is reset before checkError, so it is cleared whether or not the kept error is
        // thrown.
        this.rowValues.reset();
        checkError();
    }
    
    public void setListener(JsonListener listener) {
        this.listener = listener;
    }
    
    public void setColumnRepeatElement(String columnRepeatElement) {
        this.columnRepeatElement = normalizePath(columnRepeatElement);
    }
    
    public void setColumnNamePath(String columnNameElement) {
        this.columnNamePath = normalizePath(columnNameElement);
    }
    
    public void setColumnNameAttribute(String columnNameAttribute) {
        this.columnNameAttribute = columnNameAttribute;
    }
    
    public void setNamespacePrefix(String namespacePrefix) {
        this.namespacePrefix = namespacePrefix;
    }
    
    public void setRowColumnMap(Hashtable rowColumnMap) throws ConnectionException {
        this.rowColumnMap = rowColumnMap;
        hasRowColumnMap = (this.rowColumnMap != null && this.rowColumnMap.size() > 0);
    }
    
    /**
     * A non-empty list marks columns identified at once, so brackets under rowPath are read as
     * rows from the start.
     */
    public void setColumnNames(Vector<String> columnNames) {
        this.columnNames = columnNames;
        if (this.columnNames != null && this.columnNames.size() > 0) {
            columnsIdentified = true;
        }
    }
    
    public void setRowPath(String rowElement) {
        this.rowPath = normalizePath(rowElement);
    }
    
    public void setElementMap(Hashtable elementMap) throws ConnectionException {
        this.elementMap = normalizePaths(elementMap, pathFormat);
        hasElementMap = (elementMap != null && elementMap.size() > 0);
    }
    
    public void setIgnoreEmpty(boolean value) {
        rowValues.setKeepEmpty(!value);
    }
    
    public void setStartIndex(int startIndex) {
        rowValues.setStartIndex(startIndex);
    }
    
    public void setSeparator(char separator) {
        rowValues.setSeparator(separator);
    }

    public void setValueDelimiter(String delimiter) {
        rowValues.setValueDelimiter(delimiter);
    }
    
    /** Parser events. */

    @Override
    public void onText(String text) {
        // Once an error is kept, every later event returns at once, so the first failure is the
        // one reported.
        if (error != null) {
            return;
        }

        try {
            // Inside a captured cell, string tokens are normalized and encoded while other tokens
            // pass through as written, building the cell's JSON text.
            if (cellText.isActive()) {
                boolean isString = reader.getNodeType() == JsonParser.NODE_STRING;
                cellText.value(isString ? encodeText(JsonUtil.normalizeText(text)) : text, isString);
                return;
            }
            if (reader.getNodeType() == 5) {
                valueIsNull = true;
            } else {
                textBuffer.append(encodeText(JsonUtil.normalizeText(text)));
                valueIsNull = false;
            }
        } catch (Exception ex) {
            error = ex;
        }
    }
    
    @Override
    public void onStartElement(String name) {
        if (error != null) {
            return;
        }

        try {
            
            //need to add some memory
            if (depth == pathMarks.length - 1) {
                growPathBuffer();
            }
            
            // While a cell is captured, nested elements only extend its text; no path or row state
            // changes.
            if (cellText.isActive()) {
                cellText.start(name);
                return;
            }
            inObject = false;
            inArray = false;
            if (name.equals("{")) {
                inObject = true;
            } else if (name.equals("[")) {
                inArray = true;
            } else {
                // Only named elements extend the path, so paths hold names only, e.g. /json/rows,
                // never brackets.
                pushPath("/" + name);
            }
            // a nested array or object in a cell of a row is one value, its JSON text
            if ((inObject || inArray) && this.columnsIdentified && !columnValues.isActive() && rowValues.isActive()
                    && reader.getDepth() >= rowsDepth + 2) {
                cellText.begin(name, reader.getDepth());
                return;
            }
            // While no row is open, each bracket updates rowsDepth, so it holds the depth of the
            // latest bracket seen outside a row.
            if ((inObject || inArray) && !rowValues.isActive()) {
                rowsDepth = reader.getDepth();
            }

            if (inObject || inArray) {
                //push any rows immediately if reached for processing.
                if (columnValues.isActive() || !this.columnsIdentified) {
                    // While columns are unknown and none are being collected, each bracket first
                    // flushes pending column items; a bracket at columnRepeatElement starts
                    // collecting, while reaching rowPath first fails because no columns exist yet.
                    if (!columnValues.isActive()) {
                        emitColumns();
                    }
                    String path = pathBuilder.toString();
                    if (columnRepeatElement.equals(path)) {
                        columnValues.startPath(path);
                    } else if (rowPath.equals(path)) {
                        throw new ConnectionException("JsonStreamRow", "Columns were not identified for the row data.");
                    }
                } else {
                    // Pending rows are pushed before a new row starts collecting at rowPath.
                    if (!rowValues.isActive()) {
                        emitRows();
                    }
                    String path = pathBuilder.toString();
                    if (rowPath.equals(path)) {
                        rowValues.startPath(path);
                    }
                }
            }
            valueIsNull = true;
        } catch (Exception ex) {
            error = ex;
        }
    }
    
    @Override
    public void onEndElement(String name) {
        
        if (error != null) {
            return;
        }

        boolean isArrayParent = false;
        // cellText.end returns null for inner closing brackets and the whole JSON text once the
        // capture's outermost bracket closes; that text becomes the next column value, so rowIndex
        // advances as for any array item.
        if (cellText.isActive()) {
            String text = cellText.end(name, reader.getDepth());
            if (text != null) {
                // the cell ends: its JSON text is the value of the next column
                textBuffer.setLength(0);
                textBuffer.append(text);
                valueIsNull = false;
                rowIndex++;
                try {
                    recordValue(name);
                } catch (Exception ex) {
                    error = ex;
                }
                textBuffer.setLength(0);
                valueIsNull = true;
            }
            return;
        }

        int level = reader.getDepth() - 1;
                
        if (name.equals("}") || name.equals("]") || level == 0) {
        
            //if this is the current column repeat element
            //then record the end of the columns and push the completed row 
            //and clear the column values
            if (columnValues.isActive() && pathBuilder.toString().equals(columnValues.getPath())) {
                try {
                    columnValues.endPath();
                    emitColumns();
                    if (JsonUtil.isNullOrEmpty(columnNamePath) || columnNamePath.equals(columnRepeatElement)) {
                        columnsIdentified = true;
                    }
                } catch (Exception ex) {
                    error = ex;
                }
            } else if (rowValues.isActive() && pathBuilder.toString().equals(rowValues.getPath())) {
                try {
                    rowValues.endPath();
                    rowIndex = -1;
                } catch (Exception ex) {
                    error = ex;
                }
            } else if (columnValues.hasItems()) {
                try { emitColumns(); } catch (Exception ex) { error = ex; }
            }
            
            // At the top level all remaining rows are pushed and the root path segment is removed.
            if (level == 0) {
                try { 
                    emitRows();
                    popPath();
                } catch (Exception ex) { 
                    error = ex;
                }
            }
            
            return;
        }

        boolean isProperty = false;
        // An empty name marks an array item. In a column array each item closes the current column
        // item and opens a new one at the same path; in a row it advances rowIndex, from -1 to 0
        // for the first value.
        if (JsonUtil.isNullOrEmpty(name)) {
            isProperty = true;
            if (columnValues.isActive() && pathBuilder.toString().equals(columnValues.getPath())) {
                try {
                    columnValues.endPath();
                    emitColumns();
                    columnValues.startPath(pathBuilder.toString());
                } catch (Exception ex) {
                    error = ex;
                }
            } else if (rowValues.isActive()) {
                rowIndex++;
            }
        }

        //potentially at end of multi element array
        if (!columnsIdentified && !isProperty && (pathBuilder.toString().equals(columnRepeatElement))) {
            columnsIdentified = true;
        }
        
        if (isProperty || !(reader.getNodeType() == 1 ||
                reader.getNodeType() == 0)) {
            try {
                recordValue(name);
            } catch (Exception ex) {
                error = ex;
            }
            // Buffer and null flag are cleared after each recorded value so the next value starts
            // empty.
            textBuffer.setLength(0);
            valueIsNull = true;
            //array items keep the parent path for the next item
            if (isProperty && reader.getStackName(level).equals("[")) {
                isArrayParent = true;
            }
        }
     
        if (!isArrayParent) {
            popPath();
        }
    }
    
    @Override
    public void onAttribute(int index, String name) {
       //do nothing
    }

    @Override
    public void onStringValue(String name) {
        //do nothing
    }

    @Override
    public void onNameValue(String name) {
        //do nothing
    }
    
    public void onDocumentStart() {
        //do nothing
    }
    
    public void onDocumentEnd() {
        //do nothing
    }
    
    /**
     * Chooses one of three targets by the current path: in the column section, the value at
     * columnNamePath becomes a column name and others are kept as column data; an elementMap path
     * stores the value under its mapped name; inside a row, the value goes under the column name
     * at rowIndex.
     */
    protected void recordValue(String name) throws ConnectionException {
        String xPath = pathBuilder.toString();
        if (columnValues.isActive()) {
            //store the columns
            if (columnNamePath.equals(xPath)) {
                String value = textBuffer.toString();
                //check if attribute name should be aliased.
                if (hasRowColumnMap && rowColumnMap.containsKey(value)) {
                    value = (String)rowColumnMap.get(value);
                } else if (!JsonUtil.isNullOrEmpty(namespacePrefix)) {
                    value = namespacePrefix + ":" + value;
                }
                columnNames.add(value);
                columnValues.putValue(xPath, columnNameAttribute, value);
            } else {
                columnValues.putValue(xPath, textBuffer.toString());
            }
        } else if (hasElementMap && elementMap.containsKey(xPath)) {
            rowValues.putValue(xPath, (String)elementMap.get(xPath), valueIsNull ? null : textBuffer.toString());
        } else if (rowValues.isActive()) {
            //rowIndex indicates the child of the row element (relative position)
            if (rowIndex >= columnNames.size()) {
                throw new ConnectionException("JsonStreamRow", "Invalid column index (" + rowIndex + ") for the identified columns (size = " + columnNames.size() + ").");
            }
            // The attribute path carries the index, e.g. the current path plus [1] for the second
            // value.
            rowValues.putValue(xPath + "[" + rowIndex + "]", columnNames.get(rowIndex), valueIsNull ? null : textBuffer.toString());
        }
    }
    
    protected void pushPath(String node) {
        depth++;
        pathMarks[depth] = pathBuilder.length();
        pathBuilder.append(node);
    }

    protected void popPath() {
        pathBuilder.setLength(pathMarks[depth]);
        depth--;
    }
    
    /**
     * Drains every pending column item. With a listener, onSkip sees each and the item is cleared
     * afterwards; without one, each is pushed to the context.
     */
    private void emitColumns() throws JsonException {
        while (columnValues.hasItems()) {
            ConfigEntry connectionProperties = context.getItem();
            connectionProperties.setReplace(true);
            connectionProperties.addAttributes(columnValues.nextAttributes());
            connectionProperties.addNamespaces(columnValues.getNamespaces());
            if (listener == null) {
                context.pushItem();
            } else {
                listener.onSkip(context);
                connectionProperties.clear();
            }
        }
    }
    
    /**
     * Drains pending rows; with a listener, onExit decides what happens, and JsonGetOps pushes
     * each through processResult.
     */
    private void emitRows() throws JsonException {
        while (rowValues.hasItems()) {
            ConfigEntry connectionProperties = context.getItem();
            connectionProperties.setReplace(true);
            connectionProperties.addAttributes(rowValues.nextAttributes());
            connectionProperties.addNamespaces(rowValues.getNamespaces());
            if (listener == null) {
                context.pushItem();
            } else {
                listener.onExit(context);
            }
        }
    }
    
    private void growPathBuffer() {
        int newPath[] = new int[pathMarks.length * 2];
        for (int i = 0; i <= depth; i++){
            newPath[i] = pathMarks[i];
        }
        pathMarks = newPath;
    }
    
}
