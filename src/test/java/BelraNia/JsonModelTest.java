package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Data models, FlattenArrays and JSONROWS over a local file, through DriverManager and the JDBC statement. */
public class JsonModelTest {

  static {
    try {
      Class.forName("cdata.jdbc.json.JSONDriver");
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  private static final String BOOKS = "{\"books\":[{\"id\":1,\"title\":\"A\",\"reviews\":[{\"by\":\"p\",\"stars\":5},{\"by\":\"q\",\"stars\":3}]},"
      + "{\"id\":2,\"title\":\"B\",\"reviews\":[{\"by\":\"r\",\"stars\":4}]}]}";

  @TempDir
  Path dir;

  /** The column names of the last result. */
  private List<String> columns = new ArrayList<String>();

  /** Each row as "col=value" pairs of the given columns. */
  private List<String> rows(String text, String settings, String sql, String... cols) throws Exception {
    Path f = dir.resolve("data.json");
    Files.writeString(f, text);
    List<String> out = new ArrayList<String>();
    try (Connection c = DriverManager.getConnection("jdbc:json:URI=" + f + ";" + settings)) {
      Statement s = new cdata.jdbc.json.JSONJDBCClassFactory().createStatement((ConnectionImpl) c, ResultSet.TYPE_FORWARD_ONLY,
          ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
      try (ResultSet rs = s.executeQuery(sql)) {
        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
          columns.add(rs.getMetaData().getColumnName(i));
        }
        while (rs.next()) {
          StringBuilder sb = new StringBuilder();
          for (String col : cols) {
            sb.append(sb.length() > 0 ? " " : "").append(col).append('=').append(rs.getString(col));
          }
          out.add(sb.toString());
        }
      }
    }
    return out;
  }

  @Test
  void flattenedDocumentsJoinNestedDocumentsToTheirParentRow() throws Exception {
    assertEquals(List.of("title=A by=p", "title=A by=q", "title=B by=r"), rows(BOOKS,
        "DataModel=FlattenedDocuments;JSONPath='$.books;$.books.reviews'", "SELECT * FROM books", "title", "by"));
  }

  @Test
  void relationalChildRowsCarryTheirParentKey() throws Exception {
    assertEquals(List.of("books_id=1 by=p", "books_id=1 by=q", "books_id=2 by=r"), rows(BOOKS,
        "DataModel=Relational;JSONPath='$.books;$.books.reviews'", "SELECT * FROM reviews", "books_id", "by"));
  }

  @Test
  void documentModelRefusesNestedJsonPaths() throws Exception {
    Exception e = assertThrows(Exception.class, () -> rows(BOOKS, "JSONPath='$.books;$.books.reviews'", "SELECT * FROM books", "id"));
    assertEquals("Nested JSONPaths cannot be specified when using the Document Data Model.", e.getMessage());
  }

  @Test
  void flattenArraysGivesEachArrayEntryItsOwnColumn() throws Exception {
    assertEquals(List.of("reviews.stars.0=5 reviews.stars.1=3", "reviews.stars.0=4 reviews.stars.1=null"), rows(BOOKS,
        "FlattenArrays=2;JSONPath=$.books", "SELECT * FROM books", "reviews.stars.0", "reviews.stars.1"));
  }

  @Test
  void jsonRowsReadsColumnNamesAndRowsByTheirPathPrefixes() throws Exception {
    String text = "{\"meta\":{\"columns\":[{\"name\":\"id\",\"type\":\"int\"},{\"name\":\"city\"}]},\"rows\":[[1,\"Oslo\"],[2,\"Rome\"]]}";
    List<String> got = rows(text, "JSONFormat=JSONRows;JSONPath='columns:$.meta.columns;columnname:$.meta.columns.name;rows:$.rows'",
        "SELECT * FROM rows", "id", "city");
    assertEquals(List.of("id=1 city=Oslo", "id=2 city=Rome"), got);
    assertEquals(List.of("city", "id"), columns, "the column definitions are neither rows nor columns");
  }

  @Test
  void characterAcrossTheFileReadBoundaryStaysWhole() throws Exception {
    String name = "\u00e9".repeat(6000);
    // the leading space puts a two-byte character across the first 10 KB read of the file
    assertEquals(List.of("name=" + name), rows(" {\"people\":[{\"name\":\"" + name + "\"}]}", "JSONPath=$.people",
        "SELECT * FROM people", "name"));
  }
}
