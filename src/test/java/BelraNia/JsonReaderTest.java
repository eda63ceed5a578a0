package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class JsonReaderTest {

  static final String DOC = "{\"store\":{\"name\":\"A \\\"q\\\" \\u00e9\\n\",\"books\":["
      + "{\"t\":\"x\",\"p\":1.5,\"tags\":[\"a\",\"b\"]},"
      + "{\"t\":\"y\",\"p\":-2e3,\"n\":null,\"ok\":true,\"o\":{\"d\":1}}]}}";

  /** Feeds the text in pieces of three characters, as a stream of chunks would come. */
  static List<ConfigEntry> read(JsonStream s, JsonContext c, String text, String... paths) throws Exception {
    s.setPaths(new ArrayList<String>(Arrays.asList(paths)));
    for (int i = 0; i < text.length(); i += 3) {
      s.parseSource(text.substring(i, Math.min(text.length(), i + 3)));
    }
    s.finish();
    return c.getItems();
  }

  @Test
  void jsonPathSelectsRecordsAcrossChunks() throws Exception {
    JsonContext c = new JsonContext();
    List<ConfigEntry> items = read(new JsonStream(c), c, DOC, "$.store.books[*]");
    assertEquals(2, items.size());
    ConfigEntry first = items.get(0);
    assertEquals("x", first.get("t"));
    assertEquals("1.5", first.get("p"));
    assertEquals("a,b", first.get("tags"));          // array values joined (DELIMITED)
    ConfigEntry second = items.get(1);
    assertEquals("-2e3", second.get("p"));
    assertEquals("true", second.get("ok"));
    assertEquals("1", second.get("o.d"));            // nested member named by its path
    assertEquals(0, second.count("n"));              // nulls are dropped

    c = new JsonContext();
    items = read(new JsonStream(c), c, DOC, "$.store");
    assertEquals(1, items.size());
    assertEquals("A \"q\" \u00e9\n", items.get(0).get("name"));
    assertEquals("x,y", items.get(0).get("books.t"));
  }

  @Test
  void pathsAndArrayModes() throws Exception {
    JsonStream s = new JsonStream(new JsonContext());
    assertEquals("/json/a/b", s.normalizePath("$.a.b"));
    assertEquals("/json/a", s.normalizePath("$.a[*]"));
    assertEquals("/json/x.y/z", s.normalizePath("$['x.y'].z"));
    assertEquals("/json/a/*", s.normalizePath("$.a.*"));
    assertEquals("/json/a", s.normalizePath("/json/a/"));

    JsonContext c = new JsonContext();
    s = new JsonStream(c);
    s.setIndexLevel(JsonStream.STRUCT_OBJECT);       // PUSHEACHENTRY: one attribute per entry
    List<ConfigEntry> items = read(s, c, "{\"r\":[{\"v\":[3,4]}]}", "$.r");
    assertEquals("3", items.get(0).get("v.0"));
    assertEquals("4", items.get(0).get("v.1"));
  }

  @Test
  void formatsAndSyntaxErrors() throws Exception {
    JsonContext c = new JsonContext();
    JsonStream s = new JsonStream(c);
    s.setInputFormat("LDJSON");
    assertEquals(2, read(s, c, "\uFEFF{\"a\":1}\n{\"a\":2}\n", "$").size());
    assertEquals("2", c.getItems().get(1).get("a"));

    c = new JsonContext();
    JsonStream plain = new JsonStream(c);
    ConnectionException e = assertThrows(ConnectionException.class,
        () -> read(plain, new JsonContext(), "{\"a\":1}\n{\"a\":2}\n", "$"));
    assertTrue(e.getMessage().contains("after the end of the document"), e.getMessage());
    JsonStream bad = new JsonStream(new JsonContext());
    assertThrows(ConnectionException.class, () -> read(bad, new JsonContext(), "{\"a\":[1,}", "$"));
  }

  @Test
  void jsonRowsNameRowValuesByColumnPosition() throws Exception {
    JsonContext c = new JsonContext();
    JsonStreamRowParser p = new JsonStreamRowParser(c);
    p.setColumnRepeatElement("$.columns");
    p.setColumnNamePath("$.columns.name");
    p.setRowPath("$.rows");
    p.initialize();
    p.feed("{\"columns\":[{\"name\":\"id\"},{\"name\":\"v\"}],\"rows\":[[1,\"a\"],[2,\"b\"]]}");
    p.finish();
    List<ConfigEntry> items = c.getItems();
    assertEquals("id", items.get(0).get("columnname"));   // column records come first
    assertEquals("2", items.get(3).get("id"));
    assertEquals("b", items.get(3).get("v"));

    JsonStreamRowParser q = new JsonStreamRowParser(new JsonContext());
    q.setColumnRepeatElement("$.cols");
    q.setRowPath("$.rows");
    q.initialize();
    q.feed("{\"cols\":[\"id\"],\"rows\":[[1,2]]}");
    ConnectionException e = assertThrows(ConnectionException.class, q::finish);
    assertTrue(e.getMessage().startsWith("Invalid column index (1)"), e.getMessage());
  }

  @Test
  void xpathWriterBuildsJson() throws Exception {
    XPathJsonWriter w = new XPathJsonWriter();
    w.addPath("/json/name", "A \"b\"");
    w.addPath("/json/n", "12", JsonPathNode.TYPE_OBJECT);
    w.addPath("/json/tags", "x", JsonPathNode.TYPE_ARRAY);
    w.addPath("/json/tags[1]", "y", JsonPathNode.TYPE_ARRAY);
    w.addPath("/json/items[0]/a", "1");
    w.addPath("/json/items[1]/a", "2");
    assertEquals("{\"name\":\"A \\\"b\\\"\",\"n\":12,\"tags\":[\"x\",\"y\"],\"items\":[{\"a\":\"1\"},{\"a\":\"2\"}]}", w.toString());
    JsonException e = assertThrows(JsonException.class, () -> w.addPath("/json/items[5]/a", "3"));
    assertTrue(e.getMessage().contains("skipped a repeated element"));
  }
}
