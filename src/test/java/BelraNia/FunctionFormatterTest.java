package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The formatter-style functions ([attr | name(params)] and the SqlString/SqlMath/SqlDate ones) through Describable. */
class FunctionFormatterTest {

  private static String run(Describable d, String value, String... params) throws JsonException {
    return d.evaluate(new String[] {value}, params);
  }

  private static String error(Describable d, String value, String... params) {
    return assertThrows(JsonException.class, () -> run(d, value, params)).getMessage();
  }

  @Test
  void sqlFormatterFunctions() throws Exception {
    assertEquals("1.0", run(new CosineFunction(), null, "0"));
    assertEquals("The value x is not a numeric.", error(new CosineFunction(), null, "x"));
    assertEquals("You must set one parameter.", error(new CosineFunction(), null));
    assertEquals("2024-01-05 10:20:30.007", run(new DateTimeFromPartsFunction(), null, "2024", "1", "5", "10", "20", "30", "7"));
    assertEquals("Month is not a valid value.", error(new DateTimeFromPartsFunction(), null, "2024", "x", "5", "10", "20", "30", "7"));
    assertEquals("R163", run(new SoundexFunction(), null, "Robert"));
    assertEquals("L000", run(new SoundexFunction(), null, "Lee"));
    assertEquals("1", run(new ContainsFunction(), null, "hello", "ell"));
    assertEquals("0", run(new ContainsFunction(), null, "hello", "x"));
    assertEquals("Two parameters are required.", error(new ContainsFunction(), null, "hello"));
    assertEquals("ello", run(new SubstringFunction(), null, "hello", "2", "10"));
    assertEquals("You must specify a positive number for the length.", error(new SubstringFunction(), null, "hello", "1", "-1"));
    assertTrue(run(new GetDateFunctionInfo(), null).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
  }

  @Test
  void attributeFormatters() throws Exception {
    assertEquals("aGk=", run(new Base64Formatter(), "hi"));
    assertEquals("$1,234.50", run(new CurrencyFunction(), "1234.5"));
    assertEquals("$1,235", run(new CurrencyFunction(), "1234.6", "0"));
    assertEquals("x", run(new EmptyFunction(), "", "x"));
    assertEquals("y", run(new EmptyFunction(), "a", "x", "y"));
    assertEquals("You must set one parameter.", error(new EmptyFunction(), "a"));
    assertEquals("adef", run(new RemoveFunction(), "abcdef", "1", "2"));
    assertEquals("a", run(new RemoveFunction(), "abcdef", "1"));
    assertEquals("yes", run(new StartsWithFunction(), "hello", "he", "yes", "no"));
    assertEquals("false", run(new StartsWithFunction(), "hello", "lo"));
    assertEquals("s3://b.s3.amazonaws.com/p/f?SharedKey=s&AccessKey=a", run(new S3LinkFunction(), "v", "s", "a", "b", "p/f"));
    assertEquals("You must provide at least a sharedkey, accesskey, bucket, and path in order to retrieve a link", error(new S3LinkFunction(), "v", "s"));
    assertEquals("This formatter accepts only single valued attributes.",
        assertThrows(JsonException.class, () -> new Base64Formatter().evaluate(new String[] {"a", "b"}, new String[0])).getMessage());
    assertTrue(error(new Base64Formatter(), null).startsWith("The attribute does not exist."));
  }

  @Test
  void arrayMedian() throws Exception {
    ArrayMedianFunction median = new ArrayMedianFunction();
    assertEquals("3", median.evaluate(new String[] {"5", "1", "3"}, new String[0]));
    assertEquals("2.5", median.evaluate(new String[] {"4", "x", "3", "2"}, new String[0]));
  }

  @Test
  void defaultFunctionSeesMissingAttributes() throws Exception {
    assertEquals("none", run(new DefaultFunction(), null, "none"));
    assertEquals("", run(new DefaultFunction(), null));
    assertEquals("has", run(new DefaultFunction(), "a", "none", "has"));
    assertEquals("a", run(new DefaultFunction(), "a", "none"));
  }
}
