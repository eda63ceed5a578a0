package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import cdata.jdbc.json.JSONJDBCClassFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.CloudJobS3Stub;

/**
 * A URI naming a folder, a wildcard or a URI list reads the rows of all its files (those IncludeFiles
 * names) as one source; the tables are those of the first file.
 */
class FolderJobUriTest {

  @TempDir
  Path root;

  @BeforeEach
  void files() throws Exception {
    Files.createDirectories(root.resolve("data"));
    Files.writeString(root.resolve("data/a.json"), "{\"people\":[{\"name\":\"Bob\",\"age\":25},{\"name\":\"Ann\",\"age\":31}]}");
    Files.writeString(root.resolve("data/b.json"), "{\"people\":[{\"name\":\"Cy\",\"age\":40}]}");
    Files.writeString(root.resolve("data/c.csv"), "{\"people\":[{\"name\":\"Dee\",\"age\":50}]}"); // not in IncludeFiles (JSON,TXT)
  }

  private static String names(String url) throws Exception {
    Class.forName("cdata.jdbc.json.JSONDriver");
    try (Connection c = DriverManager.getConnection(url)) {
      Statement s = new JSONJDBCClassFactory().createStatement((ConnectionImpl) c, ResultSet.TYPE_FORWARD_ONLY,
          ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
      ResultSet r = s.executeQuery("SELECT name FROM people WHERE age > 26 ORDER BY name");
      StringBuilder sb = new StringBuilder();
      while (r.next()) {
        sb.append(sb.length() > 0 ? "," : "").append(r.getString(1));
      }
      return sb.toString();
    }
  }

  @Test
  void folderReadsEveryIncludedFile() throws Exception {
    assertEquals("Ann,Cy", names("jdbc:json:URI=" + root.resolve("data")));
  }

  @Test
  void folderTablesAreThoseOfItsFirstFile() throws Exception {
    Files.writeString(root.resolve("data/z.json"), "{\"items\":[{\"x\":1}]}");
    Class.forName("cdata.jdbc.json.JSONDriver");
    try (Connection c = DriverManager.getConnection("jdbc:json:URI=" + root.resolve("data"))) {
      ResultSet t = c.getMetaData().getTables(null, null, "%", null);
      assertTrue(t.next());
      assertEquals("people", t.getString("TABLE_NAME"));
      assertFalse(t.next());
    }
  }

  @Test
  void wildcardReadsTheMatchingFiles() throws Exception {
    assertEquals("Ann", names("jdbc:json:URI=" + root.resolve("data") + "/a*.json"));
  }

  @Test
  void uriListReadsEachEntry() throws Exception {
    assertEquals("Ann,Cy", names("jdbc:json:URI='" + root.resolve("data/a.json") + "," + root.resolve("data/b.json") + "'"));
    assertEquals("Ann,Cy", names("jdbc:json:URI=" + root.resolve("data/a.json") + "|" + root.resolve("data/b.json") + ";URISeparator=|"));
    // a later entry that names no file stays in the list after the earlier ones
    assertTrue(names("jdbc:json:URI='" + root.resolve("data/a.json") + "," + root.resolve("data/b.json") + "," + root.resolve("data/nosuch.json") + "'").startsWith("Ann,Cy"));
  }

  @Test
  void firstUriOfListMustExist() {
    SQLException e = assertThrows(SQLException.class,
        () -> names("jdbc:json:URI='" + root.resolve("data/nosuch.json") + "," + root.resolve("data/b.json") + "'"));
    assertTrue(e.getMessage().contains("The specified data source is not valid"), e.getMessage());
  }

  @Test
  void s3FolderAndMaskListTheirFiles() throws Exception {
    try (CloudJobS3Stub s3 = new CloudJobS3Stub(root, "AKID", "secret")) {
      String keys = ";AccessKey=AKID;SecretKey=secret;CloudBaseURL=" + s3.baseUrl();
      assertEquals("Ann,Cy", names("jdbc:json:URI=s3://data/" + keys));
      assertEquals("Dee", names("jdbc:json:URI=s3://data/*.csv" + keys)); // a mask overrides IncludeFiles
    }
  }
}
