/*
 * Runs a JSON get request, either fresh or as the continuation of a paged iterator stored under an
 * id derived from the context and settings. execute calls initialize, then picks the legacy or
 * current path from BackwardsCompatibilityMode. Both paths first check the shared iterators map
 * for that id, then fetch the next page or close and remove a finished iterator. Otherwise they
 * normalize settings and take one of three routes: a request without a query goes to a get
 * operation, an EXECUTE statement gathers output columns from a table's .rsb script, and any other
 * statement resolves the table's JSON paths; the last two open an iterator with this object as row
 * handler.
 */
package BelraNia;

import java.util.ArrayList;
import java.util.Vector;

public class JsonGetOp extends JsonProviderCore implements StatementVisitor, RowHandler {
	/**
	 * Wraps the table metadata looked up for the statement's table; each execute path rebuilds it
	 * before opening its iterator.
	 */
	private ContinuationToken tableData;
	/**
	 * Output columns read from a table's .rsb script for EXECUTE statements, in script order,
	 * handed to the schema or row iterator opener.
	 */
	ConnectionProperties[] infoColumns;
	
	@Override
	public String getInfo() {
		StringBuffer str = new StringBuffer();
		str.append("<rsb:info desc='Get, put, or post a JSON file using the specified URI.'>"); //$NON-NLS-1$ 
		str.append(" <ns name=http://www.vendor.example/ns?JsonOps/v2/>");
		str.append(JsonOperation.CONNECTION_INPUT_SCHEMA);
		str.append(JsonOperation.OAUTH_INPUT_SCHEMA);
		str.append("<input name=uri     desc='The URI of the JSON resource to retrieve and parse.'/>"); //$NON-NLS-1$ 
		str.append("<input name=text    desc='JSON text.'/>"); //$NON-NLS-1$

		str.append("<input name=user                       desc='The username used for authentication.' />"); //$NON-NLS-1$
		str.append("<input name=password                   desc='The password used for authentication.' />"); //$NON-NLS-1$
		str.append("<input name=authscheme                 desc='The authorization method to use. Only relevant if user and password are provided.' values='BASIC,DIGEST,NONE,NTLM,NEGOTIATE' default='NONE' />");
		str.append("<input name=kerberostoken              desc='The kerberos token used for authentication.' />");
		str.append("<input name=paramname#                 desc='The name for each parameter to pass with the request.'/>"); //$NON-NLS-1$
		str.append("<input name=paramvalue#                desc='The value for each parameter to pass with the request.'/>"); //$NON-NLS-1$
		str.append("<input name=cookie:*                   desc='Any cookies that should be added to the request.' />");
		str.append("<input name=method                     desc='The HTTP method to use.' values='GET, POST, PUT, DELETE, MERGE, UPLOAD' default='GET'/>");
		str.append("<input name=data                       desc='Data to include in the put or the post. To post a file use a file:// URI.' default='' />");
		str.append("<input name=contenttype                desc='The content type of the post. Relevant only if data is specified.' default='' />");
		str.append("<input name=repeatelement#             desc='The path to the element that you want to use as a row that is repeated in the document (for example, /json/channel/item).' default='/' />");
		str.append("<input name=subrepeatelement#          desc='The XPath of the sub-repeat element.'/>"); //$NON-NLS-1$ 
		str.append("<input name=indexxpathnodes            desc='Multiple occurrences of the same element will be indexed if this is set to true.  If set to false, multiple occurrences will be combined into an array.' default='TRUE' values='TRUE, FALSE'/>");
		str.append("<input name=aggregateformat            desc='The format to use with aggregate values.' values='json, xml' default='json'/>");
		str.append("<input name=fielddelimiter             desc='The field delimiter to use when creating a delimited list. default=','/>"); //$NON-NLS-1$
		str.append("<input name=resultcodexpath            desc='The XPath of the result code element in the response.  The value located at the specified XPath will be compared to the specifeid resultsuccesscode.  If there is not a match, an exception will be thrown.'/>"); //$NON-NLS-1$
		str.append("<input name=resultsuccesscode          desc='The success code of the value located at resultcodexpath that is used to verify and identify the request as being successful.'/>"); //$NON-NLS-1$
		str.append("<input name=errormsgxpath              desc='The XPath of the error message returned in the response. If specified and the resultcodexpath value does not match resultsuccesscode, the message located at this XPath will be contained within the exception thrown.'/>"); //$NON-NLS-1$
		str.append("<output name='*'                       desc='Objects found.' />"); //$NON-NLS-1$ 
		str.append("</rsb:info>"); //$NON-NLS-1$ 
		return str.toString();
	}  
	 
	@Override
	public void execute(JsonContext context)  throws JsonException {
		initialize(context);
		if (JsonUtil.toBoolean(settings.get("BackwardsCompatibilityMode"), false)) {
			executeLegacy(context);
		} else {
			executeCurrent(context);
		}
	}  
	
	public void executeLegacy(JsonContext context)  throws JsonException {
		// The id is written back into settings under iteratorid, so code invoked later sees the
		// same id that keys the iterators map.
		String iteratorId = PropertyParser.getIteratorId(context, settings);
		settings.set("iteratorid", iteratorId); //$NON-NLS-1$
		// With paging enabled the stored-iterator check below is bypassed, a new request is always
		// set up, and pushrowsnext is turned off.
		deferred = JsonUtil.toBoolean(settings.get("enablepaging"), false);
		iterator = (iterators).get(iteratorId);
		
		// A stored iterator with paging off means this call continues an earlier one. A page is
		// fetched while rows remain; otherwise the iterator is closed and its entry removed, so
		// the next call with this id starts over.
		if ((iterator != null) && (deferred == false) ) {
			if (iterator.hasMore()) {
				fetchPage(settings);	
			} else {
				iterator.close();
				(iterators).remove(iteratorId);
			} 
		} else {
			settings.set("usevectoritems", "TRUE"); //$NON-NLS-1$ //$NON-NLS-2$
			// An explicit getallrepeatelementtags value is kept; only a missing one becomes FALSE.
			settings.set("getallrepeatelementtags", JsonUtil.valueOrDefault(settings.get("getallrepeatelementtags"), "FALSE"));
			
			if (deferred == true) {
				settings.set("pushrowsnext", "FALSE"); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				settings.set("pushrowsnext", "TRUE"); //$NON-NLS-1$ //$NON-NLS-2$
			}
					
			// indexparentnodes mirrors indexxpathnodes, which counts as false when absent.
			if (JsonUtil.toBoolean(settings.get("indexxpathnodes"), false) == true) {
				settings.set("indexparentnodes", "TRUE");
			} else {
				settings.set("indexparentnodes", "FALSE");
			}
			
			if (settings.count("repeatelement") > 0) {
				ArrayList repeatElems = new ArrayList();
				String repElemToAdd;
				int l = settings.count("repeatelement");
				boolean hasSemis = false;
				for (int i = 0; i < l; i++) {
					// Only a semicolon after the first character triggers a split, so an entry
					// starting with ';' stays whole. For entries "/a;/b" and "/c" the list becomes
					// /a, /b, /c.
					if (JsonUtil.valueOrDefault(settings.getAt("repeatelement", i), "").indexOf(';') > 0) {
						// This splits repeatelement entry i.
						String[] elems = JsonUtil.split(settings.getAt("repeatelement", i), true, ";");
						for (int j = 0; j < elems.length; j++) {
							repeatElems.add(elems[j]);
						}
						hasSemis = true;
					} else { 
						repElemToAdd = (String) settings.getAt("repeatelement", i);
						repeatElems.add(repElemToAdd);	
					}
				}
				// The setting is rewritten only when some entry was split, so an unsplit list
				// stays as given. Clearing first ensures no old entry survives beyond the new
				// count.
				if (hasSemis) {
					settings.clear("repeatelement");
					for (int i = 0; i< repeatElems.size(); i++) {
						settings.setAt("repeatelement", (String)repeatElems.get(i), i);
					}
				}
				repeatElems.clear();
			} else if (!JsonUtil.isNullOrEmpty(settings.get("jsonpath"))) {
				String[] jsonPaths = JsonUtil.split(settings.get("jsonpath"), true, ";");
			    int idx = 0;
				for (String elem : jsonPaths) {
			      settings.setAt("repeatelement", elem, idx);
			      idx++;
			    }
			}
			 
			if (query == null) {
				// With no query, the whole request is delegated to JsonGetOps2, and this object
				// receives its rows.
				this.context.invoke(new JsonGetOps2(), settings, this);
			} else if ((QueryType.of(query) == QueryType.EXECUTE)) {
				
				// The script's table comes from the EXEC clause when that names a table, otherwise
				// from the target's name, or from the raw SQL text when there is no target.
				String cmdTblName = "";
				if (query.getExec() != null && query.getExec().getTable() != null) {
					cmdTblName = query.getExec().getTable().getName();
				} else {
					cmdTblName = query.getTarget() == null ? query.getSql() : query.getTarget().getName();
				}
				
				String infoTable = cmdTblName + ".rsb";
				if (JsonUtil.isNullOrEmpty(infoTable)) {
					throw new JsonException("JSONProviderError", "Failed to get columns for table.");
				}	
				settings.set("@info", ""); //$NON-NLS-1$ //$NON-NLS-2$
				ConnectionProperties[] cis = this.context.runScript(infoTable, settings, (ConnectionProperties) null);
				Vector infoFields = new Vector();
				// Only entries whose info:type equals output exactly, case included, become
				// columns; the array below is sized to their count.
				for (ConnectionProperties ci : cis) {
					if ((ci.get("info:type") != null) && (ci.get("info:type").equals("output"))) {
						infoFields.add(ci);
					}
				}
				infoColumns = new ConnectionProperties[infoFields.size()];
				
				for (int i = 0; i < infoFields.size(); i++) {
					infoColumns[i] = (ConnectionProperties) infoFields.get(i);
				}  
				openSchemaIterator(this.context, infoColumns, settings, this);
			} else {
				TableReference table = query.getStatement().getTable();
				
				String uri = settings.get("uri");
				// A resolvable uri is replaced by the one looked up for the table name, and kept
				// when that lookup is empty.
				if (DataSourceResolver.isResolvable(uri))
				{
					String infoTable = table.getName();
					String redirectedURI = DataSourceResolver.getUri(this.context, infoTable);
					if (!JsonUtil.isNullOrEmpty(redirectedURI)) {
						settings.set("uri", redirectedURI);
					}
				}
				
				TableInfo[] tables = PropertyParser.getTables(connection, table.getCatalog(), table.getSchema(), table.getName());
				tableData = new ContinuationToken(tables);
				settings.set("query:table", table.getName());
				openSchemaIterator(this.context, tableData, settings, this);

				// Data-modifying statements remove any iterator stored under this id right after
				// opening, so a later call with the same id does not try to continue it.
				QueryType opType = QueryType.of(query);
				if ((opType == QueryType.INSERT) || (opType == QueryType.UPDATE) || (opType == QueryType.UPSERT) || (opType == QueryType.DELETE)) {
					(iterators).remove(iteratorId);
				}
			}  
		}
	} 
	
	/**
	 * Same continuation handling as executeLegacy, plus error reporting; table resolution here
	 * depends on the JSON format and the data model.
	 */
	public void executeCurrent(JsonContext context)  throws JsonException {
		String iteratorId = PropertyParser.getIteratorId(context, settings);
		settings.set("iteratorid", iteratorId); //$NON-NLS-1$
		deferred = JsonUtil.toBoolean(settings.get("enablepaging"), false);
		iterator = (iterators).get(iteratorId);
		
		if ((iterator != null) && (deferred == false) ) {
			if (iterator.hasMore()) {
				fetchPage(settings);	
			} else {
				iterator.close();
				(iterators).remove(iteratorId);
				
				// Errors collected under the same id are reported once the iterator is exhausted,
				// then removed so they are not reported twice.
				JsonGetOps errSink = (JsonGetOps) (errorSinks).get(iteratorId);
				
				if (errSink != null) {
					reportErrors(errSink);
					(errorSinks).remove(iteratorId);
				}
			} 
		} else {
			if (deferred == true) {
				settings.set("pushrowsnext", "FALSE"); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				settings.set("pushrowsnext", "TRUE"); //$NON-NLS-1$ //$NON-NLS-2$
				// parseUriList is consulted only when paging is off; a true result turns on
				// pusherrorsinresultset.
				if (DataSourceResolver.parseUriList(settings, separator, wildcard) == true) {
					settings.set("pusherrorsinresultset", "TRUE");
				}
			}
			
			if (query == null) {
				// Unlike the legacy path, a request without a query goes to JsonGetOps, and the
				// repeatelement and index settings are not normalized first.
				this.context.invoke(new JsonGetOps(), settings, this);
			} else if ((QueryType.of(query) == QueryType.EXECUTE)) {

				// On this path jsonpath feeds repeatelement only for EXECUTE statements, and only
				// when no repeatelement entry exists.
				if ((settings.count("repeatelement") == 0) && (!JsonUtil.isNullOrEmpty(settings.get("jsonpath")))) {
					String[] jsonPaths = JsonUtil.split(settings.get("jsonpath"), true, ";");
				    int idx = 0;
					for (String elem : jsonPaths) {
				      settings.setAt("repeatelement", elem, idx);
				      idx++;
				    }
				}

				String cmdTblName = "";
				if (query.getExec() != null && query.getExec().getTable() != null) {
					cmdTblName = query.getExec().getTable().getName();
				} else {
					cmdTblName = query.getTarget() == null ? query.getSql() : query.getTarget().getName();
				}
				
				String infoTable = cmdTblName + ".rsb";
				if (JsonUtil.isNullOrEmpty(infoTable)) {
					throw new JsonException("JSONProviderError", "Failed to get columns for table.");
				}	
				settings.set("@info", ""); //$NON-NLS-1$ //$NON-NLS-2$
				ConnectionProperties[] cis = this.context.runScript(infoTable, settings, (ConnectionProperties) null);
				Vector infoFields = new Vector();
				for (ConnectionProperties ci : cis) {
					if ((ci.get("info:type") != null) && (ci.get("info:type").equals("output"))) {
						infoFields.add(ci);
					}
				}
				infoColumns = new ConnectionProperties[infoFields.size()];
				
				for (int i = 0; i < infoFields.size(); i++) {
					infoColumns[i] = (ConnectionProperties) infoFields.get(i);
				}  
				// EXECUTE results open a row iterator over the script's output columns rather than
				// a schema iterator.
				openRowIterator(this.context, infoColumns, settings, this);
			} else { 
				TableReference table = query.getStatement().getTable();
				settings.set("query:table", table.getName());
				
				ProcedureInfo table2 = null;
				// If the table lookup fails, table2 stays null, and later uses of it fall into
				// catch blocks or are skipped.
				try {
					table2 = PropertyParser.getProcedure(context, table.getName(), false);
				} catch (Exception ex) {
					table2 = null;
				}
				
				String dataModel;
				boolean isRelational;
				// The datamodel setting wins over the connection's DataModel property, which
				// itself falls back to documentType; the model is upper-cased before being
				// compared with relationalType.
				if (!JsonUtil.isNullOrEmpty(settings.get("datamodel"))) {
					dataModel = JsonUtil.valueOrDefault(settings.get("datamodel"), documentType);
					isRelational = (dataModel.toUpperCase().equals(relationalType));
				} else {
					dataModel = JsonUtil.valueOrDefault(connection.getProperty("DataModel"), documentType);
					isRelational = (dataModel.toUpperCase().equals(relationalType));
				}
				
				// For the rows format, procedure attributes fill the three paths first; jsonpath
				// is parsed only if columnspath is still empty afterwards.
				if ((JsonUtil.valueOrDefault(settings.get("jsonformat"), jsonType).toUpperCase().equals(jsonRowsType))) {
					if (table2 != null) {
						settings.set("columnspath", (String) table2.getAttribute("columnspath"));
						settings.set("columnnamepath", (String) table2.getAttribute("columnnamepath"));
						settings.set("rowspath", (String) table2.getAttribute("rowspath"));
					}
					
					if (JsonUtil.isNullOrEmpty(settings.get("columnspath"))) {
						String[] jsonPaths = JsonUtil.split(settings.get("jsonpath"), valueSeparator);
						// Prefixes are stripped by length: "columns:$.cols" sets columnspath to
						// "$.cols", "columnname:" drops 11 characters and "rows:" drops 5.
						// Unprefixed parts set rowspath, and later parts overwrite earlier ones.
						for (String jsonPathVal : jsonPaths) {
							if (jsonPathVal.startsWith("columns:")) {
								settings.set("columnspath", jsonPathVal.substring(8));
							} else if (jsonPathVal.startsWith("columnname:")) {
								settings.set("columnnamepath", jsonPathVal.substring(11));
							} else if (jsonPathVal.startsWith("rows:")) {
								settings.set("rowspath", jsonPathVal.substring(5));
							} else {
								settings.set("rowspath", jsonPathVal);
							}
						}	
					}
				} else if (isRelational) {
					String containingTableName = "";
					String objectTableName = "";
					String parentTableName = "";
					String containingObjectSegment = "";

					// For "Classes.Permissions.User" this yields object User, containing Classes,
					// parent Permissions.User and segment Permissions; "Classes.User" gives an
					// empty segment. A name with no dot after its first character leaves all four
					// empty.
					int idx = table.getName().lastIndexOf('.');
					if (idx > 0) {
						objectTableName = table.getName().substring(idx + 1); //Gets the vertically flattened object element name
						
						idx = table.getName().indexOf('.'); 
						containingTableName = table.getName().substring(0, idx); //Gets the name of the table that contains the repeating element that is used to create the vertically flattened objects
						parentTableName = table.getName().substring(idx + 1); //Gets the optional parent table name at the end of the string (e.g. Classes.Permissions.User)
						
						if (idx < table.getName().lastIndexOf('.')) {
							containingObjectSegment = table.getName().substring(idx + 1, table.getName().lastIndexOf('.'));
						}
					}
					
					String jsonPath = null;
					String parentTableNameVal = null;
					String parentTablePathVal = null;
					
					try {
						// A null table2 throws at the attribute reads, and the exception is
						// swallowed, leaving all three values null. If jsonpath ends with the
						// object name, the containing and parent names are cleared, so the table
						// is handled as not flattened.
						if (!JsonUtil.isNullOrEmpty(objectTableName)) {
							table2 = PropertyParser.getProcedure(context, objectTableName, false);
						}
						
						jsonPath = (String) table2.getAttribute("jsonpath");
						parentTableNameVal = (String) table2.getAttribute("parenttablename");
						parentTablePathVal = (String) table2.getAttribute("parenttablepath");
						
						if (jsonPath != null) {
							if (!JsonUtil.isNullOrEmpty(objectTableName)) {
								if (jsonPath.endsWith(objectTableName)) {
									containingTableName = "";
									parentTableName = "";
								}	
							}
						}
					} catch (Exception ex) {
						//Ignore	
					}
						
					//Table is vertically flattened based on element defined in RSD or based on a value provided in connection properties
					if ((!JsonUtil.isNullOrEmpty(containingTableName)) && (JsonUtil.isNullOrEmpty(jsonPath))) {		
						// The jsonpath comes from the containing table's procedure first, then
						// from the jsonpath setting; if both are empty the request fails.
						try {
							jsonPath = (String) PropertyParser.getProcedure(context, containingTableName, false).getAttribute("jsonpath");
						} catch (Exception ex) {
							//Ignore
						}
						
						if (JsonUtil.isNullOrEmpty(jsonPath)){
							jsonPath = settings.get("jsonpath");	
						}

						if (JsonUtil.isNullOrEmpty(jsonPath)){
							throw new JsonException("JSONGet", "Vertically flattening tables defined in RSD files is not permitted.  A JSONPath must be specified to vertically flatten this table.");
						}
							
						String containingElemName = resolveRepeatElement(settings, jsonPath, containingTableName, parentTableName, dataModel); 
						// With a containing element "classes" and segment Permissions,
						// parenttablepath becomes "classes.Permissions"; without a segment it is
						// the element alone.
						settings.set("parenttablepath", (JsonUtil.isNullOrEmpty(containingObjectSegment)) ? containingElemName : (containingElemName + "." + containingObjectSegment));
					} else { 					
						if (JsonUtil.isNullOrEmpty(jsonPath)){
							jsonPath = settings.get("jsonpath");	
						}
						// Procedure attributes override parenttablename and parenttablepath only
						// when non-empty; otherwise any values already in settings remain.
						if (!JsonUtil.isNullOrEmpty(parentTableNameVal)) {
							settings.set("parenttablename", parentTableNameVal);
						}
						if (!JsonUtil.isNullOrEmpty(parentTablePathVal)) {
							settings.set("parenttablepath", parentTablePathVal);
						}
						resolveRepeatElement(settings, jsonPath, containingTableName, parentTableName, dataModel); 
					}
				} else {
					String containingTableName = "";
					String objectTableName = "";
					
					// Only the first dot splits the name: "Orders.Items.Sku" gives containing
					// Orders and object Items.Sku.
					int idx = table.getName().indexOf('.');
					if (idx > 0) {
						containingTableName = table.getName().substring(0, idx);
						objectTableName = table.getName().substring(idx + 1);
					}
					
					String jsonPath = null;
					boolean parentTableExists = false; //Determines if the parent table is defined in the RSD and therefore if the table provided in the query actually represents a child table

					try {
						if (!JsonUtil.isNullOrEmpty(containingTableName)) {
							table2 = PropertyParser.getProcedure(context, containingTableName, false);
						}
						// parentTableExists is set whenever the attribute read succeeds, including
						// on the procedure found earlier for the full name when there is no
						// containing name.
						jsonPath = (String) table2.getAttribute("jsonpath");
						parentTableExists = true;
					} catch (Exception ex) {
						//Ignore
					}
						
					if (JsonUtil.isNullOrEmpty(jsonPath)){
							jsonPath = settings.get("jsonpath");	
					}
					
					//Table is vertically flattened based on element defined in RSD or based on a value provided in connection properties
					if (!JsonUtil.isNullOrEmpty(containingTableName)) {
						// A dotted name fails when neither a procedure nor the setting supplied a
						// jsonpath. The first message applies when no procedure attribute could be
						// read; the second applies when one was read but held no jsonpath.
						if ((parentTableExists == false) && (JsonUtil.isNullOrEmpty(jsonPath))) {
							throw new JsonException("JSONGet", "Invalid vertical table specified for the provided JSONPaths.  The vertical table must start with the last element in the JSONPath.");
						}
		
						if (JsonUtil.isNullOrEmpty(jsonPath)) {
							throw new JsonException("JSONGet", "Vertically flattening tables defined in RSD files is not permitted.  A JSONPath must be specified to vertically flatten this table.");
						} 
					}
					
					resolveRepeatElement(settings, jsonPath, containingTableName, objectTableName, dataModel);
				}
				
				Vector cellnPathColumns = new Vector();
				QueryType opType = QueryType.of(query);
				
				// For SELECT, column names with a dot after their first character are collected
				// and passed to the mapped row iterator.
				if (opType == QueryType.SELECT) {
					for (ColumnRef vj : ((SelectQueryWithColumns) query.getStatement()).getColumns()) {
						ColumnRef c = (ColumnRef) vj;
						int idx = c.getName().indexOf('.');
						if (idx > 0) {
							cellnPathColumns.add(c.getName());
						}
					}
				}
				
				TableInfo[] tables = PropertyParser.getTables(connection, table.getCatalog(), table.getSchema(), table.getName());
				tableData = new ContinuationToken(tables);
				openMappedRowIterator(this.context, cellnPathColumns, tableData, settings, this);
	
				if ((opType == QueryType.INSERT) || (opType == QueryType.UPDATE) || (opType == QueryType.UPSERT) || (opType == QueryType.DELETE)) {
					(iterators).remove(iteratorId);
				}
			} 
		}
	}

	@Override
	public void apply(ConnectionProperties settings) throws JsonException {
		// The settings argument is not used; apply only flushes the context.
		context.flush();
	}            
}
