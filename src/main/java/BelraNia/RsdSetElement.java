package BelraNia;

/**
 * The rsb:set keyword: sets the attribute attr of the current item (or of the item named by item)
 * to the value expression, evaluated against the current item.
 */
public class RsdSetElement implements Keyword
{
  private final ScriptElement element;
  private final String attr;
  private final String itemName;
  private final ParamExpression value;

  public RsdSetElement(ScriptElement element) throws ScriptException
  {
    this.element = element;
    this.attr = ScriptLoader.attr(element, "attr");
    this.itemName = ScriptLoader.attr(element, "item");
    if (attr == null) {
      throw new ScriptException("rsb:set", "Attribute attr must be specified.", element);
    }
    String v = ScriptLoader.attr(element, "value");
    this.value = new ParamExpression(v == null ? "" : v, element);
  }

  @Override
  public void execute(ServiceContext ctx) throws JsonException
  {
    ctx.checkAbort();
    ctx.setCurrentElement(element.elementId);
    MetaAttributes target = ctx.item;
    if (itemName != null && ctx instanceof ScriptRun) {
      target = ((ScriptRun) ctx).namedItems.get(itemName);
      if (target == null) {
        target = new MetaAttributes(itemName);
        ((ScriptRun) ctx).namedItems.put(itemName, target);
      }
    }
    ScriptRun.setValue(target, attr, value.evaluate(ctx), true);
  }

  @Override
  public void compile(CodeWriter cx) throws JsonException
  {
    cx.unsupported("rsb:set");
  }
}
