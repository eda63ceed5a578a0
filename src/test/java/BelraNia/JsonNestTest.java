package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Arrays and objects nested in a row, by FlattenArrays and FlattenObjects, as the property descriptions say. */
public class JsonNestTest {

  static {
    try {
      Class.forName("cdata.jdbc.json.JSONDriver");
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  private static final String BOOKS = "{\"books\":[{\"id\":1,\"tags\":[\"x\",\"y\"],\"author\":{\"name\":\"N\\\"1\"},"
      + "\"reviews\":[{\"by\":\"p\",\"stars\":5},{\"by\":\"q\",\"stars\":3}]},{\"id\":2,\"tags\":[],\"reviews\":[{\"by\":\"r\",\"stars\":4}]}]}";

  @TempDir
  Path dir;

  /** SELECT * FROM the table: first the column names, then each row's values. */
  private List<String> select(String text, String settings, String table) throws Exception {
    Path f = dir.resolve("data.json");
    Files.writeString(f, text);
    List<String> out = new ArrayList<String>();
    try (Connection c = DriverManager.getConnection("jdbc:json:URI=" + f + ";" + settings)) {
      Statement s = new cdata.jdbc.json.JSONJDBCClassFactory().createStatement((ConnectionImpl) c, ResultSet.TYPE_FORWARD_ONLY,
          ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
      try (ResultSet rs = s.executeQuery("SELECT * FROM " + table)) {
        ResultSetMetaData md = rs.getMetaData();
        StringBuilder cols = new StringBuilder();
        for (int i = 1; i <= md.getColumnCount(); i++) {
          cols.append(i > 1 ? " " : "").append(md.getColumnName(i));
        }
        out.add(cols.toString());
        while (rs.next()) {
          StringBuilder row = new StringBuilder();
          for (int i = 1; i <= md.getColumnCount(); i++) {
            row.append(i > 1 ? " | " : "").append(rs.getString(i));
          }
          out.add(row.toString());
        }
      }
    }
    return out;
  }

  @Test
  void nestedArraysAreJsonTextUnlessFlattened() throws Exception {
    assertEquals(List.of("author.name id reviews tags",
        "N\"1 | 1 | [{\"by\":\"p\",\"stars\":5},{\"by\":\"q\",\"stars\":3}] | [\"x\",\"y\"]",
        "null | 2 | [{\"by\":\"r\",\"stars\":4}] | []"), select(BOOKS, "JSONPath=$.books", "books"));
    // the array a JSONPath makes into rows stays rows; the other arrays of the row are text
    assertEquals(List.of("author.name books:_id by id reviews:_id stars tags",
        "N\"1 | 1 | p | 1 | 1 | 5 | [\"x\",\"y\"]", "N\"1 | 1 | q | 1 | 2 | 3 | [\"x\",\"y\"]", "null | 2 | r | 2 | 3 | 4 | []"),
        select(BOOKS, "DataModel=FlattenedDocuments;JSONPath='$.books;$.books.reviews'", "books"));
  }

  @Test
  void flattenObjectsFalseGivesObjectsAsJsonText() throws Exception {
    assertEquals(List.of("author id reviews tags", "{\"name\":\"N\\\"1\"} | 1 | [{\"by\":\"p\",\"stars\":5},{\"by\":\"q\",\"stars\":3}] | [\"x\",\"y\"]",
        "null | 2 | [{\"by\":\"r\",\"stars\":4}] | []"), select(BOOKS, "JSONPath=$.books;FlattenObjects=false", "books"));
    // with FlattenArrays the objects nested in the array are the indexed columns' text
    assertEquals(List.of("author id reviews.0 reviews.1 tags.0 tags.1",
        "{\"name\":\"N\\\"1\"} | 1 | {\"by\":\"p\",\"stars\":5} | {\"by\":\"q\",\"stars\":3} | x | y",
        "null | 2 | {\"by\":\"r\",\"stars\":4} | null | null | null"),
        select(BOOKS, "JSONPath=$.books;FlattenObjects=false;FlattenArrays=2", "books"));
  }

  @Test
  void jsonRowsCellsHoldingArraysOrObjectsAreJsonText() throws Exception {
    String text = "{\"cols\":[{\"name\":\"id\"},{\"name\":\"tags\"},{\"name\":\"o\"}],"
        + "\"rows\":[[1,[\"a\",[2]],{\"k\":\"v\"}],[2,[],null]]}";
    assertEquals(List.of("id o tags", "1 | {\"k\":\"v\"} | [\"a\",[2]]", "2 | null | []"), select(text,
        "JSONFormat=JSONRows;JSONPath='columns:$.cols;columnname:$.cols.name;rows:$.rows'", "rows"));
  }
}
