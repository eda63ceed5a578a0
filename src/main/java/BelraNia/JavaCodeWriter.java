package BelraNia;

/**
 * Writes Java code. The generated code runs with its ServiceContext in the variable named by
 * getContextName.
 */
public class JavaCodeWriter extends CodeWriter
{
  private final String contextName;

  public JavaCodeWriter(String contextName)
  {
    super("  ");
    this.contextName = contextName;
  }

  public String getContextName()
  {
    return contextName;
  }

  public JavaCodeWriter comment(String text)
  {
    append("// " + text);
    return this;
  }

  /** Writes "new Type(args)"; numbers and booleans as they are, anything else as a string literal. */
  public JavaCodeWriter newObject(String type, Object... args)
  {
    StringBuilder sb = new StringBuilder("new ").append(type).append('(');
    for (int i = 0; i < args.length; i++) {
      if (i > 0) {
        sb.append(", ");
      }
      sb.append(literal(args[i]));
    }
    append(sb.append(')').toString());
    return this;
  }

  /** Writes the pattern with {0}, {1} ... replaced by the arguments. */
  public JavaCodeWriter appendFormat(String pattern, Object... args)
  {
    StringBuilder sb = new StringBuilder();
    int i = 0;
    while (i < pattern.length()) {
      char c = pattern.charAt(i);
      int close = c == '{' ? pattern.indexOf('}', i) : -1;
      if (close > i + 1 && pattern.substring(i + 1, close).chars().allMatch(Character::isDigit)) {
        int n = Integer.parseInt(pattern.substring(i + 1, close));
        sb.append(n < args.length ? String.valueOf(args[n]) : pattern.substring(i, close + 1));
        i = close + 1;
      } else {
        sb.append(c);
        i++;
      }
    }
    append(sb.toString());
    return this;
  }

  public JavaCodeWriter endStatement()
  {
    append(";");
    newLine();
    return this;
  }

  @Override
  public JavaCodeWriter append(String text)
  {
    super.append(text);
    return this;
  }

  @Override
  public JavaCodeWriter newLine()
  {
    super.newLine();
    return this;
  }

  @Override
  public JavaCodeWriter indent()
  {
    super.indent();
    return this;
  }

  @Override
  public JavaCodeWriter outdent()
  {
    super.outdent();
    return this;
  }

  static String literal(Object value)
  {
    if (value == null) {
      return "null";
    }
    if (value instanceof Number || value instanceof Boolean) {
      return value.toString();
    }
    return "\"" + JsonPathNode.escapeText(value.toString()) + "\"";
  }
}
