package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The script driver over schema files under Location and the embedded scripts. */
public class RsdReaderTest {

  /** An operation that pushes three rows: id and name (prefix input + id + TableName input). */
  public static class Rows implements RowHandler {
    public String getInfo() {
      return "<rsb:info desc='rows'><input name=prefix desc='p'/><output name=id/></rsb:info>";
    }

    public void execute(JsonContext c) throws JsonException {
      for (int i = 1; i <= 3; i++) {
        c.getItem().setValue("id", "" + i);
        c.getItem().setValue("name", c.getInput("prefix") + i + "/" + c.getInput("TableName"));
        c.pushItem();
      }
    }
  }

  @TempDir
  Path dir;

  private RsdReader reader;

  private static final String TABLE = "<rsb:script xmlns:rsb='urn:rsb'>"
      + "<rsb:info title='people' description='People' other:jsonpath='$.people'>"
      + "<attr name='id' xs:type='int' key='true'/><attr name='name' columnsize='100'/>"
      + "<input name='limit' default='2'/></rsb:info>"
      + "<rsb:script method='GET'><rsb:set attr='prefix' value='[missing | def(P-)]'/>"
      + "<rsb:call op='rsdtestrows'><rsb:if attr='id' value='2' operator='greaterthan'><rsb:else><rsb:push/></rsb:else></rsb:if></rsb:call>"
      + "</rsb:script><rsb:script method='POST'><rsb:throw code='x' desc='no posts'/></rsb:script></rsb:script>";

  private static final String VIEW = "<rsb:script xmlns:rsb='urn:rsb'><rsb:info title='v'><attr name='a'/></rsb:info>"
      + "<rsb:script method='GET'><rsb:push/></rsb:script></rsb:script>";

  @BeforeEach
  void setUp() throws Exception {
    Files.writeString(dir.resolve("people.rsd"), TABLE);
    Files.writeString(dir.resolve("v.rsd"), VIEW);
    ScriptOps.register("rsdtestrows", Rows.class.getName());
    final Map<String, String> props = new HashMap<String, String>();
    props.put("location", dir.toString());
    MetadataSource ms = (MetadataSource) Proxy.newProxyInstance(MetadataSource.class.getClassLoader(),
        new Class[] { MetadataSource.class }, (p, m, args) -> {
          switch (m.getName()) {
            case "getProperty": return props.get(((String) args[0]).toLowerCase());
            case "getKey": return "Catalog1";
            case "getType": return "JSON";
            case "getNames": return new ArrayList<String>(props.keySet());
            default: return null;
          }
        });
    reader = new RsdReader(null);
    reader.setConnection(ms);
  }

  @Test
  void schemaFilesAreTablesOrViewsByTheirMethods() throws Exception {
    ProcedureInfo[] tables = reader.getTables(null, null, null);
    assertEquals(1, tables.length);
    assertEquals("people", tables[0].getName());
    assertEquals("TABLE", tables[0].getType());
    ProcedureInfo[] views = reader.getViews(null, null, null);
    assertEquals(1, views.length);
    assertEquals("v", views[0].getName());
  }

  @Test
  void columnsComeFromTheScriptInfo() throws Exception {
    TableInfo[] cols = reader.getColumns(null, null, "people");
    assertEquals("id", cols[0].getName());
    assertEquals(java.sql.Types.INTEGER, cols[0].getDataType());
    assertTrue(cols[0].isKey());
    assertEquals(100, cols[1].getColumnSize());
    assertEquals("true", cols[2].getAttribute("IsPseudoColumn"));
  }

  @Test
  void selectRunsTheGetBlockAndReturnsThePushedRows() throws Exception {
    ResultSetWrapper rs = reader.execute(new RowQuery(ParsedQuery.parse("SELECT * FROM people"), 1), new QueryParams(), 0);
    List<String> names = new ArrayList<String>();
    while (rs.next()) {
      names.add(rs.getValue(0) + ":" + rs.getValue(1));
    }
    assertEquals(List.of("1:P-1/people", "2:P-2/people"), names);
  }

  @Test
  void writesRunThePostBlockAndViewsRefuseThem() throws Exception {
    Exception post = assertThrows(Exception.class, () -> reader.execute(
        new RowQuery(ParsedQuery.parse("INSERT INTO people (id) VALUES (1)"), 1), new QueryParams(), 0));
    assertEquals("no posts", post.getMessage());
    Exception view = assertThrows(Exception.class, () -> reader.execute(
        new RowQuery(ParsedQuery.parse("INSERT INTO v (a) VALUES (1)"), 1), new QueryParams(), 0));
    assertTrue(view.getMessage().contains("Views cannot be updated."));
  }

  @Test
  void embeddedProceduresListTheirParameters() throws Exception {
    ProcedureParameterMetadata[] params = reader.getProcedureParameters(null, null, "CreateSchema");
    assertEquals("TableName", params[0].getName());
    assertTrue(params[0].isRequired());
    assertEquals(ScriptSupport.PARAM_OUT, params[params.length - 1].getDirection());
    assertEquals("Result", params[params.length - 1].getName());
  }
}
