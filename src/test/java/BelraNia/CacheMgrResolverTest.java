package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CacheMgrResolverTest {

  @TempDir
  Path dir;

  @Test
  void aFolderIsAMultiFileUriOfItsJsonFiles() throws Exception {
    Files.write(dir.resolve("a.json"), "[]".getBytes());
    Files.write(dir.resolve("b.json"), "[]".getBytes());
    Files.write(dir.resolve("c.txt"), "x".getBytes());
    PropertyRow props = new PropertyRow();
    props.setValue("uri", dir.toString().replace('\\', '/'));
    props.setValue("IncludeFiles", "json");
    assertTrue(DataSourceResolver.parseUriList(props, ",", '*'));
    assertEquals(2, props.count("uri"));
  }

  @Test
  void oneFileIsNoMultiFileUri() throws Exception {
    File f = dir.resolve("one.json").toFile();
    Files.write(f.toPath(), "[]".getBytes());
    PropertyRow props = new PropertyRow();
    props.setValue("uri", f.getPath().replace('\\', '/'));
    assertFalse(DataSourceResolver.parseUriList(props, ",", '*'));
    assertEquals(f.getPath().replace('\\', '/'), props.get("uri"));
  }

  @Test
  void ftpsIsRefused() {
    PropertyRow props = new PropertyRow();
    JsonException e = assertThrows(JsonException.class,
        () -> DataSourceResolver.listFiles("ftps://host/folder/", props, false));
    assertTrue(e.getMessage().contains("not supported"));
  }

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
