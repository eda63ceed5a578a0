/*
 * Reads a sync configuration XML file into a list of SyncBlock objects. getSyncBlocks starts the
 * parse, and the parser calls back the start-element, end-element and text handlers, which drive a
 * small state machine. The machine goes from IDLE to SYNC on <sync>, then to BEFORE or AFTER, then
 * to DATA at the first child element, which names the table. In DATA, the child elements and
 * attributes become name/value pairs. The first error is stored, later element events are ignored,
 * and getSyncBlocks throws that error after the parse.
 */
package BelraNia;

import java.util.ArrayList;
import java.util.List;

public class SyncXmlHandler implements XmlEventHandler {

    private static final int STATE_IDLE   = 0;
    private static final int STATE_BEFORE = 1;
    private static final int STATE_AFTER  = 2;
    private static final int STATE_DATA   = 3;
    private static final int STATE_SYNC   = 4;
    private static final String UPSERT_ATTR = "isupsert";

    private int state;
    private XmlParser reader;
    /**
     * Holds only the first error; set here or by onError and thrown by getSyncBlocks.
     */
    private Exception error;
    private String sourceName = null;

    private String currentName  = "";
    private String currentValue = "";
    private List<SyncBlock> syncBlocks = new ArrayList<SyncBlock>();
    /**
     * beforeValues or afterValues of the current table; pairs found in the DATA state are appended
     * here.
     */
    private List<NameValue> currentList;
    private SyncBlock currentBlock = null;

    /**
     * Creates an instance of SyncXmlHandler
     * @param configFileName The filename for the Synchronization Configuration
     */
    public SyncXmlHandler(String configFileName) {
        reader = new XmlParser(this, new Object());
        reader.reset();
        reader.config("CacheContent=false");
        state = STATE_IDLE;
        sourceName = configFileName;
    }

    /**
     * executes the parser.
     * @return A syncBlocks array that corresponds to the nested SyncBlock element.
     */
    public SyncBlock[] getSyncBlocks() throws Exception {
        // All handler callbacks run during this call, so error and syncBlocks are complete when it
        // returns.
        reader.parseFile(sourceName);
        if (error != null) {
            throw error;
        }
        return syncBlocks.toArray(new SyncBlock[0]);
    }

    /**
     * Called when parsing element text data.
     * @param text The text that came from the XML.
     */
    @Override
    public void onText(String text) {
        if (state == STATE_DATA) {
            // Overwrites rather than appends, so if an element's text arrives in several events,
            // only the last one is kept.
            currentValue = JsonUtil.trimValue(text);
        }

    }

    @Override
    public void onComment(String text) {
    }

    /**
     * Called for an end element tag.
     */
    @Override
    public void onEndElement(String namespace, String qualifiedName, String elementPrefix, boolean empty) {
        if (error != null) {
            return;
        }

        String localName = getLocalName(qualifiedName);

        // check for value
        if (state == STATE_DATA &&
                localName.equalsIgnoreCase(currentName)) {
            if (currentList != null) {
                currentList.add(new NameValue(currentName, currentValue));
            }
        }
        else if (localName.equalsIgnoreCase("after")) {
            if (currentBlock != null) {
                // Clearing the table after </after> makes the next before/after pair start a new
                // table. A <before> followed by an <after> shares one table, because <after>
                // reuses a non-null table.
                currentBlock.table = null;
            }
            state = STATE_AFTER;
        }
        else if (localName.equalsIgnoreCase("before")) {
            state = STATE_BEFORE;
        }
        else if (localName.equalsIgnoreCase("sync")){
            // Ends the block. Elements outside any <sync> are then ignored until the next one
            // opens.
            currentBlock = null;
            currentList = null;
            state = STATE_IDLE;
        }
    }

    @Override
    public void onCData(String text) {

    }

    /**
     * Called if an error occurred during parsing.
     * @param errId The error code.
     * @param errMsg The error message.
     */
    @Override
    public void onError(int errId, String errMsg) {
        // Later errors are dropped so the first cause is the one reported.
        if (error == null) {
            error = new Exception("Error " + errId + ": " + errMsg);
        }
    }

    @Override
    public void onDocType(String text, String[] attr) {}

    @Override
    public void onDocumentStart(String text) {}

    @Override
    public void onDocumentEnd(String text) {}

    @Override
    public void onWhitespace(String text) {}

    @Override
    public void onProcessingInstruction(String text, String version) {}

    /**
     * Called for a start element tag.
     */
    @Override
    public void onStartElement(String namespace, String qualifiedName, String elementPrefix, boolean empty) {
        if (error != null) {
            return;
        }

        String localName = getLocalName(qualifiedName);

        // Rejects <before> or <after> before any <sync> has opened a block. This also keeps the
        // later currentBlock dereferences from failing.
        if (currentBlock == null &&
                (localName.equalsIgnoreCase("after") || localName.equalsIgnoreCase("before"))) {
            error = new Exception("The <before> and <after> blocks must be contained in <sync> blocks. " +
                "More than one set of <before> and <after> blocks must appear in pairs. Error Position: (" +
                reader.line + "," + reader.getColumn() +").");
            return;
        }

        if (localName.equalsIgnoreCase("after")) {
            if (currentBlock.table == null) {
                currentBlock.table = currentBlock.createTable();
            }
            state = STATE_AFTER;
            // check for the upsert
            if (!currentBlock.table.upsert) {
                for(int i = 0; i < reader.getAttributeCount(); i++) {
                    try {
                        String key = reader.getAttributeName(i);
                        if (JsonUtil.equalsIgnoreCase(key, UPSERT_ATTR)) {
                            String value = JsonUtil.trimValue(reader.getAttributeValue(i));
                            if (JsonUtil.toBoolean(value, false)) {
                                currentBlock.table.upsert = true;
                                break;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        else if (localName.equalsIgnoreCase("before")) {
            // Unlike <after>, <before> always starts a fresh table.
            currentBlock.table = currentBlock.createTable();
            state = STATE_BEFORE;
        }
        else if (localName.equalsIgnoreCase("sync")){
            currentBlock = new SyncBlock();
            syncBlocks.add(currentBlock);
            state = STATE_SYNC;
        }
        else if (state == STATE_BEFORE || state == STATE_AFTER) {
            // make sure we are in a table
            if (currentBlock.table == null) {
                error = new Exception("The <before> and <after> blocks must be contained in <sync> blocks. " +
                    "More than one set of <before> and <after> blocks must appear in pairs. Error Position: (" +
                    reader.line + "," + reader.getColumn() +").");
                return;
            }

            // check that the table name is set correctly
            SyncTable twc = currentBlock.table;
            // The first element inside the block names the table, and later elements must use the
            // same name. For example, <Orders> after <orders> passes, but <Items> records an
            // error.
            String tn = twc.name;
            if (tn.length() == 0) {
                twc.name = localName;
            } else if (!tn.equalsIgnoreCase(localName)) {
                error = new Exception("The table name does not match. Expected: [" +
                    tn + "]. Error Position: (" +
                    reader.line + "," + reader.getColumn() +").");
            }

            currentList = (state == STATE_AFTER) ? twc.afterValues : twc.beforeValues;
            // Attributes of the table element become pairs directly; for example, <orders id=" 7
            // "> adds ("id", "7").
            for(int i = 0; i < reader.getAttributeCount(); i++) {
                currentList.add(new NameValue(reader.getAttributeName(i), JsonUtil.trimValue(reader.getAttributeValue(i))));
            }
            state = STATE_DATA;
        }
        else if (state == STATE_DATA) {
            currentName = localName;
            currentValue = "";
        }
        else if (state == STATE_IDLE) {
            // unexpected elements outside a sync block are ignored
        }
        else {
            // Reached in the SYNC state for any element other than before, after or sync.
            this.error = new Exception("Unexpected element encountered: [" + qualifiedName + "]");
        }
    }

    @Override
    public void onPrefixMapping(String s, String s1) {}

    /**
     * Drops everything up to the first colon: "x:after" becomes "after", and a name without a
     * colon is returned unchanged.
     */
    private static String getLocalName(String name) {
        int pos;
        String localName = name;
        if ((pos = localName.indexOf(':')) > -1) {
            localName = name.substring(pos + 1);
        }
        return localName;
    }
}
