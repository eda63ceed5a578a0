/*
 * Abstract BoundHandler bound to a target object, whose subclasses handle a name and a value with
 * extra arguments.
 */
package BelraNia;

abstract class StatementHandler
  extends BoundHandler
{
  public StatementHandler(Object target)
  {
    super(target);
  }
  
  public abstract void handle(String name, String value, String[] args);
}
