package BelraNia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Converts parsed JSON data to relational data
 */
public class JsonFlattener extends JsonReaderBase {

	/****************************** Instance fields ***************************************/
	private boolean enabled = true;
	/**
	 * The id column name is appended to record paths and to table names, e.g. tableName "orders"
	 * gives the column "orders_id".
	 */
	private String idColumn = "_id";
	private String rootPath = "";
	private String tableName = null;
	// 0 = hierarchy, 1 = flattened documents, 2 = relational
	private int mode = 0;
	private String separator = ":";
	/**
	 * Slot 0 counts root records and slot 1 counts child rows in relational mode. In flattened
	 * mode each path gets its own slot through pathIndexes, and growBuffers doubles the arrays
	 * when they fill.
	 */
	private int[] counters = new int[12];
	private String[] counterNames = new String[12];
	private Hashtable<String, Integer> pathIndexes = new Hashtable<String, Integer>();
	/**
	 * While rootSeen is false, the top-level alias logic in onOpen and onColumnEnd is skipped.
	 */
	boolean rootSeen = false;
	boolean topLevel = true;
	Hashtable<String, String> aliases = new Hashtable<String, String>();
	// Stands in for a value with no text, since Hashtable cannot hold null values.
	private static final String NULL_ALIAS = new String("");

	/******************************  Public Interface  ***************************************/

	/**
	 * @param context
	 * @throws JsonException
	 */
	public JsonFlattener(JsonContext context) throws JsonException {
		super(context);
		
	}

	// Without collection tables, the collection paths are collected while parsing.
	@Override
	public void setCollectionTables(ArrayList<String> collectionTables) throws JsonException {
		super.setCollectionTables(collectionTables);

		// An empty list clears the known collection paths, so they are collected again from the
		// data as parsing proceeds.
		if(collectionTables.size() == 0){
			simplePaths.clear();
			rootSeen = true;
		}
	}
	
	/**
	 * @param enabled
	 *            the enabled to set
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;

	}

	/**
	 * @param idField
	 *            the idField to set
	 */
	public void setIdColumn(String idField) {

		// Null or empty input is ignored, so the default "_id" stays in place.
		if (JsonUtil.isNullOrEmpty(idField))
			return;

		this.idColumn = idField;

	}

	/**
	 * @param tableName
	 *            the tableName to set
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * @param root
	 *            the rootNode to set
	 */
	public void setRootPath(String root) {
		// check for null or empty string; set field
		if (JsonUtil.isNullOrEmpty(root))
			return;

		// When no table name has been set, it defaults to the last '/' segment of the root, e.g.
		// "/json/orders" gives "orders".
		this.rootPath = normalizePath(root);
		
		//initialize tableName with rightmost path segment of rootpath if not set
		if(JsonUtil.isNullOrEmpty(tableName))
			tableName = rootPath.substring(rootPath.lastIndexOf('/')+1);
	}

	/**
	 * @param parseMode
	 *            the parseMode to set
	 */
	public void setMode(String parseMode) {
		// Matching ignores case. Any value other than RELATIONAL or FLATTENEDDOCUMENTS selects
		// hierarchy mode (0).
		String upper = parseMode.toUpperCase();
		if (upper.toUpperCase().equals("RELATIONAL"))
			mode = 2;
		else if (upper.toUpperCase().equals("FLATTENEDDOCUMENTS")) {
			mode = 1;
		} else
			mode = 0;
	}

	/**
	 * @param separator
	 *            the separator to set
	 */
	public void setSeparator(String separator) {
		this.separator = separator;
	}

	/******************************  JsonParser Overrides  ***************************************/

	/**
	 * @see BelraNia.JsonReaderBase#onToken(java.lang.String)
	 */
	@Override
	public void onText(String s) {
		// The first exception is stored in error and every later callback is then ignored, so
		// parsing does not throw from inside the callbacks.
		if(null != error)
			return;
		try {
			super.onText(s);
		} catch (Exception e) {
			error = e;
		}
	}

	@Override
	public void onStartElement(String openSymbol) {
		if (null != error) {
			return;
		}
		// an element of a nested array or object read as JSON text
		if (captureStart(openSymbol)) {
			return;
		}

		try {
			if (rootSeen) {
				if (parser.getDepth() == rootDepth && openSymbol.equals("json")) {
					pathTracker.startPath("/json");
					if(simplePaths.contains("/json") == false){
						simplePaths.add("/json");
					}
					topLevel = false;
				} else if (topLevel && openSymbol.equals("json")) {
					pathTracker.startPath("/json");
				} else if (openSymbol.equals("{")) {
					// an object opened directly inside an array
					int cur = parser.getDepth() - 2;
					// symbols holds the open symbol just pushed at the end, so size-2 is its
					// enclosing container.
					if (parser.getStackName(cur).equals("[")) {

						// still at the top level: write the collected aliases with the new record
						if (topLevel) {
							// The record is started before the aliases are flushed, so top-level
							// values captured earlier land in this record.
							pathTracker.startRecord();
							flushAliases();
						}

						if (mode != 0 || !pathTracker.isActive()) {
							String currentPath = this.currentPath.toString();
							if (simplePaths.contains(currentPath) == false)
								simplePaths.add(currentPath);
						}

						topLevel = false;
					}
				}
			}
			// The extra bookkeeping above must run before the base class handles the open, because
			// the base step can start the record that the id columns below are written into.
			super.onStartElement(openSymbol);

			if (!pathTracker.isActive())
				return;

			if(enabled && indexRows) {
				if(recordPath.length() == pathTracker.getPath().length() || ((collectionMode) && collectionTables.contains(pathTracker.getPath()))){
					if(mode == 2){
						// An object at root depth advances the parent counter. Deeper records
						// write both the parent id (counters[0]) and their own running id
						// (counters[1]).
						if(recordPath.length() == rootPath.length()){
							counters[0]++;
						}
						else if(recordPath.length() == pathTracker.getPath().length()){
							//add id/index field to root of mapped document
							if(!JsonUtil.isNullOrEmpty(tableName)){
								String fullname = recordPath.toString()+"/"+ tableName +idColumn;

								if(pathValues.containsKey(fullname)){
									pathTracker.putValue(fullname, (String) pathValues.get(fullname), JsonUtil.intToString(counters[0]));
								} else{
									pathTracker.putValue(fullname, tableName + idColumn, JsonUtil.intToString(counters[0]));
								}
							}

							counters[1]++;

							String fullname = recordPath.toString()+"/"+idColumn;
							if(pathValues.containsKey(fullname)){
								pathTracker.putValue(fullname, (String) pathValues.get(fullname), JsonUtil.intToString(counters[1]));
							} else{
								pathTracker.putValue(fullname, idColumn, JsonUtil.intToString(counters[1]));
							}
						}
						else{
							//check for mapped relational fields
							String path = recordPath.substring(0, recordPath.lastIndexOf("/")) +"/*";
							if(pathTracker.getPath().equals(path)){
								//add id/index field to root of mapped document
								if(!JsonUtil.isNullOrEmpty(tableName)){
									String fullname = pathTracker.getPath()+"/"+ tableName +idColumn;
									if(pathValues.containsKey(fullname)){
										pathTracker.putValue(fullname, (String) pathValues.get(fullname), JsonUtil.intToString(counters[0]));
									} else{
										pathTracker.putValue(fullname, tableName + idColumn, JsonUtil.intToString(counters[0]));
									}
								}
								
								counters[1]++;
								String fullname = path+"/"+idColumn;
								if(pathValues.containsKey(fullname)){
									pathTracker.putValue(fullname, (String) pathValues.get(fullname), JsonUtil.intToString(counters[1]));
								} else{
									pathTracker.putValue(fullname, idColumn, JsonUtil.intToString(counters[1]));
								}
							}

						}
					}
					else if (mode == 1){
						int index = 0;

						if(!pathIndexes.containsKey(pathTracker.getPath())){
							// A new path takes the next free slot, so slot numbers follow the
							// order in which paths are first seen.
							index = pathIndexes.size();

							//grow the counter buffers when they are full
							if(index >= counters.length)
								growBuffers();

							pathIndexes.put(pathTracker.getPath(), index);

							counters[index] = 0;

							//set column name for id field
							counterNames[index] = RelationalJsonWriter.getLastPathSegment(pathTracker.getPath(), separator, collectionMode) + separator + idColumn;
							// When two collection paths end in the same segment, the later one
							// gets a suffixed name so the id columns stay distinct.
							if(collectionMode){
								for (int i=index-1; i>=0; i--) {
									if (counterNames[index].equals(counterNames[i])) {
										counterNames[index] = RelationalJsonWriter.getLastPathSegmentWithSuffix(pathTracker.getPath(), separator, collectionMode, true) + separator + idColumn;
										break;
									}
								} 
							}
						}
						else{
							index = pathIndexes.get(pathTracker.getPath());
						}

						counters[index]++;

						String fullname;
						if (collectionMode && collectionTables.contains(pathTracker.getPath()))
							fullname = pathTracker.getPath()+"/"+idColumn;
						else
							fullname = recordPath.toString()+"/"+idColumn;

						if(pathValues.containsKey(fullname)){
							pathTracker.putValue(fullname, (String) pathValues.get(fullname),  JsonUtil.intToString(counters[index]));
						} else{
							pathTracker.putValue(fullname, counterNames[index],  JsonUtil.intToString(counters[index]));
						}
					}

				}

			}	
		} catch (Exception e) {
			error = e;
			return;

		}

	}

	/**
	 * @see BelraNia.JsonReaderBase#onClose(java.lang.String)
	 */
	@Override
	public void onEndElement(String closeSymbol) {
		if (null != error) {
			return;
		} 

		try {
			super.onEndElement(closeSymbol);
		} catch (Exception e) {
			error = e;
		}
	}

	/* (non-Javadoc)
	 * @see BelraNia.JsonReaderBase#onColumnEnd(java.lang.String)
	 */
	@Override
	protected void emitValue(String column) throws JsonException {

		// remember top-level values; they are written with the next record
		if (rootSeen && topLevel) {
			// Top-level values seen before any record opens are held in aliases. flushAliases
			// writes them into the next record and then empties the table.
			String name = this.currentPath.toString();
			if (hasValues && pathValues.containsKey(name))
				this.aliases.put(name, (hasNoText) ? NULL_ALIAS : this.textBuffer.toString());
			else if (includeUnmatched && pathTracker.isActive())
				this.aliases.put(name, (hasNoText) ? NULL_ALIAS : this.textBuffer.toString());
		}

		super.emitValue(column);
	}

	/**
	 * Writes any aliases found for columns in the current record.
	 * 
	 * @throws JsonException
	 */
	private void flushAliases() throws JsonException {
		// write aliases
		Enumeration<String> e = this.aliases.keys();
		while (e.hasMoreElements()) {
			String alias = e.nextElement();
			String value = this.aliases.get(alias);
			if (value == NULL_ALIAS)
				value = null;
			if (hasValues && pathValues.containsKey(alias))
				pathTracker.putValue(alias,
						(String) pathValues.get(alias),
						value);
			else
				pathTracker.putValue(alias, value);

		}

		this.aliases.clear();
	}

	/**
	 * Grows buffers for key indexes and counts
	 */
	private void growBuffers() {
		//allocate buffers at twice current size
		int newSize = counters.length * 2;
		int[] newCounters = new int[newSize];
		String[] newCounterNames = new String[newSize];

		//copy current buffers to new buffers
		for(int x= 0; x < pathIndexes.size(); x++){
			newCounters[x] = counters[x];  
			newCounterNames[x] = counterNames[x];
		}

		//assign local class buffer  references  to new buffers
		counters = newCounters; 
		counterNames = newCounterNames;
	}
}
