package BelraNia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.jupiter.api.Test;

/** AbstractRequestAction sends one authorized request and pushes the rows of its response. */
class RemoteRequestActionTest {

  private static List<ConfigEntry> run(int port, String kind, String... inputs) throws Exception {
    ConfigEntry in = new ConfigEntry();
    in.addValue("url", "http://127.0.0.1:" + port + "/" + kind);
    in.addValue("requesttype", "GET");
    for (int i = 0; i < inputs.length; i += 2) {
      in.addValue(inputs[i], inputs[i + 1]);
    }
    JsonContext ctx = new JsonContext(in, new ConfigEntry());
    AbstractRequestAction action = new AbstractRequestAction() {
      public void prepareParams() {
        if ("xml".equals(kind)) {
          this.format = DataFormat.XML;
        }
      }

      public void buildQuery() {
      }
    };
    action.execute(ctx);
    return ctx.getItems();
  }

  @Test
  void jsonAndXmlRowsWithBasicAuth() throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", ex -> {
      boolean xml = ex.getRequestURI().getPath().endsWith("xml");
      String auth = ex.getRequestHeaders().getFirst("Authorization");
      byte[] out = (!"Basic Ym9iOnNlY3JldA==".equals(auth) ? "{}" : xml
          ? "<r><row id=\"1\"><name>a</name></row><row id=\"2\"><name>b</name></row></r>"
          : "{\"rows\":[{\"id\":1,\"name\":\"a\"},{\"id\":2,\"name\":\"b\"}]}").getBytes(StandardCharsets.UTF_8);
      ex.sendResponseHeaders(200, out.length);
      ex.getResponseBody().write(out);
      ex.close();
    });
    server.start();
    try {
      int port = server.getAddress().getPort();
      List<ConfigEntry> rows = run(port, "json", "user", "bob", "password", "secret", "repeatelementxpath", "/json/rows");
      assertEquals(2, rows.size());
      assertEquals("b", rows.get(1).get("name"));
      rows = run(port, "xml", "user", "bob", "password", "secret", "repeatelementxpath", "/r/row");
      assertEquals("2", rows.get(1).get("id"));
      assertEquals("a", rows.get(0).get("name"));
      JsonException e = assertThrows(JsonException.class, () -> run(port, "json", "repeatelementxpath", "/json/rows"));
      assertEquals("You must provide the OAuth access token. Refer to the help documentation to obtain the access token.", e.getMessage());
    } finally {
      server.stop(0);
    }
  }
}
