package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import cdata.jdbc.json.JSONJDBCClassFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** BackwardsCompatibilityMode (JsonGetOps2 + JsonRowWriter) keeps the nested-array rules of the main path. */
class JsonCompatTest {

  @TempDir
  Path dir;

  private String row(String settings, String sql) throws Exception {
    Path f = dir.resolve("books.json");
    Files.writeString(f, "{\"books\":[{\"id\":1,\"tags\":[\"x\",\"y\"],\"reviews\":[{\"by\":\"p\"},{\"by\":\"q\"}]},{\"id\":2,\"tags\":[\"z\"],\"reviews\":[{\"by\":\"r\"}]}]}");
    Class.forName("cdata.jdbc.json.JSONDriver");
    try (Connection c = DriverManager.getConnection("jdbc:json:URI=" + f + ";JSONPath=$.books;BackwardsCompatibilityMode=true" + settings)) {
      ResultSet r = new JSONJDBCClassFactory().createStatement((ConnectionImpl) c, ResultSet.TYPE_FORWARD_ONLY,
          ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT).executeQuery(sql);
      StringBuilder sb = new StringBuilder();
      while (r.next()) {
        for (int i = 1; i <= r.getMetaData().getColumnCount(); i++) {
          sb.append(r.getString(i)).append(i < r.getMetaData().getColumnCount() ? "|" : ";");
        }
      }
      return sb.toString();
    }
  }

  @Test
  void nestedArraysAreJsonText() throws Exception {
    assertEquals("[\"x\",\"y\"]|[{\"by\":\"p\"},{\"by\":\"q\"}];[\"z\"]|[{\"by\":\"r\"}];",
        row("", "SELECT tags, reviews FROM books ORDER BY id"));
  }

  @Test
  void flattenArraysReadsEachEntryByIndex() throws Exception {
    assertEquals("x|y|p|q;z|null|r|null;",
        row(";FlattenArrays=2", "SELECT [tags.0], [tags.1], [reviews.by.0], [reviews.by.1] FROM books ORDER BY id"));
  }
}
