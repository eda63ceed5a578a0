/*
 * Fetches one or more JSON documents and turns them into pushed rows. execute reads its settings
 * from the context, then wires either a JsonStreamRowParser (JSONROWS) as textWriter or a
 * JsonFlattener (JSON, LDJSON) as textListener, with this object as the callback target, and runs
 * the inherited fetch for each uri. Parsed items come back through onItem and onExit, which both
 * go to processResult to check the result code, add rows@next and response headers, and push the
 * item. With pusherrorsinresultset, failures per uri go into two parallel lists; finish runs once
 * after the loop.
 */
package BelraNia;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Gets, puts or posts JSON documents and pushes the rows parsed from them.
 */
public class JsonGetOps extends JsonOperation implements JsonListener, RowHandler, ItemHandler {
    
    JsonContext context;
    boolean pushRowsNext = false;  //flag indicating that rows@next should be pushed
    boolean pushResponseHeaders = false; //flag indicating response headers
    boolean pushErrorsInResultSet = false; //flag indicating whether exceptions should be caught
    /**
     * failedUris and errorMessages are filled together, so entry i of one belongs to entry i of
     * the other.
     */
    ArrayList<String> failedUris = new ArrayList<String>(); //list of failed uris
    ArrayList<String> errorMessages = new ArrayList<String>(); //messages for failed uris
    /**
     * Counts processResult calls over this object's life; execute does not reset it, so the
     * result-code check applies to the first item handled and rows@next keeps counting across URIs
     * and runs.
     */
    int depth = 0;
    
    /**
     * Builds the input and output description as one rsb:info markup string; the jsonformat values
     * use the same three names execute accepts.
     */
    @Override
    public String getInfo() {
        StringBuilder sb = new StringBuilder();
                
        sb.append("<rsb:info desc='Get, put, or post a JSON file using the specified URI.'> " +
                "<ns name=http://www.ns.example/ns?JsonOps/v2/>").append(CONNECTION_INPUT_SCHEMA).append(OAUTH_INPUT_SCHEMA)
                .append("<input name=uri#    desc='The URI of the JSON resource to retrieve and parse.  Can be multiple values which will be read, parsed and merged together.'/>")
                .append("<input name=text    desc='JSON text.'/>")
                .append("<input name=user                       desc='The username used for authentication.' />")
                .append("<input name=password                   desc='The password used for authentication.' />")
                .append("<input name=authscheme                 desc='The authorization method to use. Only relevant if user and password are provided.' values='BASIC,DIGEST,NONE,NTLM,NEGOTIATE' default='NONE' />")
                .append("<input name=kerberostoken              desc='The kerberos token used for authentication.' />")
                .append("<input name=paramname#                 desc='The name for each parameter to pass with the request.'/>")
                .append("<input name=paramvalue#                desc='The value for each parameter to pass with the request.'/>")
                .append("<input name=cookie:*                   desc='Any cookies that should be added to the request.' />")
                .append("<input name=method                     desc='The HTTP method to use.' values='GET, POST, PUT, DELETE, MERGE' default='GET'/>")
                .append("<input name=data                       desc='Data to include in the put or the post. To post a file use a file:// URI.' default='' />")
                .append("<input name=contenttype                desc='The content type of the post. Relevant only if data is specified.' default='' />")
                .append("<input name=repeatelement#             desc='The path to the element that you want to use as a row that is repeated in the document (for example, /json/channel/item).' default='/' />")
                .append("<input name=parenttablepath            desc='The XPath of the parent table.  Used to generate a compound primary key.'/>")
                .append("<input name=datamodel                  desc='The data model to use to identify the available tables.' />")
                .append("<input name=jsonformat                 desc='The format of the JSON document.' values='").append("JSON").append(",").append("JSONROWS").append(",").append("LDJSON").append("' default='").append("JSON").append("' />")
                .append("<input name=columnspath                desc='The repeat element for the columns when using JsonStreamRow parsing.' />") 
                .append("<input name=columnnamepath             desc='The JSON path for the column name when using JsonStreamRow parsing.' />")
                .append("<input name=rowpath                    desc='The repeat element for the rows when using JsonStreamRow parsing.' />")
                .append("<input name=pathdelimiter              desc='The delimiter to use when creating attributes to replace xpath and index chars (/ and [).'/>")
                .append("<input name=getallrepeatelementtags    desc='Specifies whether to retrieve and push all elements in the repeat path.'  default='FALSE' />")
                .append("<input name=elementmappath#            desc='The XPath to the subelement that you want to specify as columns within your chosen row. This can be relative to the item (for example, title) or absolute (for example, /rss/@version).'  default='' />")
                .append("<input name=elementmapname#            desc='The name of the chosen elementmappath. The elementmapname input can be used to give a name to the XPath chosen in elementmappath.'  default='' />")
                .append("<input name=rowcolumnmapname#          desc='Used with row parsing.  The name of the column returned in the response.'  default='' />")
                .append("<input name=rowcolumnmapalias#         desc='Used with row parsing.  The alias to use for the rowcolumnmapname column.'  default='' />")
                .append("<input name=collectionmode             desc='The collection mode to use when pushing attrs with multiple values. values='PUSHEACHENTRY, DELIMITED' default='DELIMITED'/>")
                .append("<input name=valuedelimiter             desc='The field delimiter to use when creating a delimited list. default=','/>")
                .append("<input name=resultcodexpath            desc='The XPath of the result code element in the response.'/>")
                .append("<input name=resultsuccesscode          desc='The success code of the value located at resultcodexpath that is used to verify and identify the request as being successful.'/>")
                .append("<input name=errormsgxpath              desc='The XPath of the error message returned in the response.'/>")
                .append("<input name=parsedata                  desc='Specifies whether to parse the response data.  This is useful when performing a test connection.'  default='TRUE' values='TRUE, FALSE'/>")
                .append("<input name=pushrowsnext               desc='Specifies whether rows@next will be pushed in the output using the push count.' />")
                .append("<input name=pushresponseheader#        desc='The name of the Response header to push to output.' />")
                .append("<input name=pushkeycolumn              desc='Specifies whether to generate and push a key column for each JSON Path.' />")
                .append("<input name=keycolumnname              desc='Species the name to push for the key column.' />")
                .append("<input name=keycolumntabledelimiter    desc='The delimiter to use to separate the table when pushing the parent key column.' />")
                .append("<input name=repeatnameelementmappath#  desc='The JSONPath to push the element name of.  Used primarily with wildcard paths.'  default='' />")
                .append("<input name=repeatnameelementmapname#  desc='The name of the chosen repeatnameelementmappath. The repeatnameelementmapname input can be used to give a name to the XPath chosen in repeatnameelementmappath.'  default='' />")
                .append("<input name=pusherrorsinresultset      desc='When set to true, exceptions from reading/parsing a file will be caught and returned as a row using special Error columns to contain the error details.'  default='false' />")
                .append("<output name='*'                       desc='Objects found.' />").append("</rsb:info>");
        return sb.toString();
    }
    
    @Override
    public void execute(JsonContext context) throws JsonException {
        this.context = context;

        // With parsedata false only the first uri is fetched, before any parser or error setting
        // is read, and the loop, finish() and error collection below are skipped.
        if (!JsonUtil.toBoolean(context.getInput("parsedata"), true)){ 
            execute(context, context.getInputAt("uri", 0));
            return;
        }

        //Common params
        pushErrorsInResultSet = JsonUtil.toBoolean(context.getInput("pusherrorsinresultset"), false);
        // True as soon as one pushresponseheader value is given; processResult then copies each
        // named header onto the item.
        pushResponseHeaders = (context.getInputCount("pushresponseheader") > 0);
        pushRowsNext = JsonUtil.toBoolean(context.getInput("pushrowsnext"), false);
        String rootTablePath = context.getInput("parenttablepath");

        // determine mode for array indexes
        int indexMode = JsonStream.STRUCT_ARRAY;
        // PUSHEACHENTRY, or any flattenarrays value above 0, switches arrays to STRUCT_OBJECT
        // indexing; DELIMITED, a missing value or any other text keeps STRUCT_ARRAY.
        String outputMode = JsonUtil.valueOrDefault(context.getInput("collectionmode"), "DELIMITED").toUpperCase();
        if (outputMode.equals("PUSHEACHENTRY") || JsonUtil.toInt(context.getInput("flattenarrays"), 0) > 0) {
            indexMode = JsonStream.STRUCT_OBJECT;
        }
        
        Hashtable elementMap = new Hashtable();
        // Paths and names pair up by index, so the counts must match: two paths with one name
        // throws before anything is fetched. A repeated path keeps the later name.
        if (context.getInputCount("elementmappath") != context.getInputCount("elementmapname")) { 
            throw new ConnectionException("JSONGetOps", "You must specify an elementmappath for each elementmapname, and vice versa.");
        }

        for (int i = 0; i < context.getInputCount("elementmappath"); i++) {
            elementMap.put(context.getInputAt("elementmappath", i), context.getInputAt("elementmapname", i));
        }

        //add in the error handling elements
        if (!JsonUtil.isNullOrEmpty(context.getInput("resultcodexpath"))){ 
            // These two maps use fixed attribute names so that processResult can find the result
            // code and error message under known keys.
            elementMap.put(context.getInput("resultcodexpath"), "resultcodexpath");
        }

        if (!JsonUtil.isNullOrEmpty(context.getInput("errormsgxpath"))){ 
            elementMap.put(context.getInput("errormsgxpath"), "errormsgxpath");
        }

        //determine input format
        int format = 0; //0 = JSON, 1 = JSONROWS, 2 = LDJSON
        // Read under JSONFormat and upper-cased, so jsonrows also selects row parsing; a missing
        // value means JSON and any other text throws.
        String mode = JsonUtil.valueOrDefault(context.getInput("JSONFormat"), "JSON").toUpperCase();
        if (mode.equals("JSON")) {
            format = 0;
        } else if (mode.equals("JSONROWS")) {
            format = 1;
        } else if (mode.equals("LDJSON")) {
            format = 2;
        } else {
            throw new ConnectionException("JSONStreamTableColumnsParser", "Invalid JSONFormat specified: " + mode);
        }
        
        // Column names are not preset here, so initialize relies on columnspath for the column
        // repeat element and throws when that is empty. This branch does not assign textListener,
        // which the URI loop checks for null.
        if (format == 1) {
            //setup the column stream parser
            this.textWriter = new JsonStreamRowParser(context);
            ((JsonStreamRowParser)textWriter).setListener(this);
            ((JsonStreamRowParser)textWriter).setElementMap(elementMap);
            ((JsonStreamRowParser)textWriter).setColumnRepeatElement(context.getInput("columnspath"));
            ((JsonStreamRowParser)textWriter).setColumnNamePath(context.getInput("columnnamepath"));
            ((JsonStreamRowParser)textWriter).setRowPath(context.getInput("rowspath"));
        
            Hashtable rowColumnMap = new Hashtable();
            // The pairs map column names returned in the data to aliases; recordValue substitutes
            // the alias when a column name matches.
            if (context.getInputCount("rowcolumnmapname") != context.getInputCount("rowcolumnmapalias")) { 
                throw new ConnectionException("JSONGetOps", "You must specify an rowcolumnmapname for each rowcolumnmapalias, and vice versa.");
            }

            for (int i = 0; i < context.getInputCount("rowcolumnmapname"); i++) {
                rowColumnMap.put(context.getInputAt("rowcolumnmapname", i), context.getInputAt("rowcolumnmapalias", i));
            }
            ((JsonStreamRowParser)textWriter).setRowColumnMap(rowColumnMap);
            ((JsonStreamRowParser)textWriter).initialize();
        } else {
            // JSON and LDJSON share the flattener, with this object as its item handler.
            textListener = new JsonFlattener(context);
            ((JsonFlattener)textListener).setItemHandler(this);
        
            ((JsonFlattener) textListener).setIncludeUnmatched(JsonUtil.toBoolean(context.getInput("getallrepeatelementtags"), false));

            ((JsonFlattener) textListener).setIndexLevel(indexMode);
            // FlattenObjects false: an object nested in a row is one column holding its JSON text
            ((JsonFlattener) textListener).setObjectsAsText(!JsonUtil.toBoolean(context.getInput("flattenobjects"), true));
            ((JsonFlattener) textListener).setSeparator(JsonUtil.valueOrDefault(context.getInput("pathdelimiter"), ".").charAt(0));
            ((JsonFlattener) textListener).setNamePrefix(JsonUtil.valueOrDefault(context.getInput("valuedelimiter"), ","));
            ((JsonFlattener) textListener).setMode(JsonUtil.valueOrDefault(context.getInput("datamodel"), ""));
            ((JsonFlattener) textListener).setKeepEmpty(false);
            ((JsonFlattener) textListener).setEnabled(JsonUtil.toBoolean(context.getInput("pushkeycolumn"), true));
            ((JsonFlattener) textListener).setIdColumn(JsonUtil.valueOrDefault(context.getInput("keycolumnname"), ""));
            ((JsonFlattener) textListener).setSeparator(JsonUtil.valueOrDefault(context.getInput("keycolumntabledelimiter"), ":"));
            ((JsonFlattener) textListener).setTableName(JsonUtil.valueOrDefault(context.getInput("parenttablename"), ""));
            ((JsonFlattener) textListener).setRootPath(rootTablePath);

            if (format == 2) { //LDJSON
                this.textListener.setInputFormat("LDJSON");
            }
        
            Hashtable namePathMap = new Hashtable();
            if (context.getInputCount("repeatnameelementmappath") != context.getInputCount("repeatnameelementmapname")) { 
                throw new ConnectionException("JSONGetOps", "You must specify an repeatnameelementmappath for each repeatnameelementmapname, and vice versa.");
            }

            for (int i = 0; i < context.getInputCount("repeatnameelementmappath"); i++) {
                namePathMap.put(context.getInputAt("repeatnameelementmappath", i), context.getInputAt("repeatnameelementmapname", i));
            }
    
            // Row paths are the repeatelement values in order, with parenttablepath appended last
            // when set, e.g. /json/items plus /json gives two paths.
            ArrayList rowPaths = new ArrayList();
            for (int i = 0; i < context.getInputCount("repeatelement"); i++) {
                rowPaths.add(context.getInputAt("repeatelement", i));
            }
            if (!JsonUtil.isNullOrEmpty(rootTablePath)) {
                rowPaths.add(rootTablePath);
            }
        
            //initialize the flattener
            this.textListener.setPathValues(elementMap);
            this.textListener.setNamePaths(namePathMap);
            this.textListener.setPaths(rowPaths);
        }
        
        // Cleared per run, so the getters report only the latest execute.
        failedUris.clear();
        errorMessages.clear();

        int c = context.getInputCount("uri");
        // With several URIs finishOnEnd is turned off for the per-URI fetches, and the finally
        // block below calls finish() once after the last one.
        if (c > 1) {
            this.finishOnEnd = false;
        }

        try {
            for (int i = 0; i < c; i++) {
                try {
                    // Each document starts from a reset flattener state; the JSONROWS branch does
                    // not assign textListener, hence the null check.
                    if (this.textListener != null) {
                        this.textListener.reset();
                    }
                    execute(context, context.getInputAt("uri", i));
                    // Some failures arrive as lastError rather than an exception; when collecting,
                    // they are recorded and cleared so the check after the loop does not throw
                    // them.
                    if (pushErrorsInResultSet){
                        if (lastError != null) {
                            failedUris.add(context.getInputAt("uri", i));
                            errorMessages.add(lastError.getMessage());
                            lastError = null;
                        }
                    }
                } catch (JsonException ex) {
                    // A thrown JsonException is recorded and the loop moves on to the next uri;
                    // without pusherrorsinresultset it is rethrown, and finish() still runs in the
                    // finally block.
                    if (pushErrorsInResultSet){
                        failedUris.add(context.getInputAt("uri", i));
                        errorMessages.add(ex.getMessage());
                        lastError = null;
                    } else { 
                        throw ex;
                    }
                }
            }
        } finally {
            finish();
        }
        
        // A lastError still set here is thrown after all URIs were tried and finish() ran; errors
        // collected in the loop were cleared and do not reach this point.
        if (lastError != null){
            throw lastError;
        }
    }

    @Override
    public void onItem(JsonContext c) throws JsonException {
        processResult(c);
    }

    /**
     * JsonStreamRowParser hands its column-definition items here and they are dropped; the parser
     * clears each item after this call.
     */
    @Override
    public void onSkip(JsonContext c) throws JsonException {
        //do nothing
    }
    
    /**
     * Row items from JsonStreamRowParser arrive here and get the same checks as the flattener's
     * items.
     */
    @Override
    public void onExit(JsonContext c) throws JsonException {
        processResult(c);
    }
    
    /**
     * depth is raised before the check, so depth 1 is the first item handled; on it a
     * resultcodexpath value must equal resultsuccesscode, and without a result code any
     * errormsgxpath value alone fails the request.
     */
    private void processResult(JsonContext c) throws JsonException {
        depth++;
        ConfigEntry p = c.getItem();
        if (depth == 1) {
            if (p.count("resultcodexpath") > 0) {
                // The comparison ignores case. A missing resultsuccesscode is treated as empty,
                // so the check fails with a ConnectionException.
                if (!p.getAt("resultcodexpath", 0).toLowerCase().equals(JsonUtil.valueOrDefault(c.getInput("resultsuccesscode"), "").toLowerCase())){
                    // For example, code OK with resultsuccesscode ok passes, while code 500 throws
                    // with this item's errormsgxpath text as the message.
                    throw new ConnectionException("JSONGetOps", p.getAt("errormsgxpath", 0));
                }
            } else if (p.count("errormsgxpath") > 0) {
                throw new ConnectionException("JSONGetOps", p.getAt("errormsgxpath", 0));
            }
        }
        // rows@next is the running item count, so the third item handled gets 3.
        if (pushRowsNext) {
            p.setValue("rows@next", JsonUtil.intToString(depth));
        }

        if (httpRequest != null && pushResponseHeaders) {
            for (int i=0; i < c.getInputCount("pushresponseheader"); i++) {
                // Header names are lower-cased for both the lookup and the attribute name, so
                // Content-Type is stored as header:content-type; without an HTTP request no
                // headers are added.
                String header = c.getInputAt("pushresponseheader", i).toLowerCase();
                p.setValue("header:" + header, (String)httpRequest.getResponseHeaders().get(header));
            }
        }
        // Pushed last so the rows@next and header values are part of the item.
        c.pushItem();
    }

    /**
     * Returns the list itself, not a copy; the next execute clears it.
     */
    public ArrayList<String> getFailedUris() {
        return failedUris;
    }

    public ArrayList<String> getErrorMessages() {
        return errorMessages;
    }
}
