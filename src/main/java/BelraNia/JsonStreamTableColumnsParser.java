/*
 * Scans a JSON document and emits schema rows describing the columns found, with name, type, size,
 * key flag, reference and path. execute validates its inputs and configures one of two readers:
 * JsonStreamRowParser for JSONROWS, or RelationalJsonWriter for JSON and LDJSON. It then runs the
 * inherited parse, whose row callbacks reach processRowValues. That method builds the column list
 * and feeds each first value to typeTracker, cancelling the parse once RowScanDepth rows have been
 * seen. After parsing, addColumnMetadata pushes one output item per column, using the collected
 * names, aliases and inferred types plus the lists the relational writer built.
 */
package BelraNia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class JsonStreamTableColumnsParser extends JsonOperation implements JsonListener, RowHandler, ItemHandler {
    char pathDelimiter = '.';
    /**
     * Zero or a negative value means rows are scanned without limit.
     */
    int maxRowScanDepth = 0;
    /**
     * LIKE patterns, with % as the wildcard, relative to a repeat element. A column whose name
     * matches any of them is left out of the output.
     */
    ArrayList<String> excludedPaths = new ArrayList<>();
    /**
     * 0, 1 and 2 stand for DOCUMENT, FLATTENEDDOCUMENTS and RELATIONAL, as set by execute.
     */
    int dataModel = 0;
    /**
     * 0, 1 and 2 stand for JSON, JSONROWS and LDJSON. Only 1 selects the row parser.
     */
    int jsonFormat = 0;
    String parentTableName = "";
    String keyColumnName = "";
    String prefixDelimiter = ":";
    ColumnTypeTracker typeTracker = new ColumnTypeTracker(true);
    /**
     * Parallel to columnIndexes. columnNames[i] is the name reported, possibly replaced by an
     * alias, and columnIndexes[i] is its position in the row item. Both stay null until the first
     * row arrives.
     */
    String[] columnNames = null;
    Integer[] columnIndexes = null;
    /**
     * Records the first list position of each column seen with more than one value in a row. Such
     * columns are forced to the string type.
     */
    Hashtable<String, Integer> repeatedColumns = new Hashtable<>();
    int rowCount = 0;
    /**
     * Maps a lower-case column name to the spelling delivered by skipped items, so the reported
     * name keeps its original case.
     */
    Hashtable<String, String> columnAliases = new Hashtable<>();

    /**
     * The accepted DataModel and JSONFormat value lists match the values execute accepts.
     */
    @Override
    public String getInfo() {
        return "<rsb:info desc='Get, put, or post an XML file using the specified URI.'> <ns name=http://www.vendor.example/ns?JsonOps/v2/>" + CONNECTION_INPUT_SCHEMA + OAUTH_INPUT_SCHEMA + "<input name=uri#    desc='The URI of the JSON resource to retrieve and parse.  Can be multiple values which will be read, parsed and merged together.'/>" + "<input name=text    desc='JSON text.'/>" + "<input name=user                       desc='The username used for authentication.' />" + "<input name=password                   desc='The password used for authentication.' />" + "<input name=authscheme                 desc='The authorization method to use. Only relevant if user and password are provided.' values='BASIC,DIGEST,NONE,NTLM,NEGOTIATE' default='NONE' />" + "<input name=kerberostoken              desc='The kerberos token used for authentication.' />" + "<input name=paramname#                 desc='The name for each parameter to pass with the request.'/>" + "<input name=paramvalue#                desc='The value for each parameter to pass with the request.'/>" + "<input name=cookie:*                   desc='Any cookies that should be added to the request.' />" + "<input name=method                     desc='The HTTP method to use.' values='GET, POST, PUT, DELETE, MERGE' default='GET'/>" + "<input name=data                       desc='Data to include in the put or the post. To post a file use a file:// URI.' default='' />" + "<input name=contenttype                desc='The content type of the post. Relevant only if data is specified.' default='' />" + "<input name=pathdelimiter              desc='The delimiter to use when creating attributes to replace xpath and index chars (/ and [).'/>" + "<input name=repeatelement#             desc='The path to the element that you want to use as a row that is repeated in the document (for example, /json/channel/item).' default='/' />" + "<input name=subrepeatelement#          desc='The XPath of the sub-repeat element.'/>" + "<input name=excludecolumnpaths#        desc='The XPaths of the columns to exclude from the column listing.'/>" + "<input name=parenttablepath            desc='The XPath of the parent table.  Used to generate a compound primary key.'/>" + "<input name=indexparentnodes           desc='Multiple occurrences of the same element will be indexed if this is set to true.  If set to false, multiple occurrences will be combined into an array.' default='TRUE' values='TRUE, FALSE'/>" + "<input name=resultcodexpath            desc='The XPath of the result code element in the response.'/>" + "<input name=resultsuccesscode          desc='The success code of the value located at resultcodexpath that is used to verify and identify the request as being successful.'/>" + "<input name=errormsgxpath              desc='The XPath of the error message returned in the response.'/>" + "<input name=pagesize                   desc='Specifies the number of items to queue before pushing.' />" + "<input name=rowscandepth               desc='The number of rows to scan when determining columns for the table.' />" + "<input name=sorttablecolumns           desc='Specifies whether to sort table columns alphabetically or to maintain the order they are listed in the XML.'/>" + "<input name=datamodel                  desc='The data model to use to identify the available tables.' values='" + "DOCUMENT" + ',' + "FLATTENEDDOCUMENTS" + ',' + "RELATIONAL" + "' default='" + "DOCUMENT" + "' />" + "<input name=jsonformat                 desc='The format of the JSON document.' values='" + "JSON" + ',' + "JSONROWS" + ',' + "LDJSON" + "' default='" + "JSON" + "' />" + "<input name=columnspath                desc='The repeat element for the columns when using JsonStreamRow parsing.' />" + "<input name=columnnamepath             desc='The JSON path for the column name when using JsonStreamRow parsing.' />" + "<input name=rowpath                    desc='The repeat element for the rows when using JsonStreamRow parsing.' />" + "<input name=pushkeycolumn              desc='Specifies whether to generate and push a key column for each JSON Path.' />" + "<input name=keycolumnname              desc='Species the name to push for the key column.' />" + "<input name=columnprefixdelimiter      desc='The delimiter to use to separate the table when pushing columns with prefixes.' />" + "<input name=prefixcolumns              desc='The type of prefixing to use on the columns.' values='NONE,PARENTTABLES' />" + "<input name=tableidentificationoptions desc='Configuration options used to identify tables.' />" + "<output name='*'                     desc='The elements and the attributes found within each item element.' />" + "</rsb:info>";
    }

    @Override
    public void execute(JsonContext cxt) throws JsonException {
        // The value is compared case-insensitively and defaults to DOCUMENT. Any other value fails
        // before any parsing starts.
        String dataModelVal = JsonUtil.valueOrDefault(cxt.getInput("DataModel"), "DOCUMENT").toUpperCase();
        if (dataModelVal.equals("DOCUMENT")) {
            this.dataModel = 0;
        } else if (dataModelVal.equals("FLATTENEDDOCUMENTS")) {
            this.dataModel = 1;
        } else if (dataModelVal.equals("RELATIONAL")) {
            this.dataModel = 2;
        } else {
            throw new JsonException("JSONStreamTableColumnsParser", "Invalid DataModel specified: " + dataModelVal);
        }
        String jsonFmtVal = JsonUtil.valueOrDefault(cxt.getInput("JSONFormat"), "JSON").toUpperCase();
        if (jsonFmtVal.equals("JSON")) {
            this.jsonFormat = 0;
        } else if (jsonFmtVal.equals("JSONROWS")) {
            this.jsonFormat = 1;
        } else if (jsonFmtVal.equals("LDJSON")) {
            this.jsonFormat = 2;
        } else {
            throw new JsonException("JSONStreamTableColumnsParser", "Invalid JSONFormat specified: " + jsonFmtVal);
        }
        // Maps the result-code and error-message paths to their input names. Only the row parser
        // receives this map.
        Hashtable<String, String> reservedElements = new Hashtable<>();
        if (!JsonUtil.isNullOrEmpty(cxt.getInput("resultcodexpath"))) {
            reservedElements.put(cxt.getInput("resultcodexpath"), "resultcodexpath");
        }
        if (!JsonUtil.isNullOrEmpty(cxt.getInput("errormsgxpath"))) {
            reservedElements.put(cxt.getInput("errormsgxpath"), "errormsgxpath");
        }
        // RowScanDepth defaults to 100 rows. Only the first character of pathdelimiter is used.
        this.maxRowScanDepth = JsonUtil.toInt(cxt.getInput("RowScanDepth"), 100);
        this.pathDelimiter = JsonUtil.valueOrDefault(cxt.getInput("pathdelimiter"), ".").charAt(0);
        // Not defaulted, so it may be null. addColumnMetadata checks for null or empty before
        // using it.
        this.parentTableName = cxt.getInput("parenttablename");
        this.keyColumnName = JsonUtil.valueOrDefault(cxt.getInput("keycolumnname"), "_id");
        this.prefixDelimiter = JsonUtil.valueOrDefault(cxt.getInput("columnprefixdelimiter"), ":");
        // Exactly one of textWriter and textListener is configured. addColumnMetadata tests which
        // one is set to decide what to output.
        if (this.jsonFormat == 1) {
            this.textWriter = new JsonStreamRowParser(cxt);
            this.textWriter.setListener(this);
            this.textWriter.setElementMap(reservedElements);
            this.textWriter.setColumnRepeatElement(cxt.getInput("columnspath"));
            this.textWriter.setColumnNamePath(cxt.getInput("columnnamepath"));
            this.textWriter.setRowPath(cxt.getInput("rowspath"));
            this.textWriter.initialize();
        } else {
            this.textListener = new RelationalJsonWriter(cxt);
            this.textListener.setItemHandler(this);
            this.textListener.setPushItems(false);
            this.textListener.setSeparator(this.pathDelimiter);
            ((RelationalJsonWriter) this.textListener).setFormatMode(dataModelVal);
            ((RelationalJsonWriter) this.textListener).setAddIdColumn(JsonUtil.parseBoolean(cxt.getInput("pushkeycolumn"), true));
            ((RelationalJsonWriter) this.textListener).setIdColumnName(this.keyColumnName);
            ((RelationalJsonWriter) this.textListener).setTableMode(JsonUtil.valueOrDefault(cxt.getInput("prefixcolumns"), "NONE"));
            ((RelationalJsonWriter) this.textListener).setSeparator(this.prefixDelimiter);
            ((RelationalJsonWriter) this.textListener).setTableName(this.parentTableName);
            ((RelationalJsonWriter) this.textListener).setTableNameFromPath(JsonUtil.valueOrDefault(cxt.getInput("parenttablepath"), ""));
            ((RelationalJsonWriter) this.textListener).setFlattenArrays(JsonUtil.toInt(cxt.getInput("FlattenArrays"), 0));
            ((RelationalJsonWriter) this.textListener).setFlattenObjects(JsonUtil.parseBoolean(cxt.getInput("FlattenObjects"), true));
            ((RelationalJsonWriter) this.textListener).setIncludeObjects(JsonUtil.valueOrDefault(cxt.getInput("tableidentificationoptions"), ""));
            // LDJSON only switches the input format. Plain JSON keeps the writer's default.
            if (this.jsonFormat == 2) {
                this.textListener.setInputFormat("LDJSON");
            }
            // The raw repeat and sub-repeat paths, in input order, become the writer's collection
            // tables.
            ArrayList<String> repeatPaths = new ArrayList<>();
            for (int i = 0; i < cxt.getInputs().count("repeatelement"); i++) {
                repeatPaths.add(cxt.getInputAt("repeatelement", i));
            }
            for (int i2 = 0; i2 < cxt.getInputs().count("subrepeatelement"); i2++) {
                repeatPaths.add(cxt.getInputAt("subrepeatelement", i2));
            }
            // Holds the encoded repeat paths. It is filled on the first excluded path, so it stays
            // empty when nothing is excluded.
            ArrayList<String> repeatPathsWithHex = new ArrayList<>();
            this.excludedPaths = new ArrayList<>();
            for (int i3 = 0; i3 < cxt.getInputs().count("excludecolumnpaths"); i3++) {
                String colPath = AbstractJsonHandler.encodePath(cxt.getInputAt("excludecolumnpaths", i3));
                String itemPath = colPath;
                if (repeatPathsWithHex.size() == 0) {
                    for (int rp = 0; rp < cxt.getInputs().count("repeatelement"); rp++) {
                        repeatPathsWithHex.add(AbstractJsonHandler.encodePath(cxt.getInputAt("repeatelement", rp)));
                    }
                    for (int rp2 = 0; rp2 < cxt.getInputs().count("subrepeatelement"); rp2++) {
                        repeatPathsWithHex.add(AbstractJsonHandler.encodePath(cxt.getInputAt("subrepeatelement", rp2)));
                    }
                }
                // make the excluded path relative to the first repeat element that contains it
                for (String path : repeatPathsWithHex) {
                    // An excluded path equal to a repeat element becomes null and is dropped. One
                    // under the element keeps only the part after the element and its separator:
                    // for encoded repeat path P and excluded path P/name, this gives name. A path
                    // matching no repeat element is kept whole.
                    if (colPath.startsWith(path)) {
                        if (colPath.length() == path.length()) {
                            itemPath = null;
                        } else {
                            itemPath = colPath.substring(path.length() + 1);
                        }
                        break;
                    }
                }
                if (!JsonUtil.isNullOrEmpty(itemPath)) {
                    String itemPath2 = PathTracker.toColumnPath(itemPath, this.pathDelimiter);
                    // A trailing * gets a delimiter appended before each * becomes %. So a column
                    // path like a.* becomes the pattern a.%., which matches the columns beneath a.
                    if (itemPath2.endsWith("*")) {
                        itemPath2 = itemPath2 + ".";
                    }
                    this.excludedPaths.add(JsonUtil.replace(itemPath2, "*", "%"));
                }
            }
            ((RelationalJsonWriter) this.textListener).setCollectionTables(repeatPaths);
        }
        // Only the first uri value is passed here, and the row callbacks run during this call. An
        // error recorded by a callback is rethrown, so metadata is emitted only after a clean
        // parse.
        execute(cxt, cxt.getInputAt("uri", 0));
        if (this.lastError != null) {
            throw this.lastError;
        }
        addColumnMetadata(cxt);
    }

    @Override
    public void onItem(JsonContext cxt) throws JsonException {
        processRowValues(cxt);
    }

    @Override
    public void onSkip(JsonContext cxt) throws JsonException {
        // A skipped item's column-name attribute is stored under its lower-case form. A column
        // whose key equals that form is later reported with this spelling.
        String alias = cxt.getItem().get(JsonStreamRowParser.DEFAULT_COLUMN_NAME_ATTRIBUTE);
        if (!JsonUtil.isNullOrEmpty(alias)) {
            this.columnAliases.put(alias.toLowerCase(), alias);
        }
    }

    @Override
    public void onExit(JsonContext cxt) throws JsonException {
        processRowValues(cxt);
    }

    private void processRowValues(JsonContext cxt) throws JsonException {
        // Every row is counted. With the default depth of 100, row 101 cancels the parse without
        // being scanned.
        this.rowCount++;
        if (this.maxRowScanDepth > 0 && this.rowCount > this.maxRowScanDepth) {
            cancel();
            return;
        }
        ConfigEntry item = cxt.getItem();
        // The column list is rebuilt on the first row, or when a row has more columns than the
        // list holds. With exclusions, the list holds only the kept columns, so a row containing
        // excluded columns can cause a rebuild.
        if (this.columnNames == null || this.columnNames.length < item.getColumns().size()) {
            if (this.excludedPaths.size() > 0) {
                // On this path, names follow the key enumeration order, and each name keeps its
                // row position in columnIndexes.
                ArrayList<String> nonExcludedColumnNames = new ArrayList<>();
                Enumeration<String> en = JsonUtil.keys(item.getColumns());
                while (en.hasMoreElements()) {
                    String colName = en.nextElement();
                    for (String excludedPath : this.excludedPaths) {
                        // The first matching pattern drops the column. The remaining patterns are
                        // not tried.
                        if (JsonUtil.matchesLike(excludedPath, colName)) {
                            colName = null;
                            break;
                        }
                    }
                    if (colName != null) {
                        nonExcludedColumnNames.add(colName);
                    }
                }
                this.columnNames = new String[nonExcludedColumnNames.size()];
                this.columnIndexes = new Integer[nonExcludedColumnNames.size()];
                for (int i = 0; i < nonExcludedColumnNames.size(); i++) {
                    this.columnNames[i] = this.columnAliases.containsKey(nonExcludedColumnNames.get(i)) ? this.columnAliases.get(nonExcludedColumnNames.get(i)) : nonExcludedColumnNames.get(i);
                    this.columnIndexes[i] = (Integer) item.getColumns().get(nonExcludedColumnNames.get(i));
                }
            } else {
                // Without exclusions, each name is placed at its own row position, so list order
                // follows the row's column order.
                this.columnNames = new String[item.getColumns().size()];
                this.columnIndexes = new Integer[item.getColumns().size()];
                Enumeration<String> en2 = JsonUtil.keys(item.getColumns());
                while (en2.hasMoreElements()) {
                    String colName2 = en2.nextElement();
                    int colIndex = ((Integer) item.getColumns().get(colName2)).intValue();
                    this.columnNames[colIndex] = this.columnAliases.containsKey(colName2) ? this.columnAliases.get(colName2) : colName2;
                    this.columnIndexes[colIndex] = Integer.valueOf(colIndex);
                }
            }
        }
        for (int i2 = 0; i2 < this.columnNames.length; i2++) {
            // More than one value in a column makes it a repeated column and fixes its type as
            // string. Only the first value is then used for detection.
            if (item.getValueCount(this.columnIndexes[i2].intValue()) > 1) {
                if (!this.repeatedColumns.containsKey(this.columnNames[i2])) {
                    this.repeatedColumns.put(this.columnNames[i2], Integer.valueOf(i2));
                }
                this.typeTracker.setType(this.columnNames[i2], "string");
            }
            String value = item.getValue(this.columnIndexes[i2].intValue(), 0);
            // Quotes are stripped only while the column is not yet known to be a string.
            boolean isString = false;
            // a quoted value is a string even if its content looks like a number or boolean
            if (!JsonUtil.isNullOrEmpty(value) && !this.typeTracker.getType(this.columnNames[i2]).equals("string")) {
                int len = value.length();
                if (len > 0 && value.charAt(0) == '\"' && value.charAt(len - 1) == '\"') {
                    value = value.substring(1, len - 1);
                    isString = true;
                }
            }
            // Detection sees the unquoted text. If that text looks numeric or boolean, the column
            // is forced to string anyway: "42" in quotes becomes string, while an unquoted 42
            // stays integer.
            String type = this.typeTracker.detectType(this.columnNames[i2], value);
            if (isString && (type.equals("integer") || type.equals("double") || type.equals("long") || type.equals("boolean"))) {
                this.typeTracker.setType(this.columnNames[i2], "string");
            }
        }
    }

    private void addColumnMetadata(JsonContext cxt) throws JsonException {
        // If no row was ever processed, nothing is pushed.
        if (this.columnNames == null) {
            return;
        }
        // Sorting is on unless sorttablecolumns is false. It reorders names only, and the lookups
        // below are by name.
        if (JsonUtil.parseBoolean(cxt.getInput("sorttablecolumns"), true)) {
            this.columnNames = JsonUtil.sort(this.columnNames);
        }
        boolean useObjectNames = this.textListener != null && ((RelationalJsonWriter) this.textListener).getObjectNames().size() > 0;
        boolean useRenamedColumns = this.textListener != null && ((RelationalJsonWriter) this.textListener).getRenamedColumns().size() > 0;
        for (int i = 0; i < this.columnNames.length; i++) {
            cxt.getItem().clear();
            cxt.getItem().clear();
            String columnName = this.columnNames[i];
            // Spaces are replaced only in the reported name. The lookups below use the unmodified
            // names.
            String colName = JsonUtil.replace(columnName, " ", "_");
            cxt.setOutput("@isschema", "true");
            cxt.setOutput("TableName", cxt.getInput("TableName"));
            cxt.setOutput("Required", "false");
            cxt.setOutput("IsReadOnly", "false");
            cxt.setOutput("Description", "This is a generated column, no description is available.");
            boolean isKey = false;
            if (this.textListener != null) {
                if (useObjectNames) {
                    // The table prefix runs through the last delimiter. With ":", "orders:id"
                    // splits into "orders:" and "id". If the writer maps that prefix to another
                    // name, the stored name is joined with "id". With no delimiter, the prefix is
                    // empty.
                    int idx = colName.lastIndexOf(this.prefixDelimiter) + 1;
                    String tableName = colName.substring(0, idx);
                    if (((RelationalJsonWriter) this.textListener).getObjectNames().containsKey(tableName)) {
                        String restoreName = (String) ((RelationalJsonWriter) this.textListener).getObjectNames().get(tableName);
                        colName = restoreName + colName.substring(idx);
                    }
                }
                cxt.setOutput("other:xPath", toXPath((String) ((RelationalJsonWriter) this.textListener).getColumnPaths().get(this.columnNames[i])));
                // A column is a key if the writer lists it among its column names. A column the
                // writer renamed is also a key, and takes the new name.
                if (((RelationalJsonWriter) this.textListener).getColumnNames().contains(this.columnNames[i])) {
                    cxt.setOutput("IsKey", "true");
                    isKey = true;
                } else if (useRenamedColumns && ((RelationalJsonWriter) this.textListener).getRenamedColumns().containsKey(this.columnNames[i])) {
                    colName = (String) ((RelationalJsonWriter) this.textListener).getRenamedColumns().get(this.columnNames[i]);
                    cxt.setOutput("IsKey", "true");
                    isKey = true;
                } else {
                    cxt.setOutput("IsKey", "false");
                }
                // Relational columns reference a parent key. Without a parent table name, the key
                // column name is cut from the end: "orders_id" with key "_id" gives "orders._id".
                if (((RelationalJsonWriter) this.textListener).getRelationalColumns().contains(this.columnNames[i])) {
                    if (!JsonUtil.isNullOrEmpty(this.parentTableName)) {
                        cxt.setOutput("References", this.parentTableName + "." + this.keyColumnName);
                    } else {
                        cxt.setOutput("References", this.columnNames[i].substring(0, this.columnNames[i].length() - this.keyColumnName.length()) + "." + this.keyColumnName);
                    }
                    isKey = true;
                }
            } else if (this.textWriter != null) {
                // In row-parser mode the path is the column name itself, and IsKey and References
                // are not set.
                cxt.setOutput("other:xPath", this.columnNames[i]);
            }
            // In the column name, both escaped-slash tokens are replaced by the path delimiter. In
            // the path, toXPath restores the real characters instead.
            if (this.textListener != null && ((RelationalJsonWriter) this.textListener).isEscapedSlashes()) {
                if (colName.indexOf("~bs~") >= 0) {
                    colName = JsonUtil.replace(colName, "~bs~", "" + this.pathDelimiter);
                }
                if (colName.indexOf("~fs~") >= 0) {
                    colName = JsonUtil.replace(colName, "~fs~", "" + this.pathDelimiter);
                }
            }
            cxt.setOutput("ColumnName", colName);
            // Key and referencing columns are always reported as strings, whatever type was
            // detected.
            cxt.setOutput("SystemDataType", isKey ? "string" : this.typeTracker.getType(this.columnNames[i]));
            cxt.setOutput("ColumnSize", "" + this.typeTracker.getSize(this.columnNames[i]));
            cxt.pushItem();
        }
    }

    private String normalizePath(String path) throws JsonException {
        return JsonUtil.replace(path, "" + this.pathDelimiter, ".");
    }

    /**
     * The path is rebuilt only when it contains a dot, when the row parser is used, or when
     * slashes were escaped. Otherwise it is returned unchanged. Each '/'-separated part is
     * prefixed with '/'. A part is bracketed if it contains a dot or an escape token: "a/b.c"
     * becomes "/a/[b.c]".
     */
    private String toXPath(String jsonPath) throws JsonException {
        if (jsonPath.indexOf(46) >= 0 || this.textListener == null || ((RelationalJsonWriter) this.textListener).isEscapedSlashes()) {
            StringBuilder xPath = new StringBuilder();
            String[] parts = JsonUtil.split(jsonPath, true, "/");
            for (int i = 0; i < parts.length; i++) {
                xPath.append("/");
                boolean includeBrackets = false;
                if (this.textListener != null && ((RelationalJsonWriter) this.textListener).isEscapedSlashes()) {
                    if (parts[i].indexOf("~bs~") >= 0) {
                        parts[i] = JsonUtil.replace(parts[i], "~bs~", "\\");
                        includeBrackets = true;
                    }
                    if (parts[i].indexOf("~fs~") >= 0) {
                        parts[i] = JsonUtil.replace(parts[i], "~fs~", "/");
                        includeBrackets = true;
                    }
                }
                if (parts[i].indexOf(46) >= 0) {
                    includeBrackets = true;
                }
                if (includeBrackets) {
                    xPath.append("[").append(parts[i]).append("]");
                } else {
                    xPath.append(parts[i]);
                }
            }
            return xPath.toString();
        }
        return jsonPath;
    }
}
