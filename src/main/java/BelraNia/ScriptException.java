package BelraNia;

/**
 * An error in a script, tied to the element where it was found.
 */
public class ScriptException extends JsonException
{
  private final ScriptElement element;

  public ScriptException(String category, String message, ScriptElement element)
  {
    super(category, element == null ? message : message + " At " + element + ".");
    this.element = element;
  }
}
