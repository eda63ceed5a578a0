package BelraNia;

/**
 * Writes the code a script is compiled to: text with indented lines. Each target language is a
 * subclass; a keyword the target cannot express is refused with unsupported.
 */
public abstract class CodeWriter
{
  private final StringBuilder code = new StringBuilder();
  private int level = 0;
  private boolean lineStart = true;
  private final String indentUnit;

  protected CodeWriter(String indentUnit)
  {
    this.indentUnit = indentUnit;
  }

  public CodeWriter append(String text)
  {
    if (lineStart && text.length() > 0) {
      for (int i = 0; i < level; i++) {
        code.append(indentUnit);
      }
      lineStart = false;
    }
    code.append(text);
    return this;
  }

  public CodeWriter newLine()
  {
    code.append('\n');
    lineStart = true;
    return this;
  }

  public CodeWriter indent()
  {
    level++;
    return this;
  }

  public CodeWriter outdent()
  {
    if (level > 0) {
      level--;
    }
    return this;
  }

  public void unsupported(String keyword) throws JsonException
  {
    throw new JsonException("rsb:compile", keyword + " cannot be compiled by " + getClass().getSimpleName() + ".");
  }

  @Override
  public String toString()
  {
    return code.toString();
  }
}
