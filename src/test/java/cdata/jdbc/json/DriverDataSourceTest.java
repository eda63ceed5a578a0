package cdata.jdbc.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.Reference;
import javax.naming.StringRefAddr;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DriverDataSourceTest {
  @TempDir
  Path dir;

  @Test
  void referenceRebuildsTheDataSource() throws Exception {
    JSONDataSource ds = new JSONDataSource("cdata.jdbc.json.JSONDriver", "jdbc:json:Location=" + dir + ";Timeout=7");
    Reference ref = ds.getReference();
    Object back = new JSONDataSourceObjectFactory().getObjectInstance(ref, null, null, null);
    Connection c = ((JSONDataSource) back).getConnection("ignored", "ignored");
    assertNotNull(c);
    c.close();
  }

  @Test
  void foreignReferenceIsRefused() {
    Reference ref = new Reference(JSONDataSource.class.getName(), JSONDataSourceObjectFactory.class.getName(), null);
    ref.add(new StringRefAddr("class", "other.DataSource"));
    ref.add(new StringRefAddr("_url", "jdbc:json:"));
    SQLException e = assertThrows(SQLException.class,
        () -> new JSONDataSourceObjectFactory().getObjectInstance(ref, null, null, null));
    assertEquals("Invalid JSONDataSource Reference.", e.getMessage());
  }
}
