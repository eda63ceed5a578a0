package BelraNia;

import java.util.Vector;

/**
 * A script value with attribute references: literal text and [attr] or [attr | fn(params)]
 * references, evaluated against the current item of a ServiceContext. A backslash keeps the next
 * '[', ']' or '\' literal. Quoted parameters are expressions again; other parameters are literal.
 */
public class ParamExpression
{
  private final String text;
  private final ScriptElement element;
  // String parts are literal text, the others references.
  private final Vector parts = new Vector();

  private static class Ref
  {
    final String name;
    final AttributeFormatter2 formatter;

    Ref(String name, AttributeFormatter2 formatter)
    {
      this.name = name;
      this.formatter = formatter;
    }
  }

  public ParamExpression(String text, ScriptElement element) throws ScriptException
  {
    this.text = text == null ? "" : text;
    this.element = element;
    parse();
  }

  private void parse() throws ScriptException
  {
    StringBuilder lit = new StringBuilder();
    int i = 0;
    while (i < text.length()) {
      char c = text.charAt(i);
      if (c == '\\' && i + 1 < text.length() && "[]\\".indexOf(text.charAt(i + 1)) != -1) {
        lit.append(text.charAt(i + 1));
        i += 2;
      } else if (c == '[') {
        int end = closing(text, i);
        if (end == -1) {
          throw new ScriptException("rsb:expression", "Missing ] in the expression " + text + ".", element);
        }
        if (lit.length() > 0) {
          parts.add(lit.toString());
          lit.setLength(0);
        }
        parts.add(parseRef(text.substring(i + 1, end)));
        i = end + 1;
      } else {
        lit.append(c);
        i++;
      }
    }
    if (lit.length() > 0) {
      parts.add(lit.toString());
    }
  }

  /** The position of the ']' closing the '[' at start, skipping quoted text; -1 when none. */
  private static int closing(String s, int start)
  {
    int depth = 0;
    char quote = 0;
    for (int i = start; i < s.length(); i++) {
      char c = s.charAt(i);
      if (quote != 0) {
        if (c == quote) {
          quote = 0;
        }
      } else if (c == '\'' || c == '"') {
        quote = c;
      } else if (c == '\\') {
        i++;
      } else if (c == '[') {
        depth++;
      } else if (c == ']' && --depth == 0) {
        return i;
      }
    }
    return -1;
  }

  /** The position of the first sep outside quotes, brackets and parentheses at or after start. */
  private static int topLevel(String s, char sep, int start)
  {
    int depth = 0;
    char quote = 0;
    for (int i = start; i < s.length(); i++) {
      char c = s.charAt(i);
      if (quote != 0) {
        if (c == quote) {
          quote = 0;
        }
      } else if (c == '\'' || c == '"') {
        quote = c;
      } else if (c == '[' || c == '(') {
        depth++;
      } else if (c == ']' || c == ')') {
        depth--;
      } else if (c == sep && depth == 0) {
        return i;
      }
    }
    return -1;
  }

  private Ref parseRef(String inner) throws ScriptException
  {
    int pipe = topLevel(inner, '|', 0);
    if (pipe == -1) {
      return new Ref(inner.trim(), new AttributeFormatter2(element, inner));
    }
    String name = inner.substring(0, pipe).trim();
    String call = inner.substring(pipe + 1).trim();
    int open = call.indexOf('(');
    Vector params = null;
    String function = call;
    if (open != -1) {
      int close = call.lastIndexOf(')');
      if (close < open) {
        throw new ScriptException("rsb:expression", "Missing ) in the formatter " + call + ".", element);
      }
      function = call.substring(0, open).trim();
      params = new Vector();
      String args = call.substring(open + 1, close);
      int from = 0;
      while (args.trim().length() > 0 && from <= args.length()) {
        int comma = topLevel(args, ',', from);
        String arg = args.substring(from, comma == -1 ? args.length() : comma).trim();
        if (arg.length() >= 2 && (arg.charAt(0) == '\'' || arg.charAt(0) == '"')
            && arg.charAt(arg.length() - 1) == arg.charAt(0)) {
          params.add(new ParamExpression(arg.substring(1, arg.length() - 1), element));
        } else {
          params.add(new ParamExpression(arg.replace("\\", "\\\\").replace("[", "\\[").replace("]", "\\]"), element));
        }
        if (comma == -1) {
          break;
        }
        from = comma + 1;
      }
    }
    return new Ref(name, new AttributeFormatter2(function, params, inner, element));
  }

  /** Whether the value has attribute references, so it can change from one evaluation to the next. */
  public boolean isDynamic()
  {
    for (int i = 0; i < parts.size(); i++) {
      if (parts.elementAt(i) instanceof Ref) {
        return true;
      }
    }
    return false;
  }

  public String evaluate(ServiceContext ctx) throws JsonException
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < parts.size(); i++) {
      Object part = parts.elementAt(i);
      if (part instanceof String) {
        sb.append((String) part);
      } else {
        if (ctx == null) {
          throw new ScriptException("rsb:expression", "The expression " + text + " needs an item to be evaluated.", element);
        }
        Ref ref = (Ref) part;
        String value = ref.formatter.evaluateAttribute(ctx, ctx.item, true, ref.name, 2);
        if (value != null) {
          sb.append(value);
        }
      }
    }
    return sb.toString();
  }

  @Override
  public String toString()
  {
    return text;
  }
}
