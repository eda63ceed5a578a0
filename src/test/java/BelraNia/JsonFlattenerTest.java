package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;

class JsonFlattenerTest {

  static final String PEOPLE = "{\"people\":[{\"name\":\"a\",\"pets\":[{\"k\":\"dog\"},{\"k\":\"cat\"}]},"
      + "{\"name\":\"b\",\"pets\":[{\"k\":\"fish\"}]}]}";

  /** Reads PEOPLE the way JsonGetOps sets the flattener up: mapped columns only. */
  static List<ConfigEntry> flatten(String model, String root, String... paths) throws Exception {
    Hashtable<String, String> columns = new Hashtable<String, String>();
    columns.put("/json/people/name", "name");
    columns.put("/json/people/pets/k", "pet");
    JsonContext c = new JsonContext();
    JsonFlattener f = new JsonFlattener(c);
    f.setIncludeUnmatched(false);
    f.setMode(model);
    f.setPathValues(columns);
    f.setNamePaths(new Hashtable<String, String>());
    if (root != null) {
      f.setRootPath(root);
    }
    f.setPaths(new ArrayList<String>(Arrays.asList(paths)));
    f.parseSource(PEOPLE);
    f.finish();
    return c.getItems();
  }

  @Test
  void documentModelKeepsArraysInOneRow() throws Exception {
    List<ConfigEntry> rows = flatten("DOCUMENT", null, "$.people");
    assertEquals(2, rows.size());
    assertEquals("dog,cat", rows.get(0).get("pet"));
    assertEquals(0, rows.get(0).count("_id"));            // no key columns in the document model
  }
}
