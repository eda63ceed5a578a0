package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JsonOpsTest {

  static final String DOC = "{\"rows\":[{\"id\":1,\"name\":\"a\"},{\"id\":2,\"name\":\"b\u00e9\"}]}";

  /** The operation reading a URI or text into a JsonStream that selects $.rows[*]. */
  static List<ConfigEntry> read(String uri, String... inputs) throws Exception {
    ConfigEntry in = new ConfigEntry();
    for (int i = 0; i < inputs.length; i += 2) {
      in.addValue(inputs[i], inputs[i + 1]);
    }
    JsonContext c = new JsonContext(in, null);
    JsonOperation op = new JsonOperation();
    JsonStream s = new JsonStream(c);
    s.setPaths(new ArrayList<String>(Arrays.asList("$.rows[*]")));
    op.textListener = s;
    op.execute(c, uri);
    if (op.lastError != null) {
      throw op.lastError;
    }
    return c.getItems();
  }

  @Test
  void localFilesAndInlineText(@TempDir Path dir) throws Exception {
    // A UTF-16LE file with its byte-order mark, named relative to filelocation.
    byte[] body = ("\uFEFF" + DOC).getBytes(StandardCharsets.UTF_16LE);
    Files.write(dir.resolve("t.json"), body);
    List<ConfigEntry> rows = read("t.json", "filelocation", dir.toString());
    assertEquals(2, rows.size());
    assertEquals("b\u00e9", rows.get(1).get("name"));

    // A file:// URL of a UTF-8 file with its mark.
    Files.write(dir.resolve("u.json"), ("\uFEFF" + DOC).getBytes(StandardCharsets.UTF_8));
    rows = read(dir.resolve("u.json").toUri().toString());
    assertEquals("1", rows.get(0).get("id"));

    assertEquals("a", read(null, "text", DOC).get(0).get("name"));

    JsonException e = assertThrows(JsonException.class, () -> read(null));
    assertEquals("The uri or text attribute must be specified.", e.getMessage());
    assertThrows(ConnectorException.class, () -> read(dir.resolve("missing.json").toString()));
  }

  @Test
  void httpGetWithParameters() throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    List<String> queries = new ArrayList<String>();
    server.createContext("/data", x -> {
      queries.add(x.getRequestURI().getRawQuery());
      byte[] b = DOC.getBytes(StandardCharsets.UTF_8);
      x.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
      x.sendResponseHeaders(200, b.length);
      try (OutputStream o = x.getResponseBody()) {
        o.write(b);
      }
    });
    server.start();
    try {
      String base = "http://127.0.0.1:" + server.getAddress().getPort();
      List<ConfigEntry> rows = read(base + "/data?x=1", "method", "GET",
          "paramname", "q", "paramvalue", "a b", "paramname", "n", "paramvalue", "2");
      assertEquals(2, rows.size());
      assertEquals("b\u00e9", rows.get(1).get("name"));
      assertEquals("x=1&q=a+b&n=2", queries.get(0));

      JsonException e = assertThrows(ConnectorException.class,
          () -> read(base + "/data", "method", "GET", "paramname", "q"));
      assertEquals("Mismatch between paramname and paramvalue parameters.", e.getMessage());
    } finally {
      server.stop(0);
    }
  }
  @Test
  void httpErrorStatusReachesTheCaller() throws Exception {
    // The error bodies hold rows too: they must not be read as data, the status must fail the call.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", x -> {
      byte[] b = "{\"json\":{\"rows\":[{\"id\":1}]}}".getBytes(StandardCharsets.UTF_8);
      x.getResponseHeaders().add("Content-Type", "application/json");
      x.sendResponseHeaders(x.getRequestURI().getPath().equals("/missing") ? 404 : 500, b.length);
      try (OutputStream o = x.getResponseBody()) {
        o.write(b);
      }
    });
    server.start();
    try {
      String base = "http://127.0.0.1:" + server.getAddress().getPort();
      JsonException e = assertThrows(ConnectorException.class,
          () -> get("uri", base + "/missing", "method", "GET", "repeatelement", "/json/json/rows"));
      assertEquals("HTTP/1.1 404 Not Found", e.getMessage());
      e = assertThrows(ConnectorException.class, () -> read(base + "/boom", "method", "GET"));
      assertEquals("HTTP/1.1 500 Internal Server Error", e.getMessage());
    } finally {
      server.stop(0);
    }
  }
  static final String PEOPLE = "{\"code\":\"ok\",\"msg\":\"bad\",\"people\":[{\"name\":\"a\",\"age\":3,\"addr\":{\"city\":\"x\"},"
      + "\"cars\":[{\"m\":\"v\"},{\"m\":\"w\"}]},{\"name\":\"b\",\"age\":4.5,\"addr\":{\"city\":\"y\"}}]}";

  /** Rows pushed by JsonGetOps for the inputs (name, value pairs). */
  static List<ConfigEntry> get(String... inputs) throws Exception {
    ConfigEntry in = new ConfigEntry();
    for (int i = 0; i < inputs.length; i += 2) {
      in.addValue(inputs[i], inputs[i + 1]);
    }
    JsonContext c = new JsonContext(in, null);
    new JsonGetOps().execute(c);
    return c.getItems();
  }

  @Test
  void getOpsDataModelsAndFormats(@TempDir Path dir) throws Exception {
    String f = dir.resolve("p.json").toString();
    Files.write(dir.resolve("p.json"), PEOPLE.getBytes(StandardCharsets.UTF_8));
    Files.write(dir.resolve("p.ldjson"), "{\"name\":\"a\"}\n{\"name\":\"b\"}\n".getBytes(StandardCharsets.UTF_8));

    // Document: only mapped paths become columns unless all tags are asked for.
    List<ConfigEntry> rows = get("uri", f, "repeatelement", "/json/people",
        "elementmappath", "/json/people/addr/city", "elementmapname", "city", "pushrowsnext", "true");
    assertEquals(2, rows.size());
    assertEquals("y", rows.get(1).get("city"));
    assertNull(rows.get(1).get("name"));
    assertEquals("2", rows.get(1).get("rows@next"));
    rows = get("uri", f, "repeatelement", "/json/people", "getallrepeatelementtags", "true");
    // a nested array is one column holding its JSON text (FlattenArrays 0)
    assertEquals("[{\"m\":\"v\"},{\"m\":\"w\"}]", rows.get(0).get("cars"));
    assertNull(rows.get(0).get("cars.m"));

    rows = get("uri", f, "repeatelement", "/json/people", "datamodel", "FLATTENEDDOCUMENTS",
        "getallrepeatelementtags", "true");
    assertEquals("2", rows.get(1).get("people:_id"));
    assertEquals("x", rows.get(0).get("addr.city"));

    // Relational: child rows carry the key of their parent row.
    rows = get("uri", f, "repeatelement", "/json/people/cars", "datamodel", "RELATIONAL",
        "parenttablepath", "/json/people", "getallrepeatelementtags", "true");
    assertEquals("w", rows.get(1).get("m"));
    assertEquals("2", rows.get(1).get("_id"));
    assertEquals("1", rows.get(1).get("people_id"));

    rows = get("uri", dir.resolve("p.ldjson").toString(), "repeatelement", "/json", "jsonformat", "LDJSON",
        "getallrepeatelementtags", "true");
    assertEquals("b", rows.get(1).get("name"));
  }

  @Test
  void getOpsResultCodesAndErrors(@TempDir Path dir) throws Exception {
    String f = dir.resolve("p.json").toString();
    Files.write(dir.resolve("p.json"), PEOPLE.getBytes(StandardCharsets.UTF_8));
    // The result code is checked on the first row; a mismatch fails with the error message path.
    assertEquals("ok", get("uri", f, "repeatelement", "/json", "resultcodexpath", "/json/code",
        "resultsuccesscode", "OK").get(0).get("resultcodexpath"));
    JsonException e = assertThrows(JsonException.class, () -> get("uri", f, "repeatelement", "/json",
        "resultcodexpath", "/json/code", "resultsuccesscode", "done", "errormsgxpath", "/json/msg"));
    assertEquals("bad", e.getMessage());
    e = assertThrows(JsonException.class, () -> get("uri", f, "elementmappath", "/json/x"));
    assertEquals("You must specify an elementmappath for each elementmapname, and vice versa.", e.getMessage());

    // With pusherrorsinresultset a failing URI is recorded and the others are still read.
    ConfigEntry in = new ConfigEntry();
    in.addValue("uri", dir.resolve("none.json").toString());
    in.addValue("uri", f);
    in.addValue("repeatelement", "/json/people");
    in.addValue("pusherrorsinresultset", "true");
    in.addValue("getallrepeatelementtags", "true");
    JsonContext c = new JsonContext(in, null);
    JsonGetOps op = new JsonGetOps();
    op.execute(c);
    assertEquals(Arrays.asList(dir.resolve("none.json").toString()), op.getFailedUris());
    assertEquals(2, c.getItems().size());
  }
  /** The repeat paths JsonTablesParser reports for the inputs. */
  static List<String> tables(String... inputs) throws Exception {
    ConfigEntry in = new ConfigEntry();
    for (int i = 0; i < inputs.length; i += 2) {
      in.addValue(inputs[i], inputs[i + 1]);
    }
    JsonContext c = new JsonContext(in, null);
    new JsonTablesParser().execute(c);
    List<String> r = new ArrayList<String>();
    for (ConfigEntry e : c.getItems()) {
      r.add(e.get("repeatelement"));
    }
    return r;
  }

  @Test
  void tablesPerDataModel() throws Exception {
    String doc = "{\"people\":[{\"addr\":{\"city\":\"x\"},\"cars\":[{\"m\":\"v\"}]},{\"n\":1}],\"meta\":{\"o\":{}}}";
    assertEquals(Arrays.asList("/json/people"), tables("text", doc));
    assertEquals(Arrays.asList("/json/people", "/json/people/cars"), tables("text", doc, "DataModel", "relational"));
    assertEquals(Arrays.asList("/json/people", "/json/people/addr", "/json/people/cars", "/json/meta", "/json/meta/o"),
        tables("text", doc, "DataModel", "RELATIONAL", "tableidentificationoptions", "OBJECTS"));
    // RowScanDepth 1: the second record (the first car) ends the scan.
    assertEquals(Arrays.asList("/json/people"), tables("text", doc, "DataModel", "RELATIONAL", "RowScanDepth", "1"));
    assertEquals(Arrays.asList("/json"), tables("text", "{\"a\":1}\n{\"a\":2}", "jsonformat", "LDJSON"));
    JsonException e = assertThrows(JsonException.class, () -> tables("text", doc, "DataModel", "tree"));
    assertEquals("Invalid DataModel specified: TREE", e.getMessage());
  }
  /** ColumnName to "SystemDataType ColumnSize xPath" of the columns JsonStreamTableColumnsParser pushes. */
  static java.util.Map<String, String> columns(String... inputs) throws Exception {
    ConfigEntry in = new ConfigEntry();
    for (int i = 0; i < inputs.length; i += 2) {
      in.addValue(inputs[i], inputs[i + 1]);
    }
    JsonContext c = new JsonContext(in, null);
    new JsonStreamTableColumnsParser().execute(c);
    java.util.Map<String, String> r = new java.util.LinkedHashMap<String, String>();
    for (ConfigEntry e : c.getItems()) {
      r.put(e.get("ColumnName"), e.get("SystemDataType") + " " + e.get("ColumnSize") + " " + e.get("other:xPath")
          + ("true".equals(e.get("IsKey")) ? " key" : ""));
    }
    return r;
  }

  @Test
  void columnsAndTypesByRowScanDepth(@TempDir Path dir) throws Exception {
    String doc = "{\"people\":[{\"name\":\"a\",\"age\":3,\"ok\":true,\"d\":\"2024-01-02\",\"addr\":{\"city\":\"x\"},"
        + "\"tags\":[\"t1\",\"t2\",\"t3\"]},{\"name\":\"bcd\",\"age\":4.5}]}";
    Files.write(dir.resolve("p.json"), doc.getBytes(StandardCharsets.UTF_8));
    String f = dir.resolve("p.json").toString();
    java.util.Map<String, String> cols = columns("uri", f, "repeatelement", "/json/people");
    assertEquals(Arrays.asList("addr.city", "age", "d", "name", "ok", "tags"), new ArrayList<String>(cols.keySet()));
    assertEquals("double 3 /json/people/age", cols.get("age"));
    assertEquals("string 3 /json/people/name", cols.get("name"));
    assertEquals("boolean 4 /json/people/ok", cols.get("ok"));
    assertEquals("date 10 /json/people/d", cols.get("d"));
    assertEquals("string 16 /json/people/tags", cols.get("tags"));   // the array's JSON text
    // Only the first row is typed with RowScanDepth 1.
    assertEquals("integer 1 /json/people/age", columns("uri", f, "repeatelement", "/json/people", "RowScanDepth", "1").get("age"));

    cols = columns("uri", f, "repeatelement", "/json/people", "DataModel", "RELATIONAL", "FlattenArrays", "2",
        "FlattenObjects", "false", "excludecolumnpaths", "/json/people/d");
    // FlattenObjects false: the nested object is one column holding its JSON text
    assertEquals(Arrays.asList("_id", "addr", "age", "name", "ok", "tags.0", "tags.1"), new ArrayList<String>(cols.keySet()));
    assertEquals("string 12 /json/people/addr", cols.get("addr"));
    assertEquals("string 0 /json/people key", cols.get("_id"));
    assertEquals("string 0 /json/people key",
        columns("uri", f, "repeatelement", "/json/people", "DataModel", "FLATTENEDDOCUMENTS").get("people:_id"));

    cols = columns("text", "{\"a\":1}\n{\"a\":\"x\",\"b\":2}", "repeatelement", "/json", "JSONFormat", "LDJSON");
    assertEquals("string 1 /json/a", cols.get("a"));
    JsonException e = assertThrows(JsonException.class, () -> columns("text", "{}", "JSONFormat", "XML"));
    assertEquals("Invalid JSONFormat specified: XML", e.getMessage());
  }
}
