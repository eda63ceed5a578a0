package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

class MetaColumnCollectionTest {

  private static ColumnCollection2 schemas() {
    return new ColumnCollection2(new ColumnInfo[] { new ColumnInfo("B", "Sales", null),
        new ColumnInfo("a", "Sales", null), new ColumnInfo("A", "hr", null), new ColumnInfo("c", "Archive", null) });
  }

  private static int count(String pattern, String column) {
    ColumnCollection2 c = schemas();
    c.filter(Arrays.asList(RestrictionFilter.create(pattern, column)));
    return c.size();
  }

  @Test
  void namePatternsFilterByKeyOrCatalogIgnoringCase() {
    assertEquals(4, count(null, null));
    assertEquals(2, count("SALES", null));
    assertEquals(2, count("sa%", null));
    assertEquals(1, count("%ive", null));
    assertEquals(3, count("%a%", null));
    assertEquals(2, count("s_les", null));
    assertEquals(2, count("a", "CatalogName"));
    // Only CatalogName is a known column; any other matches nothing.
    assertEquals(0, count("a", "Other"));
  }

  @Test
  void sortsByCatalogThenNameAndLooksUpByKey() throws Exception {
    ColumnCollection2 c = schemas();
    c.sort();
    assertEquals("hr", c.getValueAt(0));
    assertEquals("Sales", c.getValueAt(1));
    assertEquals("B", c.getNameAt(2));
    // Repeated keys: the later item (in sorted order) wins.
    assertEquals("B", c.getNameByKey("SALES"));
  }

  @Test
  void errorsNameTheMissingKeyIndexAndColumn() {
    ColumnCollection2 c = schemas();
    assertEquals("The key [x] does not exist.", assertThrows(JsonException.class, () -> c.getByName2("x")).getMessage());
    assertTrue(assertThrows(JsonException.class, () -> c.getAt(4)).getMessage().contains("index 4 out of range"));
    assertFalse(c.containsName(null));
    assertEquals("The column [Price] does not exist.", new ColumnNotFoundException("Price").getMessage());
  }

  @Test
  void columnListsFilterByTableAndFindColumnsOfATable() throws Exception {
    ContinuationToken cols = new ContinuationToken(new TableInfo[] { new TableInfo("Id", "Orders", 4, 10),
        new TableInfo("Id", "Items", 4, 10), new TableInfo("Name", "Items", 12, 100) });
    assertEquals(1, cols.indexOf("ID", "items"));
    assertNull(cols.find("Name", "Orders"));
    cols.filterBy(ColumnCollection.OP_LIKE, "it%", "TableName");
    assertEquals(2, cols.size());
    assertEquals("Name", cols.getColumnName(1));
    assertThrows(JsonException.class, () -> cols.getColumn("Price"));
  }
}
