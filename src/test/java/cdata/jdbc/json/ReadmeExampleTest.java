package cdata.jdbc.json;

import static org.junit.jupiter.api.Assertions.assertEquals;

import BelraNia.ConnectionImpl;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The example of the README's "Connecting" section, as written there. */
class ReadmeExampleTest {
  @Test
  void readmeExampleGroupsThePeopleByCity(@TempDir Path dir) throws Exception {
    Path file = dir.resolve("people.json");
    Files.write(file, "{\"people\":[{\"name\":\"Ann\",\"city\":\"Oslo\"},{\"name\":\"Bob\",\"city\":\"Rome\"},{\"name\":\"Cy\",\"city\":\"Oslo\"}]}".getBytes("UTF-8"));
    Connection conn = DriverManager.getConnection(
        "jdbc:json:URI=" + file + ";DataModel=Document;JSONPath='$.people'");
    Statement st = new JSONJDBCClassFactory().createStatement((ConnectionImpl) conn,
        ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
    ResultSet rs = st.executeQuery("SELECT city, COUNT(*) FROM people GROUP BY city ORDER BY city");
    StringBuilder rows = new StringBuilder();
    while (rs.next()) {
      rows.append(rs.getString(1)).append('=').append(rs.getInt(2)).append(' ');
    }
    assertEquals("Oslo=2 Rome=1 ", rows.toString());
    conn.close();
  }
}
