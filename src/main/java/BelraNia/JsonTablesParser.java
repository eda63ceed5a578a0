/*
 * Finds the repeating table paths in JSON input. execute reads the row scan depth and data model,
 * then wires a JsonStreamTablesReader to call back onItem for each repeat element it reports. It
 * runs the inherited parse on the first uri input and finally emits one output item per collected
 * path. rowCount and tablePaths are shared between execute and onItem: onItem grows them and may
 * abort the parse early, and execute reads the result afterwards.
 */
package BelraNia;

import java.util.ArrayList;
import java.util.Hashtable;

public class JsonTablesParser extends JsonOperation implements RowHandler, ItemHandler {

    /**
     * Maximum number of items onItem examines before aborting; zero or less means no limit.
     */
    int rowScanDepth = 0;
    /**
     * 0 for DOCUMENT, 1 for FLATTENEDDOCUMENTS, 2 for RELATIONAL, as set in execute.
     */
    int dataModel = 0;
    ArrayList<String> tablePaths = new ArrayList<String>();
    int rowCount = 0;

    @Override
    public String getInfo() {
        String schema = "<rsb:info desc='Get, put, or post an XML file using the specified URI.'>"
                + " <ns name=http://ns.example/ns?JsonOps/v2/>"
                + CONNECTION_INPUT_SCHEMA
                + OAUTH_INPUT_SCHEMA
                + "<input name=uri#    desc='The URI of the JSON resource to retrieve and parse.  Can be multiple values which will be read, parsed and merged together.'/>"
                + "<input name=text    desc='JSON text.'/>"
                + "<input name=user                       desc='The username used for authentication.' />"
                + "<input name=password                   desc='The password used for authentication.' />"
                + "<input name=authscheme                 desc='The authorization method to use. Only relevant if user and password are provided.' values='BASIC,DIGEST,NONE,NTLM,NEGOTIATE' default='NONE' />"
                + "<input name=kerberostoken              desc='The kerberos token used for authentication.' />"
                + "<input name=paramname#                 desc='The name for each parameter to pass with the request.'/>"
                + "<input name=paramvalue#                desc='The value for each parameter to pass with the request.'/>"
                + "<input name=cookie:*                   desc='Any cookies that should be added to the request.' />"
                + "<input name=method                     desc='The HTTP method to use.' values='GET, POST, PUT, DELETE, MERGE' default='GET'/>"
                + "<input name=data                       desc='Data to include in the put or the post. To post a file use a file:// URI.' default='' />"
                + "<input name=contenttype                desc='The content type of the post. Relevant only if data is specified.' default='' />"
                + "<input name=resultcodexpath            desc='The XPath of the result code element in the response.'/>"
                + "<input name=resultsuccesscode          desc='The success code of the value located at resultcodexpath that is used to verify and identify the request as being successful.'/>"
                + "<input name=errormsgxpath              desc='The XPath of the error message returned in the response.'/>"
                + "<input name=datamodel                  desc='The data model to use to identify the available tables.' values='"
                + "DOCUMENT"           + "," +
                  "FLATTENEDDOCUMENTS" + "," +
                  "RELATIONAL"         + "' />"
                + "<input name=tableidentificationoptions desc='Configuration options used to identify tables.' />"
                + "<input name=rowscandepth               desc='The number of rows to scan when determining columns for the table.' />"
                + "<output name='repeatelement'           desc='The repeat path found in the document.' />"
                + "</rsb:info>";

        return schema;
    }

    @Override
    public void execute(JsonContext c) throws JsonException {

        // A missing RowScanDepth input gives the default of 100.
        rowScanDepth = JsonUtil.toInt(c.getInput("RowScanDepth"), 100);

        // The name is uppercased before matching, so "relational" selects model 2; a missing input
        // means DOCUMENT.
        String dataModelName = JsonUtil.valueOrDefault(c.getInput("DataModel"), "DOCUMENT").toUpperCase();

        if      (dataModelName.equals("DOCUMENT"))            { dataModel = 0; }
        else if (dataModelName.equals("FLATTENEDDOCUMENTS"))  { dataModel = 1; }
        else if (dataModelName.equals("RELATIONAL"))          { dataModel = 2; }
        else {
            throw new JsonException("JSONStreamTablesParser", "Invalid DataModel specified: " + dataModelName);
        }

        textListener = new JsonStreamTablesReader(c);
        // Registering this object as item handler is what routes each reported row to onItem.
        textListener.setItemHandler(this);

        ((JsonStreamTablesReader) textListener).setTableIdentificationOptions(JsonUtil.valueOrDefault(c.getInput("tableidentificationoptions"), ""));

        textListener.setInputFormat(JsonUtil.valueOrDefault(c.getInput("jsonformat"), "JSON"));

        Hashtable<String, String> ret = new Hashtable<String, String>();

        if (JsonUtil.isNullOrEmpty(c.getInput("resultcodexpath")) == false) {
            ret.put(c.getInput("resultcodexpath"), "resultcodexpath");
        }
        if (JsonUtil.isNullOrEmpty(c.getInput("errormsgxpath")) == false) {
            ret.put(c.getInput("errormsgxpath"), "errormsgxpath");
        }

        // An empty start path begins discovery at the document root.
        textListener.startFromPath("");

        execute(c, c.getInputAt("uri", 0));
        // An error recorded during parsing is thrown here, before any output item is pushed.
        if (lastError != null)
            throw lastError;

        // If no table was found, the root path "/json" is reported as the only table.
        if (tablePaths.size() == 0) {
            tablePaths.add("/json");
        }

        // emit one item per identified table path
        for (int i = 0; i < tablePaths.size(); i++) {
            // Each item is cleared before repeatelement is set, then pushed; this repeats once per
            // path in discovery order.
            ConfigEntry cp = c.getItem();
            cp.clear();
            cp.setValue("repeatelement", tablePaths.get(i));
            c.pushItem();
        }
    }

    @Override
    public void onItem(JsonContext c) throws JsonException {

        // Every callback counts, whether or not its path is new.
        rowCount++;

        // With a depth of 100, the 101st item aborts the parse. Paths seen so far are kept, and
        // execute still emits them.
        if (rowScanDepth > 0 && rowCount > rowScanDepth) {
            abort();
            return;
        }

        // Skips paths already collected, so each path is listed once.
        if (tablePaths.contains(c.getItem().get("repeatelement")) == false) {

            // in the document model, paths nested under a known table are not separate tables
            if (dataModel == 0) {

                if (tablePaths.size() != 0) {
                    boolean add = true;
                    // Prefix test on whole path segments. For example, "/json/a/b" is not added when
                    // "/json/a" is already a table.
                    for (String s : tablePaths.toArray(new String[0])) {
                        if (c.getItem().get("repeatelement").startsWith(s + "/")) {
                            add = false;
                            break;
                        }
                    }
                    if (add) {
                        tablePaths.add(c.getItem().get("repeatelement"));
                    }
                } else {
                    tablePaths.add(c.getItem().get("repeatelement"));
                }

            } else {
                // The flattened and relational models keep nested paths as tables of their own.
                tablePaths.add(c.getItem().get("repeatelement"));
            }

            // Past 100000 paths, the parse is aborted and an exception is thrown instead of
            // emitting results.
            if (tablePaths.size() > 100000) {
                abort();
                throw new JsonException("JsonTables", "Too many tables have been identified.  Please ensure your path and DataModel are set correctly based on the file structure.");
            }
        }
    }
}
