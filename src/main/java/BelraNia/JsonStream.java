/*
 * Turns JsonParser events into items: configured paths pick out the objects and arrays whose
 * contents become one item each. Elements named by the parser push "/name" onto currentPath, and
 * pathOffsets records where each step starts so that it can be popped later. When an opening
 * bracket meets a simple or wildcard path, PathTracker starts collecting. Values are added to it
 * as elements close, and finished items are flushed into ConfigEntry objects from the context,
 * either pushed to the context or passed to an ItemHandler. setPaths, or startFromPath, must run
 * before parseSource or reset, because it creates and configures the parser.
 */
package BelraNia;

import java.util.ArrayList;
import java.util.Hashtable;

public class JsonStream extends AbstractJsonHandler implements ContentHandler {

    public static int STRUCT_OBJECT = PathTracker.STRUCT_OBJECT;
    public static int STRUCT_ARRAY = PathTracker.STRUCT_ARRAY;
    public static int FORMAT_JSON = 0;
    public static int FORMAT_LINES = 1;

    /**
     * Maps a normalized path to the attribute name its value is stored under; null until
     * setPathValues is called.
     */
    protected Hashtable pathValues = null;
    protected boolean includeUnmatched = true;
    /**
     * Paths without a "*" step; an item starts when an object or array opens exactly at one of
     * them.
     */
    protected ArrayList<String> simplePaths = new ArrayList<String>();
    protected ArrayList<String> wildcardPaths = new ArrayList<String>();
    /**
     * Each prefix ends just after a "*" that is followed by more steps, so an array element found
     * below it is renamed to the "*" step.
     */
    protected ArrayList<String> arrayPrefixes = new ArrayList<String>();
    /**
     * Maps a normalized path to the attribute name under which the JSON key at that path is
     * stored.
     */
    protected Hashtable namePaths = null;
    private boolean emitRepeatedPaths = false;
    protected int inputFormat = 0;
    protected PathTracker pathTracker = new PathTracker();
    protected StringBuffer textBuffer = new StringBuffer();
    protected boolean hasNoText = true;
    protected StringBuilder currentPath = new StringBuilder(1024);
    /**
     * pathOffsets[i] is the length currentPath had before step i was appended; it grows on demand
     * by doubling from 64.
     */
    private int[] pathOffsets = new int[64];
    /**
     * Starts at -1 so that the first pushPath fills slot 0.
     */
    private int depth = -1;
    protected boolean hasValues = false;
    protected boolean hasWildcards = false;
    protected boolean hasArrayWildcard = false;
    private boolean hasNames = false;
    protected String wildcardPrefix = "";
    protected JsonContext context;
    protected JsonParser parser;
    protected ItemHandler handler;
    protected boolean objectStart = false;
    protected boolean arrayStart = false;

    /**
     * A context is required because flushItems obtains every emitted item from it.
     */
    public JsonStream(JsonContext context) throws ConnectionException {
        if (context == null) {
            throw new ConnectionException("JsonStream","The context must be specified for JsonStream to create items.");
        }
        this.context = context;
    }

    public void startFromSource(String source) throws ConnectionException {
        // Get all the elements in the document.
        startSourceAt(source,"/json");
    }

    public void startSourceAt(String source, String path) throws ConnectionException {
        ArrayList paths = new ArrayList();
        if (path.length() > 0) {
            paths.add(path);
        }
        // An empty path adds nothing, and setPaths then falls back to "/json".
        startSource(source,paths);
    }


    /**
     * Runs the whole pass in order: configure paths, feed the entire source, then surface any
     * error stored during the callbacks.
     */
    public void startSource(String source,ArrayList<String> paths) throws ConnectionException {
        setPaths(paths);
        parseSource(source);
        finish();
    }

    public void startFromPath(String path) throws ConnectionException {
        ArrayList paths = new ArrayList();
        if (path.length() > 0) {
            paths.add(path);
        }
        setPaths(paths);
    }

    /**
     * A new parser is created on each call, so the current inputFormat and charset take effect
     * here.
     */
    public void setPaths(ArrayList<String> paths) throws ConnectionException {
        parser = new JsonParser(this);
        configureParser();
        simplePaths.clear();
        wildcardPaths.clear();
        arrayPrefixes.clear();
        hasArrayWildcard = false;
        if (paths.size() == 0) {
            simplePaths.add("/json");
        } else {
            for (String path : paths) {
                path = normalizePath(path);
                int slashStarSlash = path.indexOf("/*/");
                if (path.endsWith("/*") || slashStarSlash >= 0) {
                    // This is a wildcard path.
                    wildcardPaths.add(path);
                    while (slashStarSlash >= 0) {
                        arrayPrefixes.add(path.substring(0, slashStarSlash + 2));
                        hasArrayWildcard = true;
                        // The search resumes one character later so that overlapping occurrences
                        // are also found.
                        slashStarSlash = path.indexOf("/*/", slashStarSlash + 1);
                    }
                } else {
                    // Add simple path:
                    simplePaths.add(path);
                }
            }
        }
        pathTracker.reset();
        // Both flags are cached here so that event handling does not have to recheck the maps and
        // lists.
        hasValues = pathValues != null && pathValues.size() > 0;
        hasWildcards = wildcardPaths != null && wildcardPaths.size() > 0;
    }

    private void configureParser() {
        parser.setStrict(false);
        parser.config("CacheContent=False");
        parser.config("TrackNameStackIndexes=True");
        parser.config("FireEndElementBeforeStackUpdate=True");
        // charset is not set in this class, and inputFormat is used only when the parser is
        // configured, so setInputFormat needs a later setPaths or reset to apply.
        parser.config("Charset=" + charset);
        parser.config("InputFormat=" + inputFormat);
        parser.config("FireEventsOnBrackets=True");
    }


    public void reset() {
        // The configuration is applied again after the parser reset.
        parser.reset();
        configureParser();
    }

    public void parseSource(String source) throws ConnectionException {
        // A failure stored by an earlier callback is raised before any more input is fed.
        checkError();
        parser.input(source);
        parser.flush();
    }

    public void finish() throws ConnectionException {
        pathTracker.reset();
        // Callbacks record exceptions in error instead of throwing them, so this check is where
        // they reach the caller.
        checkError();
    }

    public Hashtable<String, String> getResultMap() throws ConnectionException {
        // Always throws; this stream only emits items.
        throw new ConnectionException("JsonStream","Use JsonStreamFlatten for flattening functionality.");
    }

    public void setItemHandler(ItemHandler h) {
        handler = h;
    }

    public void setPathValues(Hashtable pathValues) throws ConnectionException {
        this.pathValues = normalizePaths(pathValues,pathFormat);
        // The check uses the map that was passed in, not the normalized copy.
        hasValues = pathValues != null && pathValues.size() > 0;
    }

    public void setIncludeUnmatched(boolean includeUnmatched) {
        this.includeUnmatched = includeUnmatched;
    }

    public void setKeepEmpty(boolean keepEmpty) {
        pathTracker.setKeepEmpty(keepEmpty);
    }

    public void setIndexLevel(int nest) {
        pathTracker.setIndexLevel(nest);
    }

    public void setSeparator(char c) {
        pathTracker.setSeparator(c);
    }

    public void setNamePrefix(String s) {
        pathTracker.setValueDelimiter(s);
    }

    public void setNamePaths(Hashtable nameMap) throws ConnectionException {
        namePaths = normalizePaths(nameMap,pathFormat);
        hasNames = nameMap != null && nameMap.size() > 0;
    }

    public void setEmitRepeatedPaths(boolean emitRepeatedPaths) {
        this.emitRepeatedPaths = emitRepeatedPaths;

    }


    public void setInputFormat(String inputFormat) {
        // The four line-delimited names match case-insensitively; any other value, including
        // "json", selects FORMAT_JSON.
        if (inputFormat.equalsIgnoreCase("ldjson") ||
                inputFormat.equalsIgnoreCase("ndjson") ||
                inputFormat.equalsIgnoreCase("jsonl") ||
                inputFormat.equalsIgnoreCase("jsonlines")
                ) {
            this.inputFormat = FORMAT_LINES;
        } else {
            this.inputFormat = FORMAT_JSON;
        }
    }

    @Override
    public void onText(String value) {
        // Once an error is recorded, every later event is ignored.
        if (error != null) {
            return;
        }
        try {
            if (parser.getNodeType() == 5) {
                // No value on this element.
                hasNoText = true;
                return;
            } else {
                // Text accumulates across calls until onEndElement emits it and clears the buffer.
                textBuffer.append(encodeText(JsonUtil.normalizeText(value)));
                hasNoText = false;
            }
        } catch (Exception e) {
            error = e;
        }
    }

    @Override
    public void onStartElement(String elementName) {
        if (error != null) {
            return;
        }
        try {
            // Growth has to happen before pushPath, because pushPath pre-increments depth into the
            // next slot.
            if (depth == pathOffsets.length - 1) growPathStack();
            if (hasArrayWildcard) {
                wildcardPrefix = currentPath.toString() + "/*";
            }
            objectStart = false;
            arrayStart = false;
            if (elementName.equals("{")) objectStart = true;
            else if (elementName.equals("[")) arrayStart = true;
            else pushPath("/" + elementName);
            if (objectStart || arrayStart) {
                if (!pathTracker.isActive()) {
                    // A new object or array outside an active item first flushes the items already
                    // completed.
                    flushItems();
                }
                String activePath = currentPath.toString();
                if (hasWildcards) {
                    String parentPath = activePath.substring(0,activePath.lastIndexOf('/')) + "/*";
                    if (wildcardPaths.contains(parentPath) || (hasArrayWildcard && arrayPrefixes.contains(parentPath))) {
                        // this is a child of a wildcard path - do it again.
                        popPath();
                        // Popping and pushing reuse the same offset, so the later pop for this
                        // element still balances.
                        pushPath("/*");
                        activePath = currentPath.toString();
                    }
                }
                if (simplePaths.contains(activePath)) {
                    // Start collecting an item at this path.
                    if (emitRepeatedPaths && !pathTracker.getPath().equals(activePath)) {
                        pathTracker.startPath(activePath);
                        // The "_repeatpath" marker is recorded only when the tracker moves to a
                        // path different from its current one.
                        pathTracker.putValue(activePath + "[_repeatpath]","_repeatpath",activePath);
                    } else {
                        pathTracker.startPath(activePath);
                    }
                    // If the path needs to be derived from a name, do that now.
                    if (hasNames && namePaths.containsKey(activePath)) {
                        pathTracker.putValue(activePath,(String) namePaths.get(activePath),elementName);
                    }
                } else if (hasWildcards && wildcardPaths.contains(activePath)) {
                    if (emitRepeatedPaths && !pathTracker.getPath().equals(activePath)) {
                        pathTracker.startPath(activePath);
                        pathTracker.putValue(activePath + "[_repeatpath]","_repeatpath",activePath);
                    } else {
                        pathTracker.startPath(activePath);
                    }
                    // If the path needs to be derived from a name, do that now.
                    if (hasNames && namePaths.containsKey(activePath)) {
                        // Unlike the simple-path case, the name comes from the parser's name stack
                        // at depth minus two rather than from elementName.
                        pathTracker.putValue(activePath + "[nameElement]",(String)namePaths.get(activePath),parser.getStackName(parser.getDepth() - 2));
                    }
                }
            }
            // Each element starts with no text, so a value-less element emits null rather than
            // stale text.
            hasNoText = true;
        } catch (Exception e) {
            error = e;
        }
    }

    @Override
    public void onEndElement(String elementName) {
        if (error != null) {
            return;
        }
        boolean processingPrimitive = false;
        // Level 0 means the root container is closing.
        int level = parser.getDepth() - 1;
        if (elementName.equals("}") || elementName.equals("]") || level == 0) {
            if (pathTracker.isActive()) {
                // Check to see if this ends our data path.
                if (currentPath.toString().equals(pathTracker.getPath())) {
                    try {
                        pathTracker.endPath();
                    } catch (Exception e) {
                        error = e;
                    }
                }
            }
            if (level == 0) {
                // We're closing the root array or object. Flush any records.
                try {
                    flushItems();
                    // Closing the root also pops the root's path step, after the pending items are
                    // flushed.
                    popPath();
                } catch (Exception e) {
                    error = e;
                }
            }
            // Closing brackets pushed no step, so nothing else is popped here.
            return;
        } else if (JsonUtil.isNullOrEmpty(elementName)) {
            processingPrimitive = true;
        }
        // Node types 1 and 0 carry no value, so only the path step is removed.
        if ((processingPrimitive == false) && (parser.getNodeType() == 1 || parser.getNodeType() == 0)) {
            //Doesn't get a value.
            popPath();
            return;
        } else {
            try {
                emitValue(elementName);
            } catch (Exception e) {
                error = e;
            }
            // The buffer is cleared even if emitting failed, so text never leaks into the next
            // value.
            textBuffer.setLength(0);
            hasNoText = true;
            if (processingPrimitive == false || !parser.getStackName(level).equals("[")) {
                popPath();
            }
        }
    }

    /**
     * Attribute, string and name events are ignored; values arrive through onText and
     * onEndElement.
     */
    @Override
    public void onAttribute(int kind, String text) {}
    @Override
    public void onStringValue(String text) {}
    @Override
    public void onNameValue(String text) {}
    public void onDocumentStart() {}
    public void onDocumentEnd() {}

    protected void emitValue(String elementName) throws JsonException {
        emitPathValue(elementName, false);
    }

    protected void emitPathValue(String elementName, boolean processingPrimitive) throws ConnectionException {
        String path = currentPath.toString();
        if (hasValues && pathValues.containsKey(path)) {
            pathTracker.putValue(path,(String)pathValues.get(path),hasNoText ? null : textBuffer.toString());
        } else if (hasNames && namePaths.containsKey(pathTracker.getPath() + "/*")) {
            // If the path needs to be derived from a name, do that now.
            String nPath = pathTracker.getPath() + "/*";
            boolean pushedNamePath = false;
            if (hasWildcards && wildcardPaths.contains(nPath)) {
                // When the name path is itself a wildcard path, it is opened only around these
                // puts and closed again below, so the tracker returns to its enclosing path.
                pathTracker.startPath(nPath);
                pushedNamePath = true;
            }
            pathTracker.putValue(nPath + "/[nameElement]",(String)namePaths.get(nPath),elementName);
            if (pathValues != null && pathValues.containsKey(nPath)) {
                pathTracker.putValue(nPath, (String)pathValues.get(nPath), hasNoText ? null : textBuffer.toString());
            }
            if (pushedNamePath) {
                pathTracker.endPath();
            }
        } else if (includeUnmatched && processingPrimitive == false && pathTracker.isActive()) {
            pathTracker.putValue(path,hasNoText ? null : textBuffer.toString());
        }
    }

    protected void pushPath(String step) {
        // For example, with currentPath "/json" (length 5), pushing "/a" stores 5 and gives
        // "/json/a"; popPath truncates back to "/json".
        pathOffsets[++depth] = currentPath.length();
        currentPath.append(step);
    }

    protected void popPath() {
        currentPath.setLength(pathOffsets[depth]);
        depth--;
    }

    private void flushItems() throws JsonException {
        // Drains every completed item; each one fills a fresh ConfigEntry marked for replacement,
        // carrying the tracker's attributes and namespaces.
        while(pathTracker.hasItems()) {
            ConfigEntry ob = context.getItem();
            ob.setReplace(true);
            ob.addAttributes(pathTracker.nextAttributes());
            ob.addNamespaces(pathTracker.getNamespaces());
            // With no handler and pushItems false, each entry is filled but not pushed.
            if (handler == null) {
                // Emit the object
                if (pushItems) context.pushItem();
            } else {
                // Send the object to the notify listener.
                handler.onItem(context);
            }
        }
    }
    private void growPathStack() {
        int[] newStack = new int[pathOffsets.length* 2];
        // Only slots 0..depth are in use, so only those are copied.
        for (int i = 0;i <= depth;i++) {
            newStack[i] = pathOffsets[i];
        }
        pathOffsets = newStack;
    }

    /** Whether finished items without a handler are pushed to the context (true by default). */
    protected boolean pushItems = true;

    /**
     * The flag is read in flushItems and has no effect when an ItemHandler is set.
     */
    public void setPushItems(boolean pushItems) {
        this.pushItems = pushItems;
    }
}
