package BelraNia;

/**
 * The behaviour of rsb:if: compares the value of the attribute attr of the current item (or of
 * the item named by item) with the value expression by operator (equals when none: equals,
 * notequals, contains, notcontains, startswith, endswith, greaterthan, lessthan, isnull,
 * isnotnull, hasvalue, isempty), then runs its children (except rsb:else) when it holds and its
 * rsb:else children when it does not. Numbers compare as numbers, other values as text.
 */
public class IfKeyword extends IfElement implements Keyword
{
  private final String attr;
  private final String operator;
  private final ParamExpression value;

  public IfKeyword(ScriptElement element) throws ScriptException
  {
    this.element = element;
    this.attr = ScriptLoader.attr(element, "attr");
    if (attr == null) {
      throw new ScriptException("rsb:if", "Attribute attr must be specified.", element);
    }
    this.operator = JsonUtil.valueOrDefault(ScriptLoader.attr(element, "operator"), "equals").toLowerCase();
    String v = ScriptLoader.attr(element, "value");
    this.value = v == null ? null : new ParamExpression(v, element);
  }

  public boolean holds(ServiceContext ctx) throws JsonException
  {
    MetaAttributes item = ScriptKeywords.itemOf(element, ctx, "item");
    String actual = item.getAttribute(attr);
    String expected = value == null ? null : value.evaluate(ctx);
    switch (operator) {
      case "isnull": return actual == null;
      case "isnotnull": return actual != null;
      case "hasvalue": return !JsonUtil.isNullOrEmpty(actual);
      case "isempty": return JsonUtil.isNullOrEmpty(actual);
      default: break;
    }
    if (expected == null) {
      throw new ScriptException("rsb:if", "Attribute value must be specified for the operator " + operator + ".", element);
    }
    String a = actual == null ? "" : actual;
    switch (operator) {
      case "equals": return a.equals(expected);
      case "notequals": return !a.equals(expected);
      case "contains": return a.contains(expected);
      case "notcontains": return !a.contains(expected);
      case "startswith": return a.startsWith(expected);
      case "endswith": return a.endsWith(expected);
      case "greaterthan": return compare(a, expected) > 0;
      case "lessthan": return compare(a, expected) < 0;
      default:
        throw new ScriptException("rsb:if", "Unknown operator " + operator + ".", element);
    }
  }

  private static int compare(String a, String b)
  {
    try {
      return Double.compare(Double.parseDouble(a.trim()), Double.parseDouble(b.trim()));
    } catch (NumberFormatException e) {
      return a.compareTo(b);
    }
  }

  @Override
  public void execute(ServiceContext ctx) throws JsonException
  {
    ctx.checkAbort();
    ctx.setCurrentElement(element.elementId);
    if (holds(ctx)) {
      ScriptKeywords.runChildren(element, ctx, "rsb:else");
    } else {
      java.util.Vector children = element.getChildren();
      for (int i = 0; i < children.size(); i++) {
        ScriptElement c = (ScriptElement) children.elementAt(i);
        if (c.getName().equals("rsb:else")) {
          ((Keyword) c.keyword).execute(ctx);
        }
      }
    }
  }

  @Override
  public void compile(CodeWriter cx) throws JsonException
  {
    cx.unsupported("rsb:if");
  }
}
