/*
 * Turns column schemas into JSON path mappings and pulls rows from cursors into the context a page
 * at a time. initialize must run first: it loads the connection, query and parameters from the
 * context and builds the settings attributes that the JSONROWS branch writes into. The open
 * iterator methods write path and name pairs into the progress attributes. They then either submit
 * the work to the context when deferred is set, or open a cursor, register it in the static tables
 * under the progress iteratorid value and call fetchPage. reportErrors rebuilds an ErrorInfo table
 * from an error sink's failed URIs.
 */
package BelraNia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds the element mappings for JSON queries and pages rows from their iterators.
 *
 */
public class JsonProviderCore {

    /**
     * Replaced in initialize by the uriseparator setting, falling back to this value through
     * JsonUtil.valueOrDefault.
     */
    protected String separator = ",";

	protected char wildcard = '*';	
	/**
	 * Splits multi-valued path lists such as repeatelement values and elementmappath strings, e.g.
	 * "$.a;$.b" gives two paths.
	 */
	protected static String valueSeparator=";";
    /**
     * Data model names are matched against these after upper-casing the caller's value, so
     * "document" selects the document rules.
     */
    protected static String documentType="DOCUMENT", flattenedDocumentsType="FLATTENEDDOCUMENTS", relationalType="RELATIONAL";
    protected static String jsonType="JSON", jsonRowsType="JSONROWS", ldJsonType="LDJSON";  // ldJsonType=Line Delimited JSON

    protected static final String errorInfoName="ErrorInfo";
	protected static final String uriName="URI";	
	protected static final String descriptionName="Description";
	
	protected Vector pending = new Vector();
	protected JsonContext context = null; 
	
	// metadata
	protected StatementAttributes settings = null;
	protected JsonConnection connection = null;
	protected ParsedQuery query; 

	protected QueryParams parameters;
    
    // enumerator support
	protected static Hashtable<String, RowCursor> iterators = new Hashtable<String, RowCursor>();
	/**
	 * Filled only by openMappedRowIterator, under the same iteratorid key as its cursor in
	 * iterators; both tables are static, so every instance shares them.
	 */
	protected static Hashtable<String, JsonGetOps> errorSinks = new Hashtable<String, JsonGetOps>();
	protected static Object lock = new Object();
    
	/**
	 * Cursor opened last by this instance; fetchPage reads from it, so a non-deferred open call
	 * must come before fetchPage.
	 */
	protected RowCursor iterator;
    /**
     * When true, the open methods hand the work to context.submit and neither open a cursor nor
     * fetch a page.
     */
    protected boolean deferred = false;

    /**
     * Settings start as a copy of the context's statement attributes and connection settings are
     * applied afterwards, so the separator read at the end sees both.
     */
    protected void initialize(JsonContext context) throws JsonException {
		this.context = context;		

		connection = (JsonConnection) context.getObject("connection");
		query = (ParsedQuery) context.getObject("query");
		parameters = (QueryParams) context.getObject("parameters");

		settings = context.newAttributes();						

		StatementAttributes.copyAttributes(context.getStatementAttributes(), settings, false);		

		// generate statement attributes from connection
		JsonConnectionConfigurer.applyConnectionSettings(context, settings);	

		separator = JsonUtil.valueOrDefault(settings.get("uriseparator"), separator);
	}

    protected static void checkNestedPaths(ArrayList<String> lst, String dataModel) throws JsonException {
        checkNestedPaths(lst.toArray(new String[0]), dataModel);
    }

    /**
     * Only the document model with two or more paths is checked. Each path is compared with
     * prevPath: a longer path starting with it, or a shorter path it starts with, throws. For
     * ["$.a", "$.a.b"], "$.a.b" starts with "$.a" and throws; for ["$.a.b", "$.c"], "$.c" is
     * shorter and not a prefix, so it becomes prevPath.
     */
    protected static void checkNestedPaths(String[] paths, String dataModel) throws JsonException {
        if(!dataModel.toUpperCase().equals(documentType) || paths.length<=1)
            return;
        String prevPath = "";
        for(int i=0; i< paths.length; i++) {
            if(i==0)
                prevPath=paths[i];
            else {
                // Equal lengths are skipped, and a longer path that is not nested leaves prevPath
                // unchanged.
                int prevPathLength=prevPath.length(), currentPathLength=paths[i].length();
                if(prevPathLength!=currentPathLength) {
                    if(prevPathLength<currentPathLength) {
                        if(paths[i].startsWith(prevPath))
                            throw new JsonException("JSONProviderOpsCore", "Nested JSONPaths cannot be specified when using the Document Data Model.");
                    } else {
                        if(prevPath.startsWith(paths[i]))
                            throw new JsonException("JSONProviderOpsCore", "Nested JSONPaths cannot be specified when using the Document Data Model.");
                        else
                            prevPath=paths[i];
                    }
                } // if length of current and prev path are same, don't do anything, as they are not nested paths
            }
        }

    }
    
	/**
	 * Rewrites the repeatelement entries in settings and returns the matched sub repeat element,
	 * or "" when none matched. Matching is on only when wildCardValue is non-empty: a path matches
	 * when it ends with "." or "/" plus name, or is "$." for a column named json, and a match gets
	 * the wildcard appended. Existing repeatelement entries take precedence over
	 * elementmappathValues.
	 */
	protected static String resolveRepeatElement(StatementAttributes settings, String elementmappathValues, String name, String wildCardValue, String dataModel) throws JsonException {
		String targetSubRepeatElement = "";
        boolean isRelational=dataModel.toUpperCase().equals(relationalType);

        boolean restrictMatching=!JsonUtil.isNullOrEmpty(wildCardValue);
        boolean isJSONColumn=false;
        if(restrictMatching)
            isJSONColumn=name.equalsIgnoreCase("json");
        
		int spaLen = settings.count("repeatelement");
		if (spaLen>0) {
			ArrayList<String> paths = new ArrayList<String>();

			for (int i = 0; i < spaLen; i++) {
                // A value holding the separator is split into several paths. The split reads
                // the same getAt(i) value.
                if(JsonUtil.valueOrDefault(settings.getAt("repeatelement", i), "").indexOf(JsonProviderCore.valueSeparator)>0) {
                    for (String s : JsonUtil.split(settings.getAt("repeatelement", i), true, JsonProviderCore.valueSeparator)) {
                        if(restrictMatching) {
                            // With s = "$.store.book", name "book" and wildcard "*", the stored
                            // path is "$.store.book.*"; "$." becomes "$.*". Later matches
                            // overwrite targetSubRepeatElement, so the last match is returned.
                            if ((s.endsWith("." + name) || s.endsWith("/" + name)) || (isJSONColumn && s.equals("$."))) {
                                targetSubRepeatElement=s;
                                paths.add(s + (s.endsWith(".") || s.endsWith("/")?"":".") + wildCardValue);
                            }
                        } else {
                            paths.add(s);
                        }
                    }                    
                } else {
                    String repeatElement=settings.getAt("repeatelement", i);
                    if(restrictMatching) {                    
                        if ((repeatElement.endsWith("." + name) || repeatElement.endsWith("/" + name) || (isJSONColumn && repeatElement.equals("$.")))){
                            targetSubRepeatElement=repeatElement;
                            paths.add(repeatElement + (repeatElement.endsWith(".") || repeatElement.endsWith("/")?"":".") + wildCardValue);						
                        }					
                    } else {
                        paths.add(repeatElement);										
                    }				
                }
			}
            
            // Nesting is checked on the rewritten paths, wildcards included.
            checkNestedPaths(paths, dataModel);

			// Removing first and writing from index 0 leaves exactly paths.size() entries; with
			// matching on and no match, repeatelement ends up empty.
			settings.remove("repeatelement");
			for (int i = 0; i < paths.size(); i++) {
				settings.setAt("repeatelement", (String) paths.get(i), i);
			}
			paths.clear();

		} else if (!JsonUtil.isNullOrEmpty(elementmappathValues)) {
			// Used only when settings hold no repeatelement entry; nesting is checked on the raw
			// tokens before any wildcard is added.
			String[] tokens = JsonUtil.split(elementmappathValues, true, JsonProviderCore.valueSeparator);
            
            checkNestedPaths(tokens, dataModel);

            String elementpath = "";
			if(restrictMatching) {
                // Unlike the repeatelement branch, the first matching token wins here, and
                // elementpath is that token plus the wildcard.
                for (String token : tokens) {
                    if ((token.endsWith("." + name) || token.endsWith("/" + name) || (isJSONColumn && token.equals("$.")))) {
                        targetSubRepeatElement = token;
                        elementpath = token + (token.endsWith(".") || token.endsWith("/") ? "" : ".") + wildCardValue;
                        break;
                    }
                }
            }
			
			int j = 0;			
			for (String token : tokens) {
				String value = token;

				// A matching token gets the wildcard; any other token is kept only outside the
				// relational model and only when it starts with elementpath. With no match,
				// elementpath stays "", so every token starts with it and all are kept unless the
				// model is relational.
				if(restrictMatching) {                    
                    if (token.equals(targetSubRepeatElement)) {
                        value+= (token.endsWith(".") || token.endsWith("/")?"":".") + wildCardValue;
                    } else {
                        if(isRelational || !value.startsWith(elementpath)) {
                            value=null;
                        }
                    }
				} 
				
				// j counts written entries, so dropped tokens leave no gaps in the indexes.
				if (value != null) {
					settings.setAt("repeatelement", value, j);
					j++;
				}
			}
			
			// Reached with matching on and nothing written, e.g. a relational model where no token
			// ends with the column name.
			if (j == 0 && !JsonUtil.isNullOrEmpty(wildCardValue)) {
				throw new JsonException("JSONGet",
						"Invalid vertical table specified for the provided JSONPaths.  The vertical table must start with the last element in the JSONPath.");
			}			
		}        
        
		return targetSubRepeatElement;		
	}
    
	public void openSchemaIterator(JsonContext context, Object schemaArgument, StatementAttributes progress) throws JsonException {
		openSchemaIterator(context, schemaArgument, progress, null);
	}

	/**
	 * Accepts either a ContinuationToken or a StatementAttributes[] as the schema; anything else,
	 * null included, throws.
	 */
	public void openSchemaIterator(JsonContext context, Object schemaArgument, StatementAttributes progress, StatementVisitor visitor) throws JsonException {
		ContinuationToken schemaInfo=null;
        StatementAttributes[] columnDefs=null;
        
        if(schemaArgument instanceof ContinuationToken)
  			schemaInfo = (ContinuationToken) schemaArgument;
        else if(schemaArgument instanceof StatementAttributes[]) {
  			columnDefs =  (StatementAttributes[]) schemaArgument;
        } else
            throw new JsonException("JSONProviderOps", "Invalid Schema Object Specified.");

        // save the repeat element info
		for (int i = 0; i < progress.count("RepeatElement"); i++) {
			// Each non-empty RepeatElement entry is copied to the repeatelement key at the same
			// index.
			String s = JsonUtil.valueOrDefault(progress.getAt("RepeatElement", i), "");
			if (!JsonUtil.isNullOrEmpty(s)) {
				progress.setAt("repeatelement", s, i);
			}
		}
        
        // if the repeat element does not end with a slash, append one before adding a column path.
		String currentResultPath = JsonUtil.valueOrDefault(progress.getAt("RepeatElement", 0), "");		// process 1st repeat element for appending column name
        // An empty first repeat element also gets a slash, so a column "id" with no path maps to
        // "/id".
        boolean appendSlash=false;
        if(!currentResultPath.endsWith("/"))
            appendSlash=true;
        
    	// save & normalize the subrepeatelement info
		for (int i = 0; i < progress.count("SubRepeatElement"); i++) {
			// A trailing slash is dropped and the value is stored under a 1-based key, e.g. entry
			// 0 "/a/b/" becomes subrepeatelement#1 = "/a/b", which a path such as
			// "{subrepeatelement#1}/price" can then refer to.
			String s = JsonUtil.valueOrDefault(progress.getAt("SubRepeatElement", i), "");
			if (!JsonUtil.isNullOrEmpty(s) && s.lastIndexOf("/")==s.length()-1)
				s = s.substring(0, s.length()-1);
			progress.put("subrepeatelement#" + (i+1), s);
		}

		int numDefs=0;		
        if(schemaInfo!=null)
            numDefs=schemaInfo.size();
        else
            numDefs=columnDefs.length;
		
		// append paths
		for (int i = 0; i < numDefs; i++) {
			String path = (schemaInfo!=null ? JsonUtil.valueOrDefault(schemaInfo.getColumnAttribute(i, "other:xPath"), "") : JsonUtil.valueOrDefault(columnDefs[i].get("other:xPath"), ""));
            // if any XPath node is indexed, we need to set indexParentNodes attribute
            if(JsonUtil.isNullOrEmpty(progress.get("indexxpathnodes")) || JsonUtil.toBoolean(progress.get("indexxpathnodes"), true)) {
                // Index markers are examined unless indexxpathnodes is set to false. Only the
                // first '[' and first ']' are read: "a[2]/b" or "a[i]" sets indexparentnodes,
                // while a path starting with '[' and a digit, e.g. "[0]", clears appendSlash for
                // this column and every later one in the loop.
                int startIndex=path.indexOf('['), endIndex=path.indexOf(']');
                if(startIndex>0 && startIndex<endIndex) {
                    String indexVal=path.substring(startIndex+1, endIndex);
                    if(JsonUtil.isNumeric(indexVal) || indexVal.toLowerCase().equals("i"))
                        progress.put("indexparentnodes", "TRUE");                        
                } else if(startIndex==0 && path.length()>2) {
                    if (JsonUtil.isDigit(path.substring(1, 2)))
                        appendSlash=false;
                }
			}
			String token = "";
			// Column definitions without columnname fall back to info:name.
			String name = (schemaInfo!=null ? schemaInfo.getColumnName(i) : columnDefs[i].get("columnname"));
            if(schemaInfo==null && name==null)
                name=columnDefs[i].get("info:name");
            
			// append path
			if (path.length() > 0) {
				// A path starting with "{key}" takes its prefix from the progress value of key:
				// with key value "/a/b", "{key}/price" becomes "/a/b/price" and "{key}" alone
				// becomes "/a/b/" plus name. An empty value leaves the path unchanged, braces
				// included.
				int p1 = path.indexOf('{');
				int p2 = path.indexOf('}');
				if (p1==0 && p1<p2) {
					token = progress.get(path.substring(p1+1, p2));
					if (!JsonUtil.isNullOrEmpty(token)) {
						if (p2!=path.length() - 1) {
							path = token + path.substring(p2+1);	
						} else {
							if (!token.endsWith("/"))
								token+= "/";						
							path = token + name;
						}
					}
				} else if (!path.startsWith("/")) {
					// Relative paths are placed under the first repeat element, e.g. "/root" and
					// "name" give "/root/name"; paths starting with "/" are kept as they are.
					path = currentResultPath+(appendSlash?"/":"")+path;
				}
			} else {
				path = currentResultPath+(appendSlash?"/":"")+name;
			}
			
			String valueformat = "";
			// The lower-cased valueformat picks the key pair: delimited, aggregate, or elementmap
			// for any other value.
			valueformat = (schemaInfo!=null ? JsonUtil.valueOrDefault(schemaInfo.getColumnAttribute(i, "other:valueformat"), "").toLowerCase() : JsonUtil.valueOrDefault(columnDefs[i].get("other:valueformat"), "").toLowerCase());				
						
			if (valueformat.equals("delimited")) {
				progress.put("delimitedpath#", path);
        		progress.put("delimitedname#", name);
			} else if (valueformat.equals("aggregate")) {
				progress.put("aggregatepath#", path);
        		progress.put("aggregatename#", name);
			} else {
				progress.put("elementmappath#", path);
        		progress.put("elementmapname#", name);				
			}

		}
		// Deferred work uses JsonGetOps2 and the visitor; this method registers no error sink in
		// either mode.
		if (deferred)
			context.submit(new JsonGetOps2(), progress, visitor);
		else {
			RowCursor iterator = context.openCursor(new JsonGetOps2(), progress);
            iterator.setFetchSize(1);
            this.iterator=iterator;
            
            // Hashtable rejects a null key, so progress needs an iteratorid; reopening with the
            // same id replaces the earlier cursor in the shared table.
            iterators.put(progress.get("iteratorid"),  iterator);
			
			fetchPage(progress);
		}
	}

	public void openRowIterator(JsonContext context, Object schemaArgument, StatementAttributes progress) throws JsonException {
        openRowIterator(context, schemaArgument, progress, null);
    }
    
	public void openRowIterator(JsonContext context, Object schemaArgument, StatementAttributes progress, StatementVisitor visitor) throws JsonException {
        openMappedRowIterator(context, null, schemaArgument, progress, visitor);
    }

    /**
     * Builds paths like openSchemaIterator but without sub repeat elements or index detection. In
     * JSONROWS format a path is used as given, or replaced by the column name when it is empty,
     * and pairs go into this.settings instead of progress, so initialize must have run.
     */
    public void openMappedRowIterator(JsonContext context, Vector<String> rowColumnNames, Object schemaArgument, StatementAttributes progress, StatementVisitor visitor) throws JsonException {

        String jsonFormat = JsonUtil.valueOrDefault(progress.get("jsonformat"), JsonProviderCore.jsonType);
        boolean rowsFormat=(jsonFormat.toUpperCase().equals(jsonRowsType));

        ContinuationToken schemaInfo=null;
        StatementAttributes[] columnDefs=null;

        if(schemaArgument instanceof ContinuationToken)
  			schemaInfo = (ContinuationToken) schemaArgument;
        else if(schemaArgument instanceof StatementAttributes[]) {
  			columnDefs =  (StatementAttributes[]) schemaArgument;
        } else
            throw new JsonException("JSONProviderOps", "Invalid Schema Object Specified.");

        // save the repeat element info
		for (int i = 0; i < progress.count("RepeatElement"); i++) {
			String s = JsonUtil.valueOrDefault(progress.getAt("RepeatElement", i), "");
			if (!JsonUtil.isNullOrEmpty(s)) {
				progress.setAt("repeatelement", s, i);
			}
		}
        
        // if the repeat element does not end with a slash, append one before adding a column path.
		String currentResultPath = JsonUtil.valueOrDefault(progress.getAt("RepeatElement", 0), "");		// process 1st repeat element for appending column name
        boolean appendSlash=false;
        if(!currentResultPath.endsWith("/"))
            appendSlash=true;
        
		int numDefs=0;		
        if(schemaInfo!=null)
            numDefs=schemaInfo.size();
        else
            numDefs=columnDefs.length;
		
        // Keys are lower-cased names, so names differing only in case keep the last path;
        // Hashtable enumeration order is unspecified, so pairs are written in no set order.
        Hashtable mappedColumns=new Hashtable();

		// append paths
		for (int i = 0; i < numDefs; i++) {
			String path = (schemaInfo!=null ? JsonUtil.valueOrDefault(schemaInfo.getColumnAttribute(i, "other:xPath"), "") : JsonUtil.valueOrDefault(columnDefs[i].get("other:xPath"), ""));
            boolean pushElementName=(schemaInfo!=null ? JsonUtil.toBoolean(schemaInfo.getColumnAttribute(i, "other:pushElementName"), false) : JsonUtil.toBoolean(columnDefs[i].get("other:pushElementName"), false));
			String token = "";
			String name = (schemaInfo!=null ? schemaInfo.getColumnName(i) : columnDefs[i].get("columnname"));
            if(schemaInfo==null && name==null)
                name=columnDefs[i].get("info:name");
            
            if(rowsFormat) {
                if(JsonUtil.isNullOrEmpty(path))
                    path=name;
            } else {
                // append path
                if (path.length() > 0) {
                    int p1 = path.indexOf('{');
                    int p2 = path.indexOf('}');
                    if (p1==0 && p1<p2) {
                        token = progress.get(path.substring(p1+1, p2));
                        if (!JsonUtil.isNullOrEmpty(token)) {
                            if (p2!=path.length() - 1) {
                                path = token + path.substring(p2+1);	
                            } else {
                                if (!token.endsWith("/"))
                                    token+= "/";						
                                path = token + name;
                            }
                        }
                    } else if (!path.startsWith("/")) {
                        path = currentResultPath+(appendSlash?"/":"")+path;
                    }
                } else {
                    path = currentResultPath+(appendSlash?"/":"")+name;
                }
            }
			
            // Push-element columns are written straight to progress and left out of mappedColumns.
            if(pushElementName) {
                progress.put("repeatnameelementmappath#", path);
                progress.put("repeatnameelementmapname#", name.toLowerCase());
            } else
                mappedColumns.put(name.toLowerCase(), path);

            // Each row column name starting with the column name and a dot gets a nested path,
            // where numeric parts become indexes and other parts become child steps. With path
            // "/root/items", "items.0.price" maps to "/root/items[0]/price".
            if(rowColumnNames!=null) {
                for(String s: rowColumnNames) {
                    if(s.startsWith(name+".") && !mappedColumns.containsKey(s)) {
                        String elementPath=path;
                        String[] tokens=JsonUtil.split(s, true, ".");
                        // tokens[0] is the column name itself, which path already covers.
                        for(int j=1; j<tokens.length; j++) {
                            if(JsonUtil.isNumeric(tokens[j]))
                                elementPath+="["+tokens[j]+"]";
                            else
                                elementPath+="/"+tokens[j];
                        }
                        mappedColumns.put(s.toLowerCase(), elementPath);
                    }
                }
            }
        }           
        
        for(Enumeration e=mappedColumns.keys(); e.hasMoreElements();) {
            String name=(String) e.nextElement();
            if(rowsFormat) {
                settings.put("rowcolumnmapname#", (String) mappedColumns.get(name));
                settings.put("rowcolumnmapalias#", name);
            } else {
                progress.put("elementmappath#", (String) mappedColumns.get(name));
                progress.put("elementmapname#", name);
            }
        }
        
		if (deferred)
			context.submit(new JsonGetOps(), progress, visitor);
		else {
			// The sink is kept in errorSinks under the same iteratorid as the cursor.
			JsonGetOps errorSink=new JsonGetOps();
			RowCursor iterator = context.openCursor(errorSink, progress);
			
			iterator.setFetchSize(1);
			this.iterator=iterator;
			
			iterators.put(progress.get("iteratorid"), iterator);
			errorSinks.put(progress.get("iteratorid"), errorSink);	
			
			fetchPage(progress);
		}
	}

    /**
     * Adds rows from this.iterator to the context until pagesize rows (default 1000) are added or
     * the cursor closes, and returns the count. When no row is ready it sleeps 1 ms and checks
     * again, so with an open cursor that yields nothing it keeps waiting. An interrupt ends the
     * loop early, and the interrupted status is cleared by Thread.sleep throwing.
     */
    public int fetchPage(StatementAttributes progress) throws JsonException{
        int rows=0;
        
        // isRowAt gets -1 on the first check and after each wait, and 0 right after a row was
        // added.
        boolean[] badRow=new boolean[] {true};
        int pageSize=JsonUtil.toInt(progress.get("pagesize"), 1000);
        while(true) {
            if(iterator.isRowAt(badRow[0]?-1:0)) {
                rows++;
                iterator.addRow(context);		              
                badRow=new boolean[] {false};
                if (rows<pageSize && !iterator.isClosed()) continue;
            }
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                break;
            }
            // A full page also passes through one 1 ms sleep before leaving.
            if (rows>=pageSize || iterator.isClosed()) break;
            badRow=new boolean[] {true};
        }		

        return rows;
    }

	/**
	 * Failures are rethrown as JsonException with an empty source and only the original message.
	 */
	public void clearErrorInfo() throws JsonException {
			
		try {
			connection.getTables().dropTable(JsonProviderCore.errorInfoName);
		} catch(Exception e) {
			throw new JsonException("", e.getMessage());
		}
	}	
	
	public void reportErrors(JsonGetOps errorSink) throws JsonException {
		try {		 
			// The table is dropped first, so with no failed URIs it is left absent rather than
			// empty.
			clearErrorInfo();
			
			if(errorSink==null || errorSink.getFailedUris()==null || errorSink.getFailedUris().size()==0)
				return;
			
			TableInfo[] columns=new TableInfo[2];
			columns[0]=new TableInfo(JsonProviderCore.uriName, 12, 2000);
			columns[1]=new TableInfo(JsonProviderCore.descriptionName, 12, 2000);
			
			StatementAttributes row;			
			
			connection.getTables().createTable(JsonProviderCore.errorInfoName, columns);
			
			// The i-th URI is paired with the i-th error message, so getErrorMessages needs an
			// entry for every failed URI index.
			for(int i=0; i<errorSink.getFailedUris().size(); i++) {
				row=context.newAttributes();
				row.put(JsonProviderCore.uriName, (String) errorSink.getFailedUris().get(i));
				row.put(JsonProviderCore.descriptionName, (String) errorSink.getErrorMessages().get(i));
				connection.getTables().insertRow(JsonProviderCore.errorInfoName, row);
			}
			
		} catch(Exception e) {
			throw new JsonException("", e.getMessage());
		}
	}	


}
