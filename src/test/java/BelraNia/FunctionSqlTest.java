package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The engine SQL functions (FunctionBase) on good and bad arguments. */
class FunctionSqlTest {

  private static String error(FunctionBase f, Object... args) {
    return assertThrows(JsonException.class, () -> f.evaluate(args)).getMessage();
  }

  @Test
  void numericFunctions() throws Exception {
    assertEquals(3, new CeilingFunction().evaluate(new Object[] {2.1}));
    assertEquals(9.0, new SquareFunction().evaluate(new Object[] {"3"}));
    assertEquals(1.0, (Double) new LogFunction().evaluate(new Object[] {Math.E}), 1e-12);
    assertNull(new LogFunction().evaluate(new Object[] {null}));
    assertEquals("You must set 1 to 255 parameters.", error(new CeilingFunction()));
    assertEquals("You must set 1 to 1 parameters.", error(new SquareFunction(), 1, 2));
  }

  @Test
  void stringFunctions() throws Exception {
    assertEquals("he", new LeftFunction().evaluate(new Object[] {"hello", 2}));
    assertEquals("abc", new LeftFunction().evaluate(new Object[] {"abc", 9}));
    assertEquals("The count value requires a positive number.", error(new LeftFunction(), "abc", -1));
    assertEquals("ello", new SubstringFunction2().evaluate(new Object[] {"hello", 2, 10}));
    assertEquals("", new SubstringFunction2().evaluate(new Object[] {"hello", 9, 1}));
    assertEquals("You must specify a positive number for the length.", error(new SubstringFunction2(), "abc", 1, -1));
    assertEquals("olleh", new ReverseFunction().evaluate(new Object[] {"hello"}));
  }

  @Test
  void errorsFollowTheLanguage() {
    Messages.setLanguage("ja");
    try {
      assertEquals("集計する値に正数を設定する必要があります。", error(new LeftFunction(), "abc", -1));
      assertEquals("You must set 2 - 2 parameters.", error(new LeftFunction(), "abc"));
    } finally {
      Messages.setLanguage("en");
    }
  }

  @Test
  void dateFunctions() throws Exception {
    assertEquals(new DateTime(2024, 2, 29), new DateFromPartsFunction().evaluate(new Object[] {2024, "2", 29}));
    assertNull(new DateFromPartsFunction().evaluate(new Object[] {2024, null, 1}));
    assertThrows(IllegalArgumentException.class, () -> new DateFromPartsFunction().evaluate(new Object[] {2023, 2, 29}));
    assertEquals(2, new QuarterFunction().evaluate(new Object[] {"2024-05-03"}));
    assertEquals(4, new QuarterFunction().evaluate(new Object[] {new DateTime(2024, 12, 31)}));
    DateTime utc = (DateTime) new GetUtcDateFunction().evaluate(new Object[] {"2024-01-05T10:00:00+02:00"});
    assertEquals("2024-01-05 08:00 +00:00", utc.format("yyyy-MM-dd HH:mm zzz"));
    assertNull(new GetUtcDateFunction().evaluate(new Object[] {"not a date"}));
    assertTrue(new GetUtcDateFunction().evaluate(new Object[0]) instanceof DateTime);
  }

  @Test
  void format() throws Exception {
    FormatFunction f = new FormatFunction();
    assertEquals("2024/01/05", f.evaluate(new Object[] {"2024-01-05", "yyyy/MM/dd"}));
    assertEquals("2024-01-05", f.evaluate(new Object[] {"05.01.2024", "dd.MM.yyyy", "yyyy-MM-dd"}));
    assertEquals("2024-01-05 13:30", f.evaluate(new Object[] {"1/5/2024 1:30 PM", "yyyy-MM-dd HH:mm"}));
    assertEquals("10:20:30.007", f.evaluate(new Object[] {new DateTime(2024, 1, 5, 10, 20, 30, 7), "HH:mm:ss.fff"}));
    assertEquals("1,234.50", f.evaluate(new Object[] {1234.5, "#,##0.00"}));
    assertEquals("abc", f.evaluate(new Object[] {"abc", "0.0"}));
  }

  @Test
  void formatKeepsTheDecimalPartOfANumberWhereThePeriodGroups() throws Exception {
    java.util.Locale locale = java.util.Locale.getDefault();
    java.util.Locale.setDefault(java.util.Locale.GERMANY);
    try {
      assertEquals("1234,50", new FormatFunction().evaluate(new Object[] {1234.5, "0.00"}));
    } finally {
      java.util.Locale.setDefault(locale);
    }
  }
}
