/*
 * Runs an HTTP request for a JSON resource and turns the response into output rows. execute reads
 * the component inputs, checks that the paired path and name inputs match up, and configures a
 * fresh JsonRowWriter with them. It then calls executeRequest, rethrows any recorded error, and
 * checks the optional result-code and error-message elements. The writer is given this object as
 * its row handler, and pushRows is the RowHandler callback. pushRows copies each row into a
 * context item named "*", adds an optional running row counter and optional response headers, and
 * pushes it.
 */
package BelraNia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class JsonGetOps2 extends JsonOpsComponent implements RowBatchHandler, RowHandler {

  /**
   * Kept from execute so that pushRows, which gets only the rows, can reach the inputs and push
   * items.
   */
  JsonContext context;

  /**
   * Set from pushrowsnext in execute; when true, each pushed row carries a rows@next value.
   */
  boolean rowsNext = false;
  /**
   * True when at least one pushresponseheader input is given, so pushRows can skip the header loop
   * otherwise.
   */
  boolean pushResponseHeaders = false;
  /**
   * Running 1-based count of rows handled by pushRows. It is not reset in execute, so it keeps
   * counting across batches.
   */
  int rowCount = 0;

  /**
   * Describes the accepted inputs with their defaults and allowed values, plus a wildcard output.
   * execute reads the inputs by the lowercase names shown here.
   */
  @Override
  public String getInfo(){
    return
      	"<rsb:info desc='Get, put, or post a JSON file using the specified URI.'> " +
      	"<ns name=http://www.ops-schema.example/ns?JsonOps/v2/>" +

      	      	PROXY_INPUT_DEFS +
      	      	OAUTH_INPUT_DEFS +

      "<input name=uri     desc='The URI of the JSON resource to retrieve and parse.'/>" +
        "<input name=text    desc='JSON text.'/>" +

        "<input name=user                       desc='The username used for authentication.' />" +
        "<input name=password                   desc='The password used for authentication.' />" +
        "<input name=authscheme                 desc='The authorization method to use. Only relevant if user and password are provided.' values='BASIC,DIGEST,NONE,NTLM,NEGOTIATE' default='BASIC' />" +
        "<input name=kerberostoken              desc='The kerberos token used for authentication.' />" +
        "<input name=paramname#                 desc='The name for each parameter to pass with the request.'/>" +
        "<input name=paramvalue#                desc='The value for each parameter to pass with the request.'/>" +
        "<input name=cookie:*                   desc='Any cookies that should be added to the request.' />" +
        "<input name=method                     desc='The HTTP method to use.' values='GET, POST, PUT, DELETE, MERGE' default='GET'/>" +
        "<input name=data                       desc='Data to include in the put or the post. To post a file use a file:// URI.' default='' />" +
        "<input name=contenttype                desc='The content type of the post. Relevant only if data is specified.' default='' />" +

        "<input name=repeatelement#             desc='The path to the element that you want to use as a row that is repeated in the document (for example, /json/channel/item).' default='/' />" +
      	"<input name=subrepeatelement#          desc='The XPath of the sub-repeat element.'/>" +

        "<input name=indexparentnodes           desc='Multiple occurrences of the same element will be indexed if this is set to true.  If set to false, multiple occurrences will be combined into an array.' default='TRUE' values='TRUE, FALSE'/>" +
        "<input name=getallrepeatelementtags    desc='Whether to get all elements under repeatelement regardless of whether or not they are specified in the elementmap or elementarraymap.' default='TRUE' values='TRUE, FALSE'/>" +
        "<input name=pathdelimiter              desc='The delimiter to use when creating attributes to replace xpath and index chars (/ and [).'/>" +

        "<input name=elementmappath#            desc='The XPath to the subelement that you want to specify as columns within your chosen row. This can be relative to the item (for example, title) or absolute (for example, /rss/@version).'  default='' />" +
        "<input name=elementmapname#            desc='The name of the chosen elementmappath. The elementmapname input can be used to give a name to the XPath chosen in elementmappath.'  default='' />" +

        "<input name=elementarraymappath#       desc='The XPath to the element that you want to specify as an array.'/>" +
        "<input name=elementarraymapname#       desc='The name of the chosen elementarraymappath.  The elementarraymapname input can be used to give a name to the XPath chosen in elementarraymappath.'/>" +

      	"<input name=aggregateformat            desc='The format to use with aggregate values.' values='json, xml' default='json'/>" +
      	"<input name=aggregatepath#             desc='The XPath to the element that you want to return as an aggregate.'/>" +
      	"<input name=aggregatename#             desc='The name of the chosen aggregate.  The aggregatename input can be used to give a name to the aggregate XPath chosen in aggregatexpath.'/>" +

      "<input name=delimitedpath#             desc='The XPath to the element that you want to return as a delimited list.'/>" +
      	"<input name=delimitedname#             desc='The name of the chosen delimited list.  The delimitedname input can be used to give a name to the delimited list XPath chosen in delimitedxpath.'/>" +
      	"<input name=fielddelimiter             desc='The field delimiter to use when creating a delimited list. default=','/>" +

      	"<input name=primitivecollectionmode    desc='The collection mode for primitive types.' values='pusheachentry, pushasdelimited, pushwithindex' default='pusheachentry'/>" +

        "<input name=maxarraydepth              desc='Specifies the maximum depth within an array to push.' />" +

        "<input name=pushprefix                 desc='The prefix to be prepended to each item attr that is pushed.'  default=''/>" +

      	"<input name=resultcodexpath            desc='The XPath of the result code element in the response.'/>" +
      	"<input name=resultsuccesscode          desc='The success code of the value located at resultcodexpath that is used to verify and identify the request as being successful.'/>" +
      	"<input name=errormsgxpath              desc='The XPath of the error message returned in the response.'/>" +

      "<input name=usevectoritems             desc='Specifies whether to use vector items instead of hash items.'  default='FALSE' values='TRUE, FALSE'/>" +
      	"<input name=trimstartingparentindexes  desc='Specifies whether to trim starting parent indexes.  Only valid when indexparentnodes is TRUE.  Specifically value when working with multi-dimensional arrays that are the repeat element.'  default='FALSE' values='TRUE, FALSE'/>" +
      	"<input name=pushemptyarrayobjects      desc='Specifies whether to push empty objects within multi-dimensional arrays.'  default='FALSE' values='TRUE, FALSE'/>" +
      	"<input name=pushmissingarrayelements   desc='Specifies whether to push a null value for elements that do not exist in one object of an array but exist in others.'  default='FALSE' values='TRUE, FALSE'/>" +
      	"<input name=includezeroindexes         desc='Specifies whether to keep zero indexes, instead of stripping them out.'  default='FALSE' values='TRUE, FALSE'/>" +
      	"<input name=flattenrepeatelementdepth  desc='Specifies the depth within the repeat element that the underlying elements will be flattened. Any depths greater will return the object or array.' />" +
      	"<input name=pushrepeatelementorder     desc='Specifies whether to push the repeat element order.'  default='FALSE' values='TRUE, FALSE'/>" +
      	"<input name=pushrowifmissingsubrepeat  desc='Specifies whether to push the row is missing the subrepeat.'  default='TRUE' values='TRUE, FALSE'/>" +

      	"<input name=parsedata                  desc='Specifies whether to parse the response data.  This is useful when performing a test connection.'  default='TRUE' values='TRUE, FALSE'/>" +

      	"<input name=pagesize                   desc='Specifies the number of items to queue before pushing.' />" +

          "<input name=pushrowsnext               desc='Specifies whether rows@next will be pushed in the output using the push count.' />" +

      "<input name=pushRepeatElementName      desc='Specifies whether to push the repeatElementName attribute containing the name of the repeat element object name.' />" +
      "<input name=pushRepeatElementAttrName  desc='The element name to use when pushRepeatElementName = true;' default='json:repeatElementName' />" +


      "<input name=pushresponseheader#        desc='The name of the Response header to push to output.' />" +

      "<output name='*'                     desc='Objects found.' />" +

        "</rsb:info>";
  }


  @Override
  public void execute(JsonContext context) throws JsonException {
    this.context = context;
    // When parsedata is false, only the request is sent. No writer is configured, no rows are
    // pushed and no result code is checked.
    if (!(JsonUtil.toBoolean(context.getInput("parsedata"), true))) {
      executeRequest(context);
      return;
    }

    pushResponseHeaders = (context.getInputCount("pushresponseheader")) > 0;

    rowsNext = JsonUtil.toBoolean(context.getInput("pushrowsnext"), false);



    // A new writer is built on each execute call, so settings from an earlier run do not carry
    // over.
    writer = new JsonRowWriter(context);
    writer.setRowHandler(this);

    // Without a pagesize input, the writer queues up to 1000 items before pushing.
    writer.setPageSize(JsonUtil.toInt(context.getInput("pagesize"),1000));

    writer.setUseVectorItems(JsonUtil.toBoolean(context.getInput("usevectoritems"), false));
    writer.setPushPrefix(JsonUtil.valueOrDefault(context.getInput("pushprefix"), ""));
    writer.setPushRepeatElementOrder(JsonUtil.toBoolean(context.getInput("pushrepeatelementorder"), false));
    // Only the first character of pathdelimiter is used, with "_" when the input is absent.
    writer.setPathDelimiter(JsonUtil.valueOrDefault(context.getInput("pathdelimiter"), "_").charAt(0));

    writer.setPushRepeatElementName(JsonUtil.toBoolean(context.getInput("pushrepeatelementname"), false), JsonUtil.valueOrDefault(context.getInput("pushrepeatelementattrname"), "json:repeatElementName"));

    writer.setPushRowIfMissingSubRepeat(JsonUtil.toBoolean(context.getInput("pushrowifmissingsubrepeat"), true));

    // elementMapPath
    Hashtable elementMap = new Hashtable();
    // The i-th elementmappath is paired with the i-th elementmapname, so both lists must be the
    // same length. If the same path appears twice, the later Hashtable.put overwrites the earlier
    // name.
    if (context.getInputCount("elementmappath") != context.getInputCount("elementmapname")) {
      throw new JsonException("JSONGetOps",
        "You must specify an elementmappath for each elementmapname, and vice versa.");
    }
    for (int i = 0; i < context.getInputs().count("elementmappath"); i++) {
      elementMap.put(context.getInputAt("elementmappath", i),
                     context.getInputAt("elementmapname", i));
    }

    // elementArrayMapPath
    Hashtable arrayMap = new Hashtable();
    // Same pairing rule as the element map. Here the pairs go to the writer as array mappings.
    if (context.getInputCount("elementarraymappath") !=
        context.getInputCount("elementarraymapname")) {
      throw new JsonException("JSONGetOps",
        "You must specify an elementarraymappath for each elementarraymapname, and vice versa.");
    }
    for (int i = 0; i < context.getInputCount("elementarraymappath"); i++) {
      arrayMap.put(context.getInputAt("elementarraymappath", i),
                   context.getInputAt("elementarraymapname", i));
    }
    writer.setElementArrayMap(arrayMap);
    // Without the input, the flatten depth is -1. maxarraydepth below uses the same fallback.
    writer.setFlattenRepeatElementDepth(JsonUtil.toInt(context.getInput("flattenrepeatelementdepth"), -1));

    // aggregatePath
    Hashtable aggregateMap = new Hashtable();
    // Aggregate paths are paired by position with their names, like the other maps. Their output
    // format falls back to the writer's default.
    if (context.getInputCount("aggregatepath") != context.getInputCount("aggregatename")) {
      throw new JsonException("JSONGetOps",
        "You must specify an aggregatepath for each aggregatename, and vice versa.");
    }
    for (int i = 0; i < context.getInputCount("aggregatepath"); i++) {
      aggregateMap.put(context.getInputAt("aggregatepath", i),
                   context.getInputAt("aggregatename", i));
    }
    writer.setAggregateMap(aggregateMap);
    writer.setAggregateFormat(JsonUtil.valueOrDefault(context.getInput("aggregateformat"), JsonRowWriter.DEFAULT_AGGREGATE_FORMAT));

    // delimitedPath
    Hashtable delimitedMap = new Hashtable();
    // Delimited paths are paired by position with their names. The field delimiter defaults to a
    // comma.
    if (context.getInputCount("delimitedpath") != context.getInputCount("delimitedname")) {
      throw new JsonException("JSONGetOps",
        "You must specify an delimitedpath for each delimitedname, and vice versa.");
    }
    for (int i = 0; i < context.getInputCount("delimitedpath"); i++) {
      delimitedMap.put(context.getInputAt("delimitedpath", i),
                   context.getInputAt("delimitedname", i));
    }
    writer.setDelimitedMap(delimitedMap);
    writer.setFieldDelimiter(JsonUtil.valueOrDefault(context.getInput("fielddelimiter"), ","));

    writer.setMaxArrayDepth(JsonUtil.toInt(context.getInput("maxarraydepth"), -1));
    writer.setIncludeZeroIndexes(JsonUtil.toBoolean(context.getInput("includezeroindexes"), false));

    // error checking elements
    if (! JsonUtil.isNullOrEmpty(context.getInput("resultcodexpath")))
      elementMap.put(context.getInput("resultcodexpath"), "resultcodexpath");
    if (! JsonUtil.isNullOrEmpty(context.getInput("errormsgxpath")))
      elementMap.put(context.getInput("errormsgxpath"), "errormsgxpath");

    // repeat elements
    ArrayList repeatPaths = new ArrayList();
    // Repeat paths are kept in input order.
    for (int i=0; i< context.getInputs().count("repeatelement"); i++) {
        repeatPaths.add(context.getInputAt("repeatelement", i));
    }

  // sub repeat elements
    ArrayList subRepeatPaths = new ArrayList();
    for (int i=0; i< context.getInputs().count("subrepeatelement"); i++) {
        subRepeatPaths.add(context.getInputAt("subrepeatelement", i));
    }

    writer.setSubRepeatElements(subRepeatPaths);

    writer.setIndexParentNodes(JsonUtil.toBoolean(context.getInput("indexparentnodes"), true));
    writer.setTrimStartingParentIndexes(JsonUtil.toBoolean(context.getInput("trimstartingparentindexes"), false));
    writer.setPushEmptyArrayObjects(JsonUtil.toBoolean(context.getInput("pushemptyarrayobjects"), false));
    writer.setPushMissingArrayElements(JsonUtil.toBoolean(context.getInput("pushmissingarrayelements"), false));

    // The mode is set only when the input is given, so otherwise the writer's own default stays in
    // effect.
    if (!JsonUtil.isNullOrEmpty(context.getInput("primitivecollectionmode"))) {
      writer.setPrimitiveCollectionMode(context.getInput("primitivecollectionmode"));
    }

    // pass the element map and repeat elements to the writer
    writer.configureSchema(elementMap, repeatPaths, JsonUtil.toBoolean(context.getInput("getallrepeatelementtags"), true));

    // executeRequest runs the request and the parse. Any error recorded in lastError is rethrown
    // before the result check runs.
    executeRequest(context);

    if (lastError != null)
      throw lastError;

    // check to see if error checking elements were found
    Hashtable result = writer.getResultElements();
    if (result.containsKey("resultcodexpath")) {
      // make sure that responseCode was the success code
      String responseCode = (String)((Vector)result.get("resultcodexpath")).get(0);
      String successcode = context.getInput("resultsuccesscode");
      if (!responseCode.toLowerCase().equals(JsonUtil.valueOrDefault(successcode, "").toLowerCase()))
        throw new JsonException("JSONGetOps", result.containsKey("errormsgxpath") ? (String)((Vector)result.get("errormsgxpath")).get(0) : "Unexpected result code: " + responseCode);
    }
    else if (result.containsKey("errormsgxpath"))
      throw new JsonException("JSONGetOps", (String)((Vector)result.get("errormsgxpath")).get(0));

  }

  /**
   * Nothing needs preparing; all configuration happens in execute.
   */
  @Override
  public void prepare(JsonContext context) throws JsonException {
  }

  @Override
  public void pushRows(ArrayList<ConfigEntry> rows) throws JsonException {
    for (ConfigEntry row : rows) {
      this.rowCount++;
      if (rowsNext) {
        // rows@next is set on the incoming row before it is copied, so the count appears in the
        // pushed item. With batches of 3 and then 2 rows, the values are 1, 2, 3, 4, 5.
        row.setValue("rows@next", JsonUtil.intToString(this.rowCount));
      }
      ConfigEntry entry = this.context.getItem();
      // Replace mode is the opposite of usevectoritems, which is read again for every row.
      entry.setReplace(!JsonUtil.toBoolean(this.context.getInput("usevectoritems"), false));

      entry.setName("*");
      entry.copyFrom(row);

        // Headers are added only when a request object exists and headers were requested.
        if (this.request != null && this.pushResponseHeaders) {
          for (int i = 0; i < this.context.getInputCount("pushresponseheader"); i++) {
            // The header name is lowercased both for the lookup and for the output name. An input
            // of Content-Type gives the value header:content-type.
            String pushHeader = this.context.getInputAt("pushresponseheader", i).toLowerCase();
            entry.addValue("header:" + pushHeader, (String)this.request.getResponseHeaders().get(pushHeader));
          }
        }

      // pushItem comes last, after the copy and the headers have filled the item.
      this.context.pushItem();
    }
  }
}
