package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ScriptAttributeStoreTest {

  @Test
  void indexedValuesPadCountAndRefuseAmbiguousReads() throws Exception {
    MetaAttributes item = new MetaAttributes();
    item.putValue("a#1", "x");
    item.putValue("a#3", "z");
    assertEquals("", item.getAttribute("a#2"));
    assertEquals("3", item.getAttribute("a#"));
    assertNull(item.getAttribute("a#4"));
    item.putValue("a#", "w");
    assertEquals("w", item.getAttribute("a#4"));
    ConnectionException e = assertThrows(ConnectionException.class, () -> item.getAttribute("a"));
    assertTrue(e.getMessage().contains("attrname#1"));
  }

  @Test
  void metaNamesCountMatchesAndCannotBeSet() throws Exception {
    MetaAttributes item = new MetaAttributes();
    item.putValue("x:one", "1");
    item.putValue("x:two", "2");
    item.putValue("plain", "3");
    assertEquals("2", item.getAttribute("x:*"));
    assertEquals("1", item.getAttribute("p*"));
    ConnectionException e = assertThrows(ConnectionException.class, () -> item.putValue("x:*", "v"));
    assertTrue(e.getMessage().contains("meta attribute"));
    assertFalse(item.trySetValue("bad name", "v"));
  }

  @Test
  void caseSensitivityDecidesLookupAndCannotBeDropped() throws Exception {
    MetaAttributes plain = new MetaAttributes(false);
    plain.putValue("Name", "v");
    assertEquals("v", plain.getAttribute("NAME"));

    MetaAttributes exact = new MetaAttributes(true);
    exact.putValue("Name", "v");
    assertNull(exact.getAttribute("NAME"));
    assertThrows(ConnectionException.class, () -> exact.setFlag(false));
  }

  @Test
  void valueCapIs16384() throws Exception {
    MetaAttributes item = new MetaAttributes();
    item.putValue("a#16384", "last");
    assertEquals("16384", item.getAttribute("a#"));
    ConnectionException e = assertThrows(ConnectionException.class, () -> item.putValue("a#16385", "v"));
    assertTrue(e.getMessage().contains("16384"));
    assertFalse(item.trySetValue("a#16385", "v"));
  }

  @Test
  void hashItemsKeepPositions() throws Exception {
    MetaAttributes item = new MetaAttributes("row", false, false);
    item.putValue("a", "1");
    item.setValue("b", "2");
    item.setValue("b", "3");
    assertEquals(1, item.indexOfKey("B"));
    assertEquals(2, item.countAtIndex(1));
    assertEquals("3", item.getArrayValue(1, 1));
    assertThrows(ConnectionException.class, () -> item.getValueByIndex(1));
    item.setFilter("a");
    assertEquals(0, item.indexOfKey("b"));
  }
}
