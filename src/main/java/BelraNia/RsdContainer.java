package BelraNia;

import java.util.Vector;

/**
 * The rsb:script keyword. The outer rsb:script runs its children; an inner one with a method
 * attribute (method="GET", or a comma list) runs them only for a request of one of its methods.
 * In info mode only rsb:info runs.
 */
public class RsdContainer implements Keyword
{
  private final ScriptElement element;
  private final String methods;

  public RsdContainer(ScriptElement element)
  {
    this.element = element;
    this.methods = ScriptLoader.attr(element, "method");
  }

  /** Whether the block answers the method (no method attribute answers every method). */
  public boolean answers(String method)
  {
    if (methods == null || method == null) {
      return true;
    }
    for (String m : JsonUtil.split(methods, true, ",")) {
      if (m.equalsIgnoreCase(method)) {
        return true;
      }
    }
    return false;
  }

  /** Whether a comma list of methods includes the method. */
  public static boolean answersAny(String methodList, String method)
  {
    for (String m : JsonUtil.split(methodList, true, ",")) {
      if (m.equalsIgnoreCase(method)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void execute(ServiceContext ctx) throws JsonException
  {
    ctx.checkAbort();
    ctx.setCurrentElement(element.elementId);
    boolean info = ctx instanceof ScriptRun && ((ScriptRun) ctx).infoMode;
    if (element.getParent() != null && (info || !answers(ctx instanceof ScriptRun ? ((ScriptRun) ctx).method : null))) {
      return;
    }
    Vector children = element.getChildren();
    for (int i = 0; i < children.size(); i++) {
      ScriptElement child = (ScriptElement) children.elementAt(i);
      if (info && !child.getName().equals("rsb:info")) {
        continue;
      }
      if (child.keyword instanceof Keyword) {
        ((Keyword) child.keyword).execute(ctx);
      }
    }
  }

  @Override
  public void compile(CodeWriter cx) throws JsonException
  {
    cx.unsupported("rsb:script");
  }
}
