package BelraNia;

import java.util.HashMap;
import java.util.Vector;

/**
 * Builds the keyword objects of a script's elements. Preparing an element builds the keywords of
 * all elements below it, once; elements whose name has no keyword keep none.
 */
public class ScriptTree
{
  /** Makes the keyword of an element. */
  public interface Factory
  {
    Keyword create(ScriptElement element) throws ScriptException;
  }

  private static final HashMap factories = new HashMap();

  static {
    factories.put("rsb:case", (Factory) CaseClause::new);
  }

  public static void prepare(ScriptElement element) throws ScriptException
  {
    if (element == null) {
      throw new ScriptException("rsb:script", "The element has no parent element.", null);
    }
    if (element.isPrepared()) {
      return;
    }
    element.setPrepared(true);
    Vector children = element.getChildren();
    for (int i = 0; i < children.size(); i++) {
      ScriptElement child = (ScriptElement) children.elementAt(i);
      Factory f = (Factory) factories.get(child.getName());
      if (child.keyword == null && f != null) {
        child.keyword = f.create(child);
      }
      prepare(child);
    }
  }
}
