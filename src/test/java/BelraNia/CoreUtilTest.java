package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Hashtable;
import org.junit.jupiter.api.Test;

class CoreUtilTest {

  @Test
  void booleanSettingsAreLenientButParseBooleanRefusesText() throws Exception {
    assertTrue(JsonUtil.toBoolean("Yes", false));
    assertFalse(JsonUtil.toBoolean("0", true));
    assertTrue(JsonUtil.toBoolean("maybe", true));
    assertTrue(JsonUtil.parseBoolean("", true));
    JsonException e = assertThrows(JsonException.class, () -> JsonUtil.parseBoolean("maybe", false));
    assertTrue(e.getMessage().contains("maybe"));
  }

  @Test
  void splitKeepsEmptyPartsUnlessTrimmed() {
    assertArrayEquals(new String[] { "a", "", " b " }, JsonUtil.split("a,, b ", ","));
    assertArrayEquals(new String[] { "a", "b" }, JsonUtil.split("a,, b ", true, ","));
    assertEquals(5, JsonUtil.toInt(" 5 ", -1));
    assertEquals(-1, JsonUtil.toInt("5x", -1));
  }

  @Test
  void formatReplacesOnlyGivenPlaceholders() {
    assertEquals("DELETE FROM t WHERE ('a''b') {2}",
        JsonUtil.format("DELETE FROM {0} WHERE ({1}) {2}", new String[] { "t", "'a''b'" }));
  }

  @Test
  void metadataPatternsAndLike() {
    StringBuilder clean = new StringBuilder();
    assertFalse(JsonUtil.hasWildcards("my\\_table", clean));
    assertEquals("my_table", clean.toString());
    assertTrue(JsonUtil.hasWildcards("my_table", null));
    assertTrue(JsonUtil.matchesLike("ab%", "ABCD"));
    assertFalse(JsonUtil.matchesLike("a_c", "abbc"));
  }

  @Test
  void exceptionMessagesAndSettingsText() {
    Exception wrapped = new RuntimeException(null, new IllegalStateException("inner"));
    assertEquals("inner", ExceptionFormatter.format(wrapped));
    assertEquals("java.lang.NullPointerException", ExceptionFormatter.format(new NullPointerException()));
    Hashtable s = Environment.parseSettings("Verbosity=3; Logfile=\"a;b.txt\";bad;Other = x ");
    assertEquals("3", s.get("Verbosity"));
    assertEquals("a;b.txt", s.get("Logfile"));
    assertEquals("x", s.get("Other"));
    assertEquals(3, s.size());
  }

  @Test
  void propertyTableIsReadInStridesOfTen() {
    PropertyList props = ConnectionProperties2.getConnectionProperties();
    ConnectionProperties first = props.get(0);
    assertEquals("AccessKey", first.get("PropertyName"));
    assertEquals("Authentication", first.get("category"));
    for (int i = 0; i < props.size(); i++) {
      String type = props.get(i).get("Type");
      assertTrue(type.equals("String") || type.equals("Boolean") || type.equals("Integer")
          || type.equals("Long") || type.equals("Enum"), props.get(i).get("Name") + ": " + type);
    }
  }
}
