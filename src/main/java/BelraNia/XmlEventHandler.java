package BelraNia;

/**
 * Receives the events of an XmlParser, in document order.
 */
public interface XmlEventHandler {
    public void onText(String text);

    public void onComment(String text);

    public void onEndElement(String namespace, String qualifiedName, String elementPrefix, boolean empty);

    public void onCData(String text);

    public void onError(int errId, String errMsg);

    public void onDocType(String text, String[] attr);

    public void onDocumentStart(String text);

    public void onDocumentEnd(String text);

    public void onWhitespace(String text);

    public void onProcessingInstruction(String text, String version);

    public void onStartElement(String namespace, String qualifiedName, String elementPrefix, boolean empty);

    public void onPrefixMapping(String prefix, String uri);
}
