/*
 * Keeps parsed JSON documents in a static table keyed by string handles, so later operations can
 * refer to a document that was opened earlier. register parses text or a file into a DOM reader
 * and stores it under a new numeric handle. resolve returns a stored reader or, when no handle is
 * given, opens the request's uri input; release removes a handle. The table and the counter are
 * read and changed only while holding handleLock.
 */
package BelraNia;

import java.util.HashMap;
import java.util.Vector;

public class JsonHandles {
	public static final String URI_ATTRIBUTE = "uri";
	public static final String TEXT_ATTRIBUTE = "text";
	public static final String HANDLE_ATTRIBUTE = "handle";
	/**
	 * Descriptions of the handle, text and uri inputs, combined below into the <input> markup
	 * strings.
	 */
	private static final String HANDLE_DESC = "name='handle' desc='The handle of the specified JSON reader.'";
	private static final String TEXT_DESC = "name='text' desc='JSON text. '";
	public static final String TEXT_INPUT = "<input "+ TEXT_DESC +" />";
	private static final String URI_DESC = "name='uri' desc='An Json file URI. '";
	public static final String HANDLE_INPUT = "<input "+ HANDLE_DESC +" />";
	public static final String HANDLE_INPUT_REQUIRED = "<input "+ HANDLE_DESC +" required='true' />";
	public static final String URI_INPUT = "<input "+ URI_DESC +" />";
	public static final int MODE_TEXT = 1;
	public static final int MODE_URI = 2;
	/**
	 * The last number handed out; handles are its decimal strings, starting at "1".
	 */
	private static int handleCounter = 0;
	private static HashMap handles = new HashMap();
	private static final Object handleLock = new Object();

	public static String register(JsonContext ctx, int mode, String text)
			throws JsonException {
		// Parsing runs before the lock is taken. Only choosing the handle and storing the reader
		// happen under the lock, which keeps each handle unique in the table.
		Object oh = open(ctx, mode, text);
		synchronized (handleLock) {
			String h = nextHandle();
			handles.put(h, oh);
			return h;
		}
	}

	public static void release(String handle) throws JsonException {
		// This existence check runs under the lock, together with the remove.
		synchronized (handleLock) {
			// A null or unknown handle throws, so releasing the same handle twice fails on the
			// second call.
			if (handle == null || !handles.containsKey(handle))
				throw new ConnectorException("The handle '" + handle + "' is invalid.");		

			handles.remove(handle);
		}
	}

	public static JsonDomReader resolve(JsonContext ctx, String handle) throws JsonException{
		
		// An empty handle falls back to opening the request's uri input as a file.
		if (!JsonUtil.isNullOrEmpty(handle)) {
			Object oh = lookup(handle);
			if (oh instanceof JsonDomReader)
				return (JsonDomReader)oh;
			else
				throw new ConnectorException("The mode is not matched. The handle is not a valid EJSON handle.");		
		}
		else
			return (JsonDomReader) openFromRequest(ctx, MODE_URI);
	}
	
	private static Object openFromRequest(JsonContext ctx, int mode) throws JsonException {
		// The cast requires ctx to be a ScriptContext; its resolveUri turns the uri input into the
		// path that is opened.
		String uri = ((ScriptContext) ctx).resolveUri(ctx.getInput(URI_ATTRIBUTE));

		if (!JsonUtil.isNullOrEmpty(uri))
			try {
				return open(ctx, mode, uri);
			} catch (JsonException e) {
				throw e;
			} catch (Exception e) {
				throw new ConnectorException("Opening the XML file failed. "
						+ JsonUtil.getMessage(e));
			}
		else
			throw new ConnectorException("The attribute handle or uri is required by the current operation.");
	}

	/**
	 * Parses right away, either the given text (MODE_TEXT) or the file it names (MODE_URI); any
	 * other mode throws. A malformed document therefore fails when it is opened, not on later
	 * reads. Only JsonExceptions pass through unchanged; other errors are wrapped with their
	 * message.
	 */
	private static Object open(JsonContext ctx, int mode, String text)
			throws JsonException {
		try {
			JsonDomReader reader = new JsonDomReader();
			reader.config("StringProcessingOptions=3");
			reader.setBuildDom(true);
			if (mode == MODE_TEXT) {
				reader.setInputText(text);
				reader.parse();
			} else if (mode == MODE_URI) {
				reader.setInputFile(text);
				reader.parse();
			} else
				throw new ConnectorException("Unknown open mode");
			return reader;
		} catch (JsonException je) {
			throw je;
		} catch (Exception e) {
			throw new ConnectorException("Opening the Json file failed. "
					+ JsonUtil.getMessage(e));
		}
	}

	private static String nextHandle() {
		// register already holds handleLock when it calls this method, and Java monitors are
		// reentrant. The loop skips any number whose string is already in the table.
		synchronized (handleLock) {
			String h = null;
			while (h == null || handles.containsKey(h))
				h = "" + (++handleCounter);
			return h;
		}
	}

	private static Object lookup(String handle) throws JsonException {
		synchronized (handleLock) {
			if (handle == null || !handles.containsKey(handle))
				throw new ConnectorException("The handle '" + handle + "' is invalid.");
			else
				return handles.get(handle);
		}
	}

	/**
	 * A baseNode ending in '/' lists the node's contents; any other path returns the node itself
	 * as one entry. An empty or missing path gives an empty list. The reader's previous XPath is
	 * restored in finally, even when an error is thrown.
	 */
	public static Vector<NodeInfo> listNodes(JsonDomReader reader, String baseNode) throws JsonException{
		if(reader == null)
			throw new ConnectorException("Reader must be set");
		Vector<NodeInfo>nodes = new Vector<NodeInfo>();
		String oldPath = reader.getXPath();
		try{
			if(!JsonUtil.isNullOrEmpty(baseNode) && reader.hasXPath(baseNode)){
				reader.setXPath(baseNode);
				if(baseNode.endsWith("/")){
					// node type 1: array
					if(reader.getNodeType() == 1)
						collectIndexed(nodes, reader, baseNode);
					else{
						int nr = reader.getChildCount();
						if(nr > 0){
							for(int i = 0; i < nr; i++){
								NodeInfo info = new NodeInfo();
								// Each child is entered by name and left with "..", so the reader
								// is back on baseNode before the next child.
								reader.setXPath(reader.getChildName(i));
								info.setName(reader.getNodeName());
								info.setType(reader.getNodeTypeName());
								info.setValue(reader.getNodeText());
								info.setPath(reader.getXPath());
								nodes.add(info);
								reader.setXPath("..");
							}
						}else{
							NodeInfo info = new NodeInfo();
							info.setName("@");
							info.setType(reader.getNodeTypeName());
							info.setValue(reader.getNodeText());
							info.setPath(reader.getXPath());
							nodes.add(info);
						}
					}
				}else{
					NodeInfo info = new NodeInfo();
					info.setName(reader.getNodeName());
					info.setType(reader.getNodeTypeName());
					info.setValue(reader.getNodeText());
					info.setPath(baseNode);
					nodes.add(info);
				}
			}
		}finally{
			reader.setXPath(oldPath);
		}
		
		return nodes;
	}

	/**
	 * Probes 1-based index paths until one is missing. Example: for items/ with three elements it
	 * adds [1], [2] and [3], then stops when items/[4] does not exist.
	 */
	private static void collectIndexed(Vector<NodeInfo>nodes, JsonDomReader reader, String baseNode){
		int index = 1;
		while(true){
			String nodePath = indexedPath(baseNode, index);
			if(!reader.hasXPath(nodePath))
				return;
			reader.setXPath(nodePath);
				NodeInfo info = new NodeInfo();
				info.setName("["+index+"]");
				info.setType(reader.getNodeTypeName());
				info.setValue(reader.getNodeText());
				info.setPath(reader.getXPath());
				nodes.add(info);
			index = index+1;
		}
	}

	/**
	 * For index 2, both "a/" and "a" give "a/[2]".
	 */
	private static String indexedPath(String baseNode, int index){
		if(baseNode.endsWith("/"))
			return baseNode +"["+ index +"]";
		else
			return baseNode +"/["+index+"]";
	}
	
	/**
	 * Returns the node's text, or null when node is empty or does not exist. The reader's XPath is
	 * restored in both cases.
	 */
	public static String readValue(JsonDomReader reader, String node) throws ConnectorException{
		if(reader == null)
			throw new ConnectorException("Reader must be set");
			
		String oldPath = reader.getXPath();
		try{
			if(!JsonUtil.isNullOrEmpty(node) && reader.hasXPath(node)){
				reader.setXPath(node);
				return reader.getNodeText();
			}
		}finally{
			reader.setXPath(oldPath);
		}
		return null;
	}
}
