package BelraNia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * JsonConnectionConfigurer copies the connection's JSON properties into an operation's settings:
 * DataModel is upper-cased and must be one of the three models, and the whole URI list stays in
 * the settings.
 */
class ConnJsonConnectionConfigurerTest {

  static class Conn extends JsonConnection {
    @Override
    public Command createCommand() {
      throw new UnsupportedOperationException();
    }
  }

  private static ConnectionProperties apply(JsonConnection c) throws Exception {
    JsonContext ctx = new JsonContext();
    ctx.put("connection", c);
    PropertyRow settings = new PropertyRow();
    JsonConnectionConfigurer.applyConnectionSettings(ctx, settings);
    return settings;
  }

  @Test
  void dataModelIsCheckedAndUriListKept() throws Exception {
    Conn c = new Conn();
    c.setPropertyValue("URI", "http://127.0.0.1/a.json,http://127.0.0.1/b.json");
    c.setPropertyValue("DataModel", "relational");
    c.setPropertyValue("JSONPath", "$.items");
    ConnectionProperties settings = apply(c);
    assertEquals("RELATIONAL", settings.get("datamodel"));
    assertEquals("$.items", settings.get("jsonpath"));
    assertEquals("http://127.0.0.1/a.json,http://127.0.0.1/b.json", settings.get("uri"));

    c.setPropertyValue("DataModel", "tree");
    JsonException e = assertThrows(JsonException.class, () -> apply(c));
    assertEquals("Invalid DataModel Specified: TREE", e.getMessage());
  }
}
