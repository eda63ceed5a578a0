package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CloudOperationsTest {

  private HttpServer server;
  private final AtomicReference<String> seen = new AtomicReference<>();

  @BeforeEach
  void start() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/2.0/files/", ex -> {
      seen.set(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " "
          + ex.getRequestHeaders().getFirst("Authorization") + " "
          + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      ex.sendResponseHeaders(200, -1);
      ex.close();
    });
    server.createContext("/2/files/download", ex -> {
      seen.set(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Authorization") + " "
          + ex.getRequestHeaders().getFirst("Dropbox-API-Arg"));
      byte[] body = "hello".getBytes(StandardCharsets.UTF_8);
      ex.getResponseHeaders().add("Dropbox-API-Result", "{\"name\":\"a.txt\",\"id\":\"id:7\",\"size\":5}");
      ex.sendResponseHeaders(200, body.length);
      ex.getResponseBody().write(body);
      ex.close();
    });
    server.start();
  }

  @AfterEach
  void stop() {
    server.stop(0);
  }

  private JsonContext context(String... inputs) throws Exception {
    ConfigEntry in = new ConfigEntry();
    for (int i = 0; i < inputs.length; i += 2) {
      in.setValue(inputs[i], inputs[i + 1]);
    }
    PropertyRow settings = new PropertyRow();
    settings.setValue("CloudBaseURL", "http://127.0.0.1:" + server.getAddress().getPort());
    return new JsonContext(in, settings);
  }

  @Test
  void boxUnlockPutsNullLockWithBearerToken() throws Exception {
    JsonContext ctx = context("FileId", "123", "accesstoken", "tok");
    new BoxFileLocker().execute(ctx);
    assertEquals("PUT /2.0/files/123 Bearer tok {\"lock\":null}", seen.get());
    assertEquals("true", ctx.getItems().get(0).get("Success"));
    assertThrows(JsonException.class, () -> new BoxFileLocker().execute(context("accesstoken", "tok")));
  }

  @Test
  void dropboxDownloadSendsArgHeaderAndSavesUnderResultName(@TempDir Path dir) throws Exception {
    JsonContext ctx = context("FileType", "file", "Path", "/docs/a\"b.txt", "token", "dbx",
        "DownloadTo", dir.toString() + File.separator);
    new DropboxDownloadCommand().execute(ctx);
    assertEquals("GET Bearer dbx {\"path\":\"/docs/a\\\"b.txt\"}", seen.get());
    assertEquals("hello", Files.readString(dir.resolve("a.txt")));
    assertEquals("True", ctx.getItems().get(0).get("Success"));
  }
}
