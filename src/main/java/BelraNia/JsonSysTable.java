/*
 * Discovers table columns from JSON data by filling the shared settings with paths and a source
 * URI, then running a parser through the context with this object as the row handler. execute
 * calls initialize first and then picks one of two routes. The compatibility route sends indexed
 * repeat-element paths to JsonTablesSysTable. The JSONPath route either configures a rows-format
 * parse or works out the repeat element from table metadata, walking the dotted parts of the table
 * name. Both routes end in context.execute, and apply calls context.finish when a row comes back.
 * getInfo describes the accepted inputs.
 */
package BelraNia;

/**
 * Retrieves and generates table columns from JSON data.
 */
public class JsonSysTable extends JsonProviderCore implements StatementVisitor, RowHandler {


	/**
	 * Joins a fixed descriptor: the connection and OAuth input schemas from JsonOperation, then
	 * the inputs this operation reads, then a wildcard output.
	 */
	@Override
	public String getInfo() {
		StringBuilder buf = new StringBuilder();
		buf.append("<rsb:info desc='Retrieve and generate table columns from JSON data.'>");
		buf.append(" <ns name=http://www.provider.example/ns?JsonOps/v2/>");
		buf.append(JsonOperation.CONNECTION_INPUT_SCHEMA);
		buf.append(JsonOperation.OAUTH_INPUT_SCHEMA);
		buf.append("<input name=uri     desc='The URI of the JSON resource to retrieve and parse.'/>");
		buf.append("<input name=text    desc='JSON text.'/>");
		buf.append("<input name=user                       desc='The username used for authentication.' />");
		buf.append("<input name=password                   desc='The password used for authentication.' />");
		buf.append("<input name=authscheme                 desc='The authorization method to use. Only relevant if user and password are provided.' values='BASIC,DIGEST,NONE,NTLM,NEGOTIATE' default='NONE' />");
		buf.append("<input name=kerberostoken              desc='The kerberos token used for authentication.' />");
		buf.append("<input name=paramname#                 desc='The name for each parameter to pass with the request.'/>");
		buf.append("<input name=paramvalue#                desc='The value for each parameter to pass with the request.'/>");
		buf.append("<input name=cookie:*                   desc='Any cookies that should be added to the request.' />");
		buf.append("<input name=method                     desc='The HTTP method to use.' values='GET, POST, PUT, DELETE, MERGE' default='GET'/>");
		buf.append("<input name=data                       desc='Data to include in the put or the post. To post a file use a file:// URI.' default='' />");
		buf.append("<input name=contenttype                desc='The content type of the post. Relevant only if data is specified.' default='' />");
		buf.append("<input name=repeatelement#             desc='The XPath to an element that is repeated in the document (for example, /json/channel/item).' default='/' />");
		buf.append("<input name=subrepeatelement#          desc='The XPath of the sub-repeat element.'/>");
		buf.append("<input name=resultcodexpath            desc='The XPath of the result code element in the response.  The value located at the specified XPath will be compared to the specifeid resultsuccesscode.  If there is not a match, an exception will be thrown.'/>");
		buf.append("<input name=resultsuccesscode          desc='The success code of the value located at resultcodexpath that is used to verify and identify the request as being successful.'/>");
		buf.append("<input name=errormsgxpath              desc='The XPath of the error message returned in the response. If specified and the resultcodexpath value does not match resultsuccesscode, the message located at this XPath will be contained within the exception thrown.'/>");
		buf.append("<output name='*'                       desc='Objects found.' />");
		buf.append("</rsb:info>");
		return buf.toString();
	}

	private ContinuationToken sysTableFactory;
	ConnectionProperties[] columns;

	/**
	 * initialize runs before settings are read. A missing BackwardsCompatibilityMode defaults to
	 * false, so the JSONPath route is the default one.
	 */
	@Override
	public void execute(JsonContext jsonContext) throws JsonException
 {
		initialize(jsonContext);

		boolean compat = JsonUtil.toBoolean(settings.get("BackwardsCompatibilityMode"),false);
		if (compat)
   {
			executeCompatible(jsonContext);
		}
   else {
			executeJsonPath(jsonContext);
		}
	}

	public void executeCompatible(JsonContext jsonContext) throws JsonException 
 {
		// Every repeat-element tag is requested, whatever paths are set below.
		settings.set("getallrepeatelementtags", "TRUE");

		//if array of JSONPath, then parse them out and set each as repeatelement prop indexes
		if (!JsonUtil.isNullOrEmpty(settings.get("jsonpath"))) 
  {
			// Each piece of jsonpath, split on ';', goes into repeatelement at the next index,
			// starting at 0.
			int i=0;
			for (String pth :  JsonUtil.split(settings.get("jsonpath"),true ,";")) 
   {
				settings.setAt("repeatelement", pth,i);
				i++;
			}
		}

		// The URI setting is replaced only when resolution gives a non-empty value, so an
		// unresolved source keeps its original uri.
		if (DataSourceResolver.isUri(settings.get("uri"))) 
  {
			String resolve = DataSourceResolver.resolveSourceUri(context, settings, "JSON,TXT", context.getArgument("tablename"));
			if (!JsonUtil.isNullOrEmpty(resolve)) 
   {
				settings.set("URI", resolve);
			}
		}

		JsonTablesSysTable ser = new JsonTablesSysTable();
		// This object is the row handler, so rows produced by the parser reach apply.
		context.execute(ser, settings, this);

	}

	public void executeJsonPath(JsonContext jsonContext) throws JsonException 
 {

		// A missing tablename becomes "", so the dot searches below find nothing and the whole
		// name is used.
		String tableName = JsonUtil.valueOrDefault(settings.get("tablename"),"");

		// The JSONFormat property falls back to jsonType and is compared in upper case, so the
		// rows format matches in any case.
		String jsonFormat = JsonUtil.valueOrDefault(connection.getProperty("JSONFormat"), jsonType);

		if (jsonFormat.toUpperCase().equals(jsonRowsType)) 
  {
			// The rows format cannot work without a JSONPath connection property, so it fails
			// early and names the format in the message.
			if (JsonUtil.isNullOrEmpty(connection.getProperty("JSONPath"))) 
   {
				throw new JsonException("JSONSysTableColumns", "A JSONPath value must be specified when using the "
						+ connection.getProperty("JSONFormat").toUpperCase() + " JSONFormat.");
			} 
   
   else 
   {
				// A failed metadata lookup is swallowed and leaves these settings unset, so the
				// jsonpath fallback below supplies them.
				try {
					ProcedureInfo metadata = PropertyParser.getProcedure(jsonContext, tableName, false);

					settings.set("jsonformat", metadata.getAttribute("jsonformat"));
					settings.set("columnspath", metadata.getAttribute("columnspath"));
					settings.set("columnnamepath", metadata.getAttribute("columnnamepath"));
					settings.set("rowspath", metadata.getAttribute("rowspath"));
				} catch (Exception ex) {

				}

				// Runs only when metadata gave no columnspath. Each jsonpath piece is sorted by
				// prefix, and the substring offsets match the prefix lengths. For example,
				// "columns:$.cols" gives columnspath "$.cols", "columnname:" strips 11 characters,
				// "rows:" strips 5, and an unprefixed piece becomes rowspath. A later piece of the
				// same kind overwrites an earlier one.
				if (JsonUtil.isNullOrEmpty(settings.get("columnspath"))) {
					for (String pth : JsonUtil.split(settings.get("jsonpath"), true, valueSeparator)) {
						if (pth.startsWith("columns:")) {
							settings.set("columnspath", pth.substring(8));
						} else if (pth.startsWith("columnname:")) {
							settings.set("columnnamepath", pth.substring(11));
						} else if (pth.startsWith("rows:")) {
							settings.set("rowspath", pth.substring(5));
						} else {
							settings.set("rowspath", pth);
						}
					}
				}

				// The format is forced to JSONROWS whatever the metadata attribute said.
				settings.set("jsonformat", "JSONROWS");

				JsonStreamTableColumnsParser m = new JsonStreamTableColumnsParser();

				context.execute(m, settings, this);
				return;
			}
		} 
		else 
  {
			// The table's metadata uri takes precedence over the input uri.
			String uri = settings.get("metadatadiscoveryuri");

			// d is true when DataModel, defaulting to documentType, equals relationalType in upper
			// case. That selects the relational handling of dotted table names.
			boolean d = (JsonUtil.valueOrDefault(connection.getProperty("DataModel"), documentType).toUpperCase().equals(relationalType));
			String jsonPath = null;


			if(d) {
				String parentTableName =  null;
				boolean ok = false;
				String parentPath = "";
				String parentTableMetadata = "";
				String grandParentTableMetadata = "";
				String parentTablePath = "";
				int firstIndex = 0;
				// Splits a dotted name. "A.B.C" gives lastIndex 3, parentTableMetadata "C",
				// grandparent "A", parentTablePath "B.C" and parentPath "B". "A.B" gives "B", "A",
				// "B" and an empty parentPath, because the two dots coincide. With no dot, or a
				// leading one, every part stays "".
				int lastIndex = tableName.lastIndexOf('.');
				if(lastIndex > 0) {

					parentTableMetadata = tableName.substring(lastIndex + 1);
					firstIndex = tableName.indexOf('.');
					grandParentTableMetadata = tableName.substring(0,firstIndex);
					parentTablePath = tableName.substring(firstIndex + 1);
					if(firstIndex < lastIndex) {
						parentPath = tableName.substring(firstIndex+1,lastIndex);
					}

				}
				try 
    {

					// Looks up the last name segment, or the whole name when it has no dots. ok
					// becomes true only if every step succeeds, because any exception is
					// swallowed.
					ProcedureInfo metadata = PropertyParser.getProcedure(jsonContext, JsonUtil.isNullOrEmpty(parentTableMetadata) ? tableName :parentTableMetadata, false);
					uri = metadata.getAttribute("metadatadiscoveryuri");
					boolean pushErrorsInResultSet = JsonUtil.toBoolean(metadata.getAttribute("pusherrorsinresultset"),false);
					jsonPath = metadata.getAttribute("jsonpath");
					String exclude = metadata.getAttribute("excludepaths");
					parentTableName = metadata.getAttribute("parenttablename");
					String metadataParentTablePath = metadata.getAttribute("parenttablepath");
					// repeatelement takes the metadata jsonpath, even when that is null.
					settings.set("repeatelement", jsonPath);
					if(!JsonUtil.isNullOrEmpty(exclude)) 
     {
						String[] vals = JsonUtil.split(exclude, true, valueSeparator);
						for(int i=0;i<vals.length;i++)
      {
							// Each exclude path is stored at its own index of excludecolumnpaths.
							settings.setAt("excludecolumnpaths", vals[i],i);
						}
					}
					settings.set("parenttablename",parentTableName);
					settings.set("parenttablepath",metadataParentTablePath);
					ok = true;
				} catch (Exception ex) {

				}
				// Used when the table's own metadata gave no jsonpath and the name has a leading
				// segment. The grandparent's metadata is tried next, then the jsonpath setting,
				// and the method throws if both are empty.
				if (JsonUtil.isNullOrEmpty(jsonPath) && !JsonUtil.isNullOrEmpty(grandParentTableMetadata)) 
    {
						try {
							ProcedureInfo metadata = PropertyParser.getProcedure(jsonContext, grandParentTableMetadata, false);
							uri = metadata.getAttribute("metadatadiscoveryuri");
							boolean pushErrorsInResultSet = JsonUtil.toBoolean(metadata.getAttribute("pusherrorsinresultset"),false);
							jsonPath = metadata.getAttribute("jsonpath");
						} catch (Exception ex) {

						}

						if (JsonUtil.isNullOrEmpty(jsonPath)) 
      {
							jsonPath = settings.get("jsonpath");
						}
						if (JsonUtil.isNullOrEmpty(jsonPath)) 
      {

							throw new JsonException("JSONGet",
									"Vertically flattening tables defined in RSD files is not permitted.  A " +
											"JSONPath must be specified to vertically flatten this table.");
						}
						String repeatElement = resolveRepeatElement(settings, jsonPath, grandParentTableMetadata,parentTablePath,
								JsonUtil.valueOrDefault(connection.getProperty("DataModel"), documentType));

						// A repeat element "$.a" with parentPath "B" gives "$.a.B". With an empty
						// parentPath, the repeat element alone is used.
						settings.set("parenttablepath", JsonUtil.isNullOrEmpty(parentPath)  ? repeatElement: (repeatElement + "." + parentPath));

				}
				else if(!ok) {
					// jsonPath was found, or there is no grandparent, but the metadata lookup
					// failed, so the method returns without running any parser.
					return;
				}
			}
			else {
				// The document model splits at the first dot only. "A.B.C" gives
				// parentTableMetadata "A" and parentTablePath "B.C".
				String parentTableMetadata = "";
				String parentTablePath = "";
				int firstIndex = tableName.indexOf('.');
				if(firstIndex > 0) {
					parentTableMetadata = tableName.substring(0,firstIndex);
					parentTablePath = tableName.substring(firstIndex + 1);
				}
				try {

					// The lookup uses the first segment, or the whole name when there is no dot.
					// Failures are swallowed, and the jsonpath setting is the fallback.
					ProcedureInfo metadata = PropertyParser.getProcedure(jsonContext, JsonUtil.isNullOrEmpty(parentTableMetadata) ? tableName :parentTableMetadata, false);
					uri = metadata.getAttribute("metadatadiscoveryuri");
					boolean pushErrorsInResultSet = JsonUtil.toBoolean(metadata.getAttribute("pusherrorsinresultset"),false);
					jsonPath = metadata.getAttribute("jsonpath");

				} catch (Exception ex) {

				}
				if (JsonUtil.isNullOrEmpty(jsonPath)) 
    {
					jsonPath = settings.get("jsonpath");
				}
				resolveRepeatElement(settings, jsonPath, parentTableMetadata,parentTablePath,
						JsonUtil.valueOrDefault(connection.getProperty("DataModel"), documentType));
			}

			// A successful metadata lookup may have replaced uri with an empty attribute. In that
			// case the first entry of the URI list parsed from settings is used.
			if (JsonUtil.isNullOrEmpty(uri)) 
   {
				DataSourceResolver.parseUriList(settings, this.separator, wildcard);
				uri = settings.getAt("uri", 0);
			}


			settings.set("uri", uri);

			settings.set("getallrepeatelementtags", "TRUE");

			JsonStreamTableColumnsParser m = new JsonStreamTableColumnsParser();

			// Rows from this parser reach apply through this handler.
			context.execute(m, settings, this);
		}

	}

	/**
	 * Calls context.finish when a row is delivered.
	 */
	@Override
	public void apply(ConnectionProperties row) throws JsonException {
		context.finish();
	}
}
