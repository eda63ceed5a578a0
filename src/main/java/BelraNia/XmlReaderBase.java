package BelraNia;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the XML readers that take element events and pass them on to a child reader. As a SAX
 * handler it turns the JDK parser's callbacks into events: 1 start of an element, 2 end of an
 * element. The attributes of the element being started, xmlns declarations included, are in
 * attributes while its start event runs, so the JDK parser is used without namespace awareness.
 */
public class XmlReaderBase extends DefaultHandler
{
  protected final Object owner;
  protected final Object childCallback;

  /** The Attribute objects of the element whose start event is running. */
  protected Vector attributes = new Vector();

  /** Scratch buffer for the lookups of subclasses. */
  protected PayloadBuilder scratch = new PayloadBuilder();

  public XmlReaderBase(Object owner, Object childCallback)
  {
    this.owner = owner;
    this.childCallback = childCallback;
  }

  public void reset()
  {
    attributes = new Vector();
    scratch.clear();
    if (childCallback instanceof XmlReaderBase) {
      ((XmlReaderBase) childCallback).reset();
    }
  }

  /** Receives an event; by default it is passed on unchanged. */
  protected void onEvent(int eventType, String nsURI, String localName, String qName, String defaultNsURI)
  {
    forward(eventType, nsURI, localName, qName, defaultNsURI);
  }

  /** Passes an event, with the current attributes, to the child reader, if there is one. */
  protected void forward(int eventType, String nsURI, String localName, String qName, String defaultNsURI)
  {
    if (childCallback instanceof XmlReaderBase) {
      XmlReaderBase child = (XmlReaderBase) childCallback;
      child.attributes = this.attributes;
      child.onEvent(eventType, nsURI, localName, qName, defaultNsURI);
    }
  }

  /** Splits text at each separator into list; empty parts are skipped and parts are trimmed. */
  protected static void split(String text, String separator, StringList list)
  {
    if (text == null) {
      return;
    }
    int start = 0;
    while (start <= text.length()) {
      int end = text.indexOf(separator, start);
      if (end == -1) {
        end = text.length();
      }
      String part = text.substring(start, end).trim();
      if (part.length() > 0) {
        list.append(part);
      }
      start = end + separator.length();
    }
  }

  /** Splits "prefix:local" into its prefix ("" when none) and local name. */
  protected static void splitName(String qName, PayloadBuilder prefix, PayloadBuilder localName)
  {
    int colon = qName == null ? -1 : qName.indexOf(':');
    if (colon == -1) {
      prefix.clear();
      localName.set(qName);
    } else {
      prefix.set(qName.substring(0, colon));
      localName.set(qName.substring(colon + 1));
    }
  }

  @Override
  public void startElement(String uri, String localName, String qName, Attributes atts)
  {
    Vector list = new Vector();
    for (int i = 0; i < atts.getLength(); i++) {
      String q = atts.getQName(i);
      int colon = q.indexOf(':');
      String prefix = colon == -1 ? "" : q.substring(0, colon);
      String name = colon == -1 ? q : q.substring(colon + 1);
      list.add(new Attribute(name, atts.getURI(i), prefix, atts.getValue(i)));
    }
    attributes = list;
    onEvent(1, uri, localOf(localName, qName), qName, "");
  }

  @Override
  public void endElement(String uri, String localName, String qName)
  {
    attributes = new Vector();
    onEvent(2, uri, localOf(localName, qName), qName, "");
  }

  /** A parser that is not namespace-aware gives no local name; it is then the qName after ':'. */
  private static String localOf(String localName, String qName)
  {
    if (localName != null && localName.length() > 0) {
      return localName;
    }
    return qName.substring(qName.indexOf(':') + 1);
  }
}
