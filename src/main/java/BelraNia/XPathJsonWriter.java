/*
 * Builds a tree of JsonPathNode objects from slash-separated paths with numeric predicates, and
 * renders it as JSON text. Each addPath call walks its path from a root in nodes, using current as
 * a cursor that starts and ends at null. Along the way it creates or reuses nodes, and turns
 * single values into arrays or Row records when a path repeats an element. The order of calls
 * matters, because an index may only follow occurrences that already exist. arrayMode changes how
 * repeats are shaped.
 */
package BelraNia;

import java.util.Vector;

public class XPathJsonWriter {
    /**
     * Root nodes in the order first seen. A root is reused when a later path starts with the same
     * name.
     */
    private Vector nodes;
    /**
     * Walking position within one addPath call. It is null outside calls, which is how the loop
     * recognises the root part.
     */
    private JsonPathNode current;
    protected boolean trimValues = false;
    protected boolean arrayMode = false;
    protected boolean escapeValues = true;

    public XPathJsonWriter() {
        nodes = new Vector();
    }

    public XPathJsonWriter(Vector columns, Vector values) {
        nodes = new Vector();
        // Unequal sizes leave the writer empty without any error.
        if (columns.size() != values.size())
            return;
        for (int i = 0; i < columns.size(); ++i) {
            try {
                // Null column names or values become empty strings. A failure on one pair is
                // swallowed, so the remaining pairs are still added.
                addPath(JsonUtil.valueOrDefault((String) columns.get(i), ""), JsonUtil.valueOrDefault((String) values.get(i),""));
            }
            catch (Exception ex) {
            }
        }
    }

    public void setTrimValues(boolean trimValues) {
        this.trimValues = trimValues;
    }

    public void setArrayMode(boolean arrayMode) {
        this.arrayMode = arrayMode;
    }

    public void setEscapeValues(boolean escapeValues) {
        this.escapeValues = escapeValues;
    }

    public void addPath(String xpath)
            throws JsonException {
        addPath(xpath, "", JsonPathNode.TYPE_VALUE);
    }

    public void addPath(String xpath, String value)
            throws JsonException {
        addPath(xpath, value, JsonPathNode.TYPE_VALUE);
    }

    public void addPath(String xpath, String value, int encodingFormat)
            throws JsonException {
        addPath(xpath, value, encodingFormat, true);
    }

    /*
     * Splits the xpath into parts and finds or creates a node for each part, e.g. /summary/test[1]/b[0].
     * An index predicate selects a repeated element. The value is stored on the last part. */

    public void addPath(String xpath, String value, int encodingFormat, boolean wrapTextWithValueField)
            throws JsonException {
        try {
            String parts[] = JsonUtil.split(xpath, false, "/");
            String text = value;
            // Only non-empty text is changed: plain values go through escapeValue, object-format
            // text is always trimmed, and other formats keep the text as given.
            if (!JsonUtil.isNullOrEmpty(text)) {
                if (encodingFormat == JsonPathNode.TYPE_VALUE) {
                    text = escapeValue(value);
                }
                else if (encodingFormat == JsonPathNode.TYPE_OBJECT) {
                    text = text.trim();
                }
            }
            for (int i = 0; i < parts.length; ++i) {
                String part = parts[i];
                // Empty parts, such as the one before a leading slash, are skipped without moving
                // the cursor.
                if (part.equals("")) {
                    continue;
                }
                // Only the final part receives the value or the requested format.
                boolean last = (i == parts.length - 1);
                String name = stripPredicate(part);
                int index = 0;
                // A bracket at position 0 is not parsed, so such a part keeps index 0.
                if (part.indexOf('[') > 0) {
                    index = parseIndex(part);
                }
                // Top level
                if (current == null) {
                    // Find the top level object.
                    for (Object node1 : nodes) {
                        JsonPathNode node = (JsonPathNode) node1;
                        if (node.getName().equals(name)) {
                            current = node;
                            break;
                        }
                    }
                    if (current == null) {
                        current = new JsonPathNode(name, "");
                        // A new root that ends the path takes the value directly, or as an unnamed
                        // child in array format.
                        if (last) {
                            if (encodingFormat == JsonPathNode.TYPE_ARRAY && text != null) {
                                JsonPathNode textValue = new JsonPathNode("", text);
                                current.addChild(textValue);
                            }
                            else {
                                current.setValue(text);
                            }
                            current.setType(encodingFormat);
                        }
                        else if (arrayMode && encodingFormat <= JsonPathNode.TYPE_VALUE) {
                            if (stripPredicate(parts[i + 1]).equals("Row"))
                                current.setType(JsonPathNode.TYPE_ARRAY);
                            else
                                current.setType(JsonPathNode.TYPE_OBJECT);
                        }
                        nodes.add(current);
                    }
                    else if (encodingFormat == JsonPathNode.TYPE_ARRAY && index > 0) {
                        JsonPathNode textValue = new JsonPathNode("", text);
                        if (current.getChildren().size() > 0 && current.getChild(0).getName().equals("Row")) {
                            JsonPathNode rowNode = new JsonPathNode("Row", "", JsonPathNode.TYPE_ARRAY);
                            rowNode.addChild(textValue);
                            current.addChild(rowNode);
                        }
                        else
                            current.addChild(textValue);
                    }
                    else if (last && encodingFormat > JsonPathNode.TYPE_VALUE)
                        current.setType(encodingFormat);
                    continue;
                }
                // Check the current children list
                int indexFound = -1;
                int position = -1;
                boolean exists = false;
                for (int j = 0; indexFound < index && j < current.getChildren().size(); ++j) {
                    if (current.getChild(j).getName().equals(name)) {
                        exists = true;
                        position = j;
                        if (last && ((encodingFormat == JsonPathNode.TYPE_ARRAY && !name.equals("Row")) || (arrayMode && current.getChild(j).getType() == JsonPathNode.TYPE_ARRAY)))
                            indexFound = current.getChild(j).getChildren().size() - 1;
                        else
                            indexFound++;
                    }
                }
                if (arrayMode) {
                    // A name not yet present becomes a new child that holds the text only when it
                    // ends the path. A Row parent is made an object first.
                    if (!exists) {
                        JsonPathNode childNode = new JsonPathNode(name, !last ? "" : text, encodingFormat);
                        if (current.getName().equals("Row"))
                            current.setType(JsonPathNode.TYPE_OBJECT);
                        current.addChild(childNode);
                        current = childNode;
                        continue;
                    }
                    // The requested occurrence exists, so the walk descends into it and overwrites
                    // its value when this is the last part.
                    if (indexFound == index) {
                        if (last) {
                            current = current.getChild(position);
                            current.setValue(text);
                        }
                        else
                            current = current.getChild(position);
                    }
                    else if (position >= 0 && position < current.getChildren().size()) {
                        JsonPathNode node = current.getChild(position);
                        if (last) {
                            // A single scalar leaf becomes an array whose first unnamed element
                            // keeps the old value and type. The new text is then appended unless
                            // the elements are Row records.
                            if (node.getChildren().size() == 0 && node.getType() != JsonPathNode.TYPE_ARRAY) {
                                JsonPathNode ptv = new JsonPathNode("", node.getValue(), node.getType());
                                node.setValue("");
                                node.setType(JsonPathNode.TYPE_ARRAY);
                                node.addChild(ptv);
                            }
                            if (node.getChildren().size() == 0 || !node.getChild(0).getName().equals("Row")) // ensure row
                                node.addChild(new JsonPathNode("", text, encodingFormat));
                        }
                        else if (name.equals("Row")) {
                            JsonPathNode row = new JsonPathNode("Row", "", encodingFormat < JsonPathNode.TYPE_OBJECT ? JsonPathNode.TYPE_OBJECT : encodingFormat); // array
                            if (last)
                                row.addChild(new JsonPathNode("", text, encodingFormat));
                            current.addChild(row);
                            current = row;
                        }
                        else if (node.getChildren().size() == 0 || !node.getChild(0).getName().equals("Row")) {
                            // the first element isnt named Row? Create a new structure
                            JsonPathNode row = new JsonPathNode("Row", JsonPathNode.TYPE_OBJECT, new Vector(node.getChildren()));

                            // need to create a new row structure.
                            node.clearChildren();
                            // Example: an element holding id and name becomes an array of a Row
                            // with id and name plus a new empty Row, which the rest of the path
                            // fills.
                            node.setType(JsonPathNode.TYPE_ARRAY);
                            node.addChild(row);
                            row = new JsonPathNode("Row", "", JsonPathNode.TYPE_OBJECT);
                            node.addChild(row);
                            current = row;
                        }
                        else if (index == node.getChildren().size()) {
                            // Need a new row.
                            JsonPathNode row = new JsonPathNode("Row", "", JsonPathNode.TYPE_ARRAY);
                            node.addChild(row);
                            current = row;
                        }
                        else
                            // get the existing row.
                            current = node.getChild(node.getChildren().size() - 1);
                    }
                    else
                        throw new JsonException("Invalid Xpath", "XPath index is invalid.  You have skipped a repeated element.");
                }
                else {
                    // Without arrayMode, a missing name is created according to its role:
                    // array-format leaf, Row record, intermediate object or plain leaf.
                    if (!exists) {
                        JsonPathNode child;
                        // With wrapTextWithValueField false and non-empty text, the value sits on
                        // the child itself; otherwise it goes into an unnamed element. Either way,
                        // the parent becomes an object.
                        if (last && encodingFormat == JsonPathNode.TYPE_ARRAY && text != null) {
                            current.setType(JsonPathNode.TYPE_OBJECT);
                            if (!wrapTextWithValueField && !JsonUtil.isNullOrEmpty(text)) {
                                child = new JsonPathNode(name, text, encodingFormat);
                            }
                            else {
                                child = new JsonPathNode(name, "", encodingFormat);
                                child.addChild(new JsonPathNode("", text));
                            }
                        }
                        else if (name.equals("Row")) {
                            // Before a Row is added, each sibling not named Row is renamed Row and
                            // retyped as an array. It keeps a copy of its old name, value and type
                            // as its child.
                            for (int j = 0; j < current.getChildren().size(); ++j) {
                                if (!current.getChild(j).getName().equals("Row")) {
                                    // should only be one node, but just in case we will also convert repeats into an array.
                                    JsonPathNode oldNode = current.getChild(j);
                                    JsonPathNode newNode = new JsonPathNode(oldNode.getName(), oldNode.getValue(), oldNode.getType());
                                    oldNode.setName("Row");
                                    oldNode.setValue("");
                                    oldNode.setType(JsonPathNode.TYPE_ARRAY);
                                    oldNode.addChild(newNode);
                                }
                            }
                            if (current.getType() == JsonPathNode.TYPE_OBJECT)
                                current.setType(JsonPathNode.TYPE_ARRAY);
                            child = new JsonPathNode(name, !last ? "" : text, encodingFormat < JsonPathNode.TYPE_OBJECT ? JsonPathNode.TYPE_OBJECT : encodingFormat); // array
                        }
                        else if (!last) {
                            if (current.getName().equals("Row"))
                                current.setType(JsonPathNode.TYPE_OBJECT);
                            child = new JsonPathNode(name, "", JsonPathNode.TYPE_OBJECT);
                        }
                        else {
                            if (encodingFormat == JsonPathNode.TYPE_ARRAY)
                                current.setType(JsonPathNode.TYPE_OBJECT);
                            child = new JsonPathNode(name, text, encodingFormat);
                        }
                        current.addChild(child);
                        current = child;
                    }
                    else if (indexFound == index) {
                        if (last) {
                            current = current.getChild(position);
                            current.setValue(text);
                        }
                        else
                            current = current.getChild(position);
                    }
                    else if (indexFound == index - 1) {
                        // The index is one past the last occurrence, so a new occurrence is added.
                        // Example: /a/b = 1 then /a/b[1] = 2 finds b once, giving indexFound 0.
                        // Because b is a childless scalar, it becomes an array of two unnamed
                        // elements holding 1 and 2.
                        JsonPathNode node = current.getChild(position);
                        if (name.equals("Row")) {
                            JsonPathNode row = new JsonPathNode("Row", "", encodingFormat < JsonPathNode.TYPE_OBJECT ? JsonPathNode.TYPE_OBJECT : encodingFormat);
                            if (last)
                                row.addChild(new JsonPathNode("", text, encodingFormat));
                            current.addChild(row);
                            current = row;
                        }
                        else if (!last || encodingFormat != JsonPathNode.TYPE_ARRAY) {
                            // An intermediate part, a match that already has children, or an
                            // array-typed match gets a new sibling of the same name. Only a bare
                            // scalar is converted in place.
                            if (!last || node.getChildren().size() != 0 || node.getType() == JsonPathNode.TYPE_ARRAY) {
                                JsonPathNode newNode = new JsonPathNode(name, !last ? "" : text, !last ? JsonPathNode.TYPE_OBJECT : encodingFormat);
                                current.addChild(newNode);
                                current = newNode;
                            }
                            else {
                                // turn the single value into an array
                                JsonPathNode ptv = new JsonPathNode("", node.getValue(), node.getType());
                                node.setValue("");
                                node.setType(JsonPathNode.TYPE_ARRAY);
                                node.addChild(ptv);
                                node.addChild(new JsonPathNode("", text, encodingFormat));
                            }
                        }
                        else {
                            // An array-format leaf appends the text to the existing node, wrapped
                            // in a Row when that node already holds Rows.
                            JsonPathNode ptvNode;
                            if (node.getChildren().size() > 0 && node.getChild(0).getName().equals("Row")) {
                                // repeated records.
                                ptvNode = new JsonPathNode("Row", "", JsonPathNode.TYPE_ARRAY);
                                ptvNode.addChild(new JsonPathNode("", text));
                            }
                            else
                                ptvNode = new JsonPathNode("", text);
                            node.addChild(ptvNode);
                        }
                    }
                    else if (last) {
                        // Any other count on the last part only retypes the latest match and
                        // stores no text. This covers too few occurrences, and counts above index
                        // after the element-count jump.
                        current = current.getChild(position);
                        current.setType(encodingFormat);
                    }
                    else
                        throw new JsonException("Invalid Xpath", "XPath index is invalid.  You have skipped a repeated element.");
                }
            }
            current = null;
        }
        catch (JsonException ex) {
            // A JsonException from parsing or walking is rethrown as ConnectorException with a
            // prefixed message. Other exceptions pass through.
            throw new ConnectorException("Error adding XPath: " + ex.getMessage());
        }
        finally {
            // Cleared here as well, so a failed call leaves the next one starting at the root
            // level.
            current = null;
        }
    }

    private int parseIndex(String part)
            throws JsonException {
        int startIndex = part.indexOf('['); // get the first predicate
        int endIndex = part.indexOf(']');
        String index = "0";
        if (startIndex >= 0 && endIndex >= 0) {
            index = part.substring(startIndex + 1, endIndex);
        }
        try {
            return JsonUtil.parseInt(index);
        }
        catch (Exception ex) {
            throw new JsonException("JsonWriter Error", "Illegal XPath, predicate only supports indicies. XPath=" + part);
        }
    }

    private String escapeValue(String value) {
        if (value == null) {
            return value;
        }
        if (trimValues) {
            return JsonUtil.trimValue(value);
        }
        else {
            return value;
        }
    }

    /**
     * Drops everything from the first '[', so test[1] gives test, and a part without '[' is
     * returned as is.
     */
    private String stripPredicate(String part) {
        int startIndex = part.indexOf('['); // get the first predicate
        if (startIndex >= 0) {
            return part.substring(0, startIndex);
        }
        return part;
    }

    @Override
    public String toString() {
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < nodes.size(); ++i)
            ((JsonPathNode) nodes.get(i)).write("", value, escapeValues);
        // A tree that renders as just an empty array or object yields an empty string.
        if (value.toString().equals("[]") || value.toString().equals("{}"))
            return "";
        return value.toString();
    }

    /**
     * Adds one root named prim with an empty plain value and prints the rendered text.
     */
    public static void main(String[] args) {
        try {
            XPathJsonWriter writer = new XPathJsonWriter();
            writer.addPath("/prim", "", JsonPathNode.TYPE_VALUE);
            System.out.println(writer.toString());
        }
        catch (JsonException ex) {
            System.out.println(ex.getMessage());
        }
    }
}
