package BelraNia;

import java.util.List;
import java.util.Vector;

/**
 * Builds and holds the keywords of a parsed script: rsb:script (RsdContainer), rsb:set
 * (RsdSetElement), rsb:info, rsb:call, rsb:push, rsb:if / rsb:else (IfKeyword), rsb:select /
 * rsb:case (CaseClause) / rsb:default, and rsb:throw. Elements inside rsb:info (attr, input,
 * output) are its data and get no keyword.
 */
public final class ScriptKeywords
{
  private ScriptKeywords()
  {
  }

  /** Builds the keywords of the element and of everything below it. */
  public static void prepare(ScriptElement root) throws JsonException
  {
    build(root);
    ScriptTree.prepare(root);
  }

  private static void build(ScriptElement el) throws JsonException
  {
    String name = el.getName();
    if (el.keyword == null) {
      el.keyword = create(el);
    }
    if (name.equals("rsb:info")) {
      return;
    }
    Vector children = el.getChildren();
    for (int i = 0; i < children.size(); i++) {
      build((ScriptElement) children.elementAt(i));
    }
  }

  private static Object create(ScriptElement el) throws JsonException
  {
    String name = el.getName();
    switch (name) {
      case "rsb:script": return new RsdContainer(el);
      case "rsb:set": return new RsdSetElement(el);
      case "rsb:info": return new Info(el);
      case "rsb:call": return new Call(el);
      case "rsb:push": return new Push(el);
      case "rsb:if": return new IfKeyword(el);
      case "rsb:select": return new Select(el);
      case "rsb:case": return null; // built by ScriptTree (CaseClause)
      case "rsb:default": return new Block(el);
      case "rsb:throw": return new Throw(el);
      case "rsb:else":
        if (el.getParent() == null || !(el.getParent().keyword instanceof ElseContainer)) {
          throw new ScriptException("rsb:else", "rsb:else cannot be within " + (el.getParent() == null ? "the script" : el.getParent().getName()) + ".", el);
        }
        return new Block(el);
      default:
        if (name.startsWith("rsb:")) {
          throw new ScriptException(name, "Unknown keyword " + name + ".", el);
        }
        return null;
    }
  }

  /** Runs the keywords of the element's children, skipping those named skip (may be null). */
  static void runChildren(ScriptElement el, ServiceContext ctx, String skip) throws JsonException
  {
    Vector children = el.getChildren();
    for (int i = 0; i < children.size(); i++) {
      ScriptElement child = (ScriptElement) children.elementAt(i);
      if (skip != null && child.getName().equals(skip)) {
        continue;
      }
      if (child.keyword instanceof Keyword) {
        ((Keyword) child.keyword).execute(ctx);
      }
    }
  }

  /** The item named by the element's attribute, or the current item when the attribute is absent. */
  static MetaAttributes itemOf(ScriptElement el, ServiceContext ctx, String attrName) throws JsonException
  {
    String itemName = ScriptLoader.attr(el, attrName);
    if (itemName == null || !(ctx instanceof ScriptRun)) {
      return ctx.item;
    }
    MetaAttributes m = ((ScriptRun) ctx).namedItems.get(itemName);
    if (m == null) {
      throw new ScriptException(el.getName(), "The item " + itemName + " does not exist.", el);
    }
    return m;
  }

  static ScriptRun runOf(ScriptElement el, ServiceContext ctx) throws JsonException
  {
    if (!(ctx instanceof ScriptRun)) {
      throw new ScriptException(el.getName(), el.getName() + " needs a script run.", el);
    }
    return (ScriptRun) ctx;
  }

  /** Runs an operation with the item as its inputs and returns the items it pushed. */
  static List<ConfigEntry> callOp(ScriptElement el, String op, MetaAttributes input, ScriptRun run) throws JsonException
  {
    ConfigEntry inputs = run.toRow(input);
    RowHandler handler = ScriptOps.create(op, inputs);
    OpContext oc = new OpContext(inputs, run);
    handler.execute(oc);
    return oc.getItems();
  }

  /** A block that runs its children: rsb:else, rsb:default. */
  static class Block implements Keyword
  {
    final ScriptElement element;

    Block(ScriptElement element)
    {
      this.element = element;
    }

    @Override
    public void execute(ServiceContext ctx) throws JsonException
    {
      ctx.checkAbort();
      ctx.setCurrentElement(element.elementId);
      runChildren(element, ctx, null);
    }

    @Override
    public void compile(CodeWriter cx) throws JsonException
    {
      cx.unsupported(element.getName());
    }
  }

  /**
   * rsb:info. In info mode it pushes the description of the script: a SUMMARY item (info:name and
   * info:title from title, info:description, info:methods, info:properties, other:*), then one item
   * per attr (type DATA), input (INPUT) and output (OUTPUT) with its attributes as info:*. Outside
   * info mode it sets the default of each input the item has no value for.
   */
  static class Info extends Block
  {
    Info(ScriptElement element)
    {
      super(element);
    }

    @Override
    public void execute(ServiceContext ctx) throws JsonException
    {
      ctx.setCurrentElement(element.elementId);
      ScriptRun run = ctx instanceof ScriptRun ? (ScriptRun) ctx : null;
      Vector children = element.getChildren();
      if (run == null || !run.infoMode) {
        for (int i = 0; i < children.size(); i++) {
          ScriptElement c = (ScriptElement) children.elementAt(i);
          String n = ScriptLoader.attr(c, "name");
          String d = ScriptLoader.attr(c, "default");
          if (c.getName().equals("input") && n != null && d != null && n.indexOf('*') == -1
              && JsonUtil.isNullOrEmpty(ctx.item.getAttribute(n))) {
            ScriptRun.setValue(ctx.item, n, d, true);
          }
        }
        return;
      }
      ConfigEntry summary = new ConfigEntry();
      summary.setValue("info:type", "SUMMARY");
      String title = ScriptLoader.attr(element, "title");
      summary.setValue("info:name", title);
      summary.setValue("info:title", title);
      summary.setValue("info:description", JsonUtil.valueOrDefault(ScriptLoader.attr(element, "description"), ScriptLoader.attr(element, "desc")));
      ScriptElement root = element;
      while (root.getParent() != null) {
        root = root.getParent();
      }
      StringBuilder methods = new StringBuilder();
      Vector top = root.getChildren();
      for (int i = 0; i < top.size(); i++) {
        ScriptElement c = (ScriptElement) top.elementAt(i);
        String m = ScriptLoader.attr(c, "method");
        if (c.getName().equals("rsb:script") && m != null) {
          methods.append(methods.length() > 0 ? "," : "").append(m);
        }
      }
      summary.setValue("info:methods", methods.toString());
      summary.setValue("info:properties", JsonUtil.valueOrDefault(ScriptLoader.attr(element, "properties"), ""));
      copyOther(element, summary);
      run.output.add(summary);
      for (int i = 0; i < children.size(); i++) {
        ScriptElement c = (ScriptElement) children.elementAt(i);
        String kind = c.getName();
        String type = kind.equals("attr") ? "DATA" : kind.equals("input") ? "INPUT" : kind.equals("output") ? "OUTPUT" : null;
        if (type == null) {
          continue;
        }
        ConfigEntry item = new ConfigEntry();
        item.setValue("info:type", type);
        for (int j = 0; j < c.attributes.size(); j++) {
          Attribute a = (Attribute) c.attributes.elementAt(j);
          String an = a.getName().toLowerCase();
          if (an.startsWith("other:")) {
            item.setValue(a.getName(), a.getValue());
          } else if (an.endsWith(":type") || an.equals("type") || an.equals("datatype")) {
            item.setValue("info:datatype", a.getValue());
          } else if (an.equals("desc") || an.equals("description")) {
            item.setValue("info:description", a.getValue());
          } else if (an.equals("key")) {
            item.setValue("info:iskey", a.getValue());
          } else if (an.equals("readonly")) {
            item.setValue("info:isreadonly", a.getValue());
          } else if (an.equals("isnullable") || an.equals("nullable")) {
            item.setValue("info:isnullable", a.getValue());
          } else if (an.indexOf(':') == -1) {
            item.setValue("info:" + an, a.getValue());
          } else {
            item.setValue(a.getName(), a.getValue());
          }
        }
        run.output.add(item);
      }
    }

    private static void copyOther(ScriptElement el, ConfigEntry item) throws JsonException
    {
      for (int j = 0; j < el.attributes.size(); j++) {
        Attribute a = (Attribute) el.attributes.elementAt(j);
        if (a.getName().toLowerCase().startsWith("other:")) {
          item.setValue(a.getName(), a.getValue());
        }
      }
    }
  }

  /**
   * rsb:call op="name": runs the operation with the current item (or the item named by input) as
   * its inputs; for each item the operation pushes, that item becomes the current item (and the
   * item named by out) while the children of the call run.
   */
  static class Call extends Block
  {
    private final String op;

    Call(ScriptElement element) throws ScriptException
    {
      super(element);
      this.op = ScriptLoader.attr(element, "op");
      if (op == null) {
        throw new ScriptException("rsb:call", "Attribute op must be specified.", element);
      }
    }

    @Override
    public void execute(ServiceContext ctx) throws JsonException
    {
      ctx.checkAbort();
      ctx.setCurrentElement(element.elementId);
      ScriptRun run = runOf(element, ctx);
      List<ConfigEntry> rows = callOp(element, op, itemOf(element, ctx, "input"), run);
      String out = ScriptLoader.attr(element, "out");
      MetaAttributes saved = ctx.item;
      try {
        for (ConfigEntry row : rows) {
          MetaAttributes m = run.toItem(row);
          if (out != null) {
            run.namedItems.put(out, m);
          }
          ctx.item = m;
          runChildren(element, ctx, null);
        }
      } finally {
        ctx.item = saved;
      }
    }
  }

  /**
   * rsb:push: pushes the current item (or the item named by item) to the output of the script;
   * with op="name" it pushes the items of that operation, run with the current item as inputs.
   */
  static class Push extends Block
  {
    Push(ScriptElement element)
    {
      super(element);
    }

    @Override
    public void execute(ServiceContext ctx) throws JsonException
    {
      ctx.checkAbort();
      ctx.setCurrentElement(element.elementId);
      ScriptRun run = runOf(element, ctx);
      String op = ScriptLoader.attr(element, "op");
      if (op != null) {
        run.output.addAll(callOp(element, op, itemOf(element, ctx, "input"), run));
        return;
      }
      run.push(itemOf(element, ctx, "item"));
    }
  }

  /** rsb:select value="...": runs the first rsb:case that matches the value, else rsb:default. */
  static class Select extends Block
  {
    private final ParamExpression value;

    Select(ScriptElement element) throws ScriptException
    {
      super(element);
      String v = ScriptLoader.attr(element, "value");
      if (v == null) {
        throw new ScriptException("rsb:select", "Attribute value must be specified.", element);
      }
      this.value = new ParamExpression(v, element);
    }

    @Override
    public void execute(ServiceContext ctx) throws JsonException
    {
      ctx.checkAbort();
      ctx.setCurrentElement(element.elementId);
      String v = value.evaluate(ctx);
      Vector children = element.getChildren();
      for (int i = 0; i < children.size(); i++) {
        ScriptElement c = (ScriptElement) children.elementAt(i);
        if (c.keyword instanceof CaseClause && ((CaseClause) c.keyword).matches2(v, ctx)) {
          ((CaseClause) c.keyword).execute(ctx);
          return;
        }
      }
      for (int i = 0; i < children.size(); i++) {
        ScriptElement c = (ScriptElement) children.elementAt(i);
        if (c.getName().equals("rsb:default")) {
          ((Keyword) c.keyword).execute(ctx);
        }
      }
    }
  }

  /** rsb:throw code="..." desc="...": stops the script with that error. */
  static class Throw extends Block
  {
    Throw(ScriptElement element)
    {
      super(element);
    }

    @Override
    public void execute(ServiceContext ctx) throws JsonException
    {
      ctx.setCurrentElement(element.elementId);
      String code = ScriptLoader.attr(element, "code");
      String desc = JsonUtil.valueOrDefault(ScriptLoader.attr(element, "desc"), ScriptLoader.attr(element, "description"));
      throw new JsonException(code == null ? "rsb:throw" : new ParamExpression(code, element).evaluate(ctx),
          desc == null ? "" : new ParamExpression(desc, element).evaluate(ctx));
    }
  }
}
