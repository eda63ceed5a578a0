package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ScriptCaseTest {

  private static ScriptElement caseIn(String parent, String value, String match) {
    ScriptElement select = new ScriptElement(parent, null, 1);
    ScriptElement c = new ScriptElement("rsb:case", select, 2);
    c.attributes.add(new Attribute("value", "", "", value));
    if (match != null) {
      c.attributes.add(new Attribute("match", "", "", match));
    }
    return c;
  }

  @Test
  void caseMatchesByModeAgainstTheItem() throws Exception {
    ServiceContext ctx = new ServiceContext();
    ctx.item.putValue("name", "report.csv");
    ctx.item.putValue("tag#1", "a");
    ctx.item.putValue("tag#2", "b");

    assertTrue(new CaseClause(caseIn("rsb:select", "*.csv", "glob")).matches2("x.csv", ctx));
    assertFalse(new CaseClause(caseIn("rsb:select", "*.csv", "glob")).matches2("x.txt", ctx));
    assertTrue(new CaseClause(caseIn("rsb:select", "[name]", null)).matches2("report.csv", ctx));
    assertTrue(new CaseClause(caseIn("rsb:select", "\\.c.v$", "regex")).matches2("a.csv", ctx));
    assertTrue(new CaseClause(caseIn("rsb:select", "[tag#]-[tag#2]", null)).matches2("2-b", ctx));
  }

  @Test
  void formatterFunctionsTakeEvaluatedParameters() throws Exception {
    ServiceContext ctx = new ServiceContext();
    ctx.item.putValue("a", "x");
    ctx.item.putValue("b", "y");
    ctx.functions.put("concat", new Describable() {
      public String getDescription() { return ""; }
      public String evaluate(String[] values, String[] params) { return values[0] + params[0] + params[1]; }
    });
    assertEquals("x-y!", new ParamExpression("[a | concat('-[b]', '!')]", null).evaluate(ctx));
    JsonException e = assertThrows(JsonException.class, () -> new ParamExpression("[a | nosuch()]", null).evaluate(ctx));
    assertTrue(e.getMessage().contains("Unknown formatter"));
  }

  @Test
  void staticFunctionIsLookedUpInTheNamespacesFunctionClass() throws Exception {
    ServiceContext ctx = new ServiceContext();
    assertEquals("aa", new AttributeFormatter2("x", new java.util.Vector(java.util.List.of(new ParamExpression("a", null))), "", null)
        .evaluateStaticFunction(ctx, "BelraNia", "twice"));
  }

  @Test
  void caseOutsideSelectOrWithUnknownAttributesIsRefused() {
    ScriptException e = assertThrows(ScriptException.class, () -> new CaseClause(caseIn("rsb:if", "x", null)));
    assertTrue(e.getMessage().contains("cannot be within rsb:if"));
    assertThrows(ScriptException.class, () -> new CaseClause(caseIn("rsb:select", "x", "fuzzy")));
  }
}

class RSBFunctions {
  public static String twice(String s) { return s + s; }
}
