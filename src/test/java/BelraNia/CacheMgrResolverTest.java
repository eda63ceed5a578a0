package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CacheMgrResolverTest {

  @TempDir
  Path dir;

  private static JsonConnection repository(String uri) {
    JsonConnection conn = new JsonConnection() {
      @Override
      public Command createCommand() {
        return new StatementFactory();
      }
    };
    conn.setProperty("URI", uri);
    return conn;
  }

  @Test
  void mergeChecksLocalPathsAndSharePointCredentials() throws Exception {
    JsonException missing = assertThrows(JsonException.class,
        () -> DataSourceResolver.mergeConnectionProperties(new PropertyRow(), repository(dir.resolve("none.json").toString())));
    assertTrue(missing.getMessage().contains("not valid"));

    PropertyRow props = new PropertyRow();
    JsonException sp = assertThrows(JsonException.class,
        () -> DataSourceResolver.mergeConnectionProperties(props, repository("sp://")));
    assertTrue(sp.getMessage().contains("User and Password"));
    assertEquals("sp://Documents", props.get("URI"));

    PropertyRow http = new PropertyRow();
    DataSourceResolver.mergeConnectionProperties(http, repository("http://127.0.0.1/people.json"));
    assertEquals("http://127.0.0.1/people.json", http.get("BaseURI"));
  }
}
