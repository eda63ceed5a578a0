package BelraNia;

import java.io.File;
import java.util.Properties;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.DefaultHandler2;

/**
 * Event XML reader over the JDK's SAX parser: hands each element, text, comment and CDATA
 * section to an XmlEventHandler. While a start element is handled, its attributes can be read
 * here, and line / getColumn() tell where the parser is.
 */
public class XmlParser {
    private final XmlEventHandler handler;
    private final Properties settings = new Properties();
    private Attributes attributes;
    private Locator locator;
    /** The line the parser is at. */
    public int line;

    public XmlParser(XmlEventHandler handler, Object context) {
        this.handler = handler;
    }

    /** Forgets the state of an earlier parse. */
    public void reset() {
        attributes = null;
        locator = null;
        line = 0;
    }

    /** Takes a setting written name=value. */
    public void config(String setting) {
        int eq = setting.indexOf('=');
        if (eq > 0) {
            settings.setProperty(setting.substring(0, eq).trim(), setting.substring(eq + 1).trim());
        }
    }

    public int getColumn() {
        return locator == null ? 0 : locator.getColumnNumber();
    }

    public int getAttributeCount() {
        return attributes == null ? 0 : attributes.getLength();
    }

    public String getAttributeName(int index) {
        return attributes.getQName(index);
    }

    public String getAttributeValue(int index) {
        return attributes.getValue(index);
    }

    /** Reads the file and sends its events to the handler. */
    public void parseFile(String fileName) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        SAXParser parser = factory.newSAXParser();
        Events events = new Events();
        parser.setProperty("http://xml.org/sax/properties/lexical-handler", events);
        try {
            parser.parse(new File(fileName), events);
        } catch (SAXParseException e) {
            line = e.getLineNumber();
            handler.onError(-1, e.getMessage());
            throw e;
        }
    }

    private final class Events extends DefaultHandler2 {
        private final StringBuilder text = new StringBuilder();
        private boolean inCData;

        private void flush() {
            if (text.length() == 0) {
                return;
            }
            String s = text.toString();
            text.setLength(0);
            if (s.trim().isEmpty()) {
                handler.onWhitespace(s);
            } else {
                handler.onText(s);
            }
        }

        private void position() {
            if (locator != null) {
                line = locator.getLineNumber();
            }
        }

        private String prefix(String qName) {
            int colon = qName.indexOf(':');
            return colon < 0 ? "" : qName.substring(0, colon);
        }

        @Override
        public void setDocumentLocator(Locator l) {
            locator = l;
        }

        @Override
        public void startDocument() {
            handler.onDocumentStart("");
        }

        @Override
        public void endDocument() {
            flush();
            handler.onDocumentEnd("");
        }

        @Override
        public void startPrefixMapping(String prefix, String uri) {
            handler.onPrefixMapping(prefix, uri);
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes atts) {
            flush();
            position();
            attributes = atts;
            handler.onStartElement(uri, qName, prefix(qName), false);
            attributes = null;
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            flush();
            position();
            handler.onEndElement(uri, qName, prefix(qName), false);
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            if (inCData) {
                handler.onCData(new String(ch, start, length));
            } else {
                text.append(ch, start, length);
            }
        }

        @Override
        public void ignorableWhitespace(char[] ch, int start, int length) {
            text.append(ch, start, length);
        }

        @Override
        public void processingInstruction(String target, String data) {
            flush();
            handler.onProcessingInstruction(target, data);
        }

        @Override
        public void comment(char[] ch, int start, int length) {
            flush();
            handler.onComment(new String(ch, start, length));
        }

        @Override
        public void startCDATA() {
            flush();
            inCData = true;
        }

        @Override
        public void endCDATA() {
            inCData = false;
        }

        @Override
        public void startDTD(String name, String publicId, String systemId) {
            handler.onDocType(name, new String[] { publicId, systemId });
        }

        @Override
        public void error(SAXParseException e) throws SAXException {
            throw e;
        }
    }
}
