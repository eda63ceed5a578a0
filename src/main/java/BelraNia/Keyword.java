package BelraNia;

/**
 * The object built for a script element (rsb:case ...): it runs the element, or writes code that
 * does.
 */
public interface Keyword
{
  void execute(ServiceContext ctx) throws JsonException;

  void compile(CodeWriter cx) throws JsonException;
}
