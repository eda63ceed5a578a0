package BelraNia;

import java.io.StringReader;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Builds the message of a failed HTTP request from its response body. The body is read as JSON or
 * XML (the format named by the encoding or content type, else guessed from the first character).
 * The errorretrypath/errorretryvalue rules come first: a rule whose path holds the value (EQUALS,
 * or CONTAINS) raises a retryable JsonException2 carrying the rule's retry count and wait time.
 * Then the errorcodepath and errormessagepath values give "[code] message" (the default code when
 * no code path matches). Without a match the message is the transport's, followed by the body.
 */
public class ErrorMessageBuilder {

  public static String build(String body, String encoding, String defaultCode, String message,
      Vector<String> messagePaths, Vector<String> codePaths, Vector<JsonException2> retryRules) throws JsonException {
    if (JsonUtil.isNullOrEmpty(body)) {
      return message;
    }
    String trimmed = body.trim();
    String enc = encoding == null ? "" : encoding.toLowerCase();
    boolean xml = enc.contains("xml") || (!enc.contains("json") && trimmed.startsWith("<"));
    boolean json = !xml && (enc.contains("json") || trimmed.startsWith("{") || trimmed.startsWith("["));
    Object doc = null;
    if (xml || json) {
      doc = parse(trimmed, xml);
    }
    if (doc != null && retryRules != null) {
      for (JsonException2 rule : retryRules) {
        String found = valueAt(doc, rule.getFieldValue());
        String wanted = rule.getFieldName() == null ? "" : rule.getFieldName();
        if (found != null && ("CONTAINS".equalsIgnoreCase(rule.getOperator()) ? found.contains(wanted) : found.equals(wanted))) {
          JsonException2 retry = new JsonException2(defaultCode, message + " " + found);
          retry.copyFrom(rule);
          throw retry;
        }
      }
    }
    String foundMessage = null;
    String foundCode = null;
    if (doc != null) {
      foundMessage = first(doc, messagePaths);
      foundCode = first(doc, codePaths);
    }
    if (foundMessage != null || foundCode != null) {
      return "[" + (foundCode != null ? foundCode : defaultCode) + "] " + (foundMessage != null ? foundMessage : message);
    }
    return message + "\r\n" + trimmed;
  }

  private static String first(Object doc, Vector<String> paths) {
    if (paths == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    for (String p : paths) {
      String v = valueAt(doc, p);
      if (!JsonUtil.isNullOrEmpty(v)) {
        if (sb.length() > 0) {
          sb.append(", ");
        }
        sb.append(v);
      }
    }
    return sb.length() == 0 ? null : sb.toString();
  }

  private static Object parse(String text, boolean xml) {
    try {
      if (xml) {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(false);
        f.setFeature("http://xml.org/sax/features/external-general-entities", false);
        f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return f.newDocumentBuilder().parse(new InputSource(new StringReader(text)));
      }
      JsonDomReader r = new JsonDomReader();
      r.setInputText(text);
      r.parse();
      return r;
    } catch (Exception e) {
      return null;
    }
  }

  /** The text at the path: an XPath for XML; for JSON "/json/a/b", "/a/b" or "$.a.b". */
  private static String valueAt(Object doc, String path) {
    if (JsonUtil.isNullOrEmpty(path)) {
      return null;
    }
    try {
      if (doc instanceof Document) {
        String v = XPathFactory.newInstance().newXPath().evaluate(path, (Document) doc);
        return JsonUtil.isNullOrEmpty(v) ? null : v;
      }
      JsonDomReader r = (JsonDomReader) doc;
      String p = path.trim();
      if (p.startsWith("$")) {
        p = p.substring(1).replace('.', '/');
      }
      if (!p.startsWith("/")) {
        p = "/" + p;
      }
      if (!p.startsWith("/json")) {
        p = "/json" + p;
      }
      if (!r.hasXPath(p)) {
        return null;
      }
      r.setXPath(p);
      return r.getNodeText();
    } catch (Exception e) {
      return null;
    }
  }
}
