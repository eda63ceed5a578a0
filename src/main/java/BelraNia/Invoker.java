/*
 * Wraps an EventHandler and forwards invoke and count to it; count ignores its list argument and
 * asks the handler.
 */
package BelraNia;

import java.util.List;

class Invoker 
{
  private EventHandler target;

  public Invoker(EventHandler target)
  {
	super();
    this.target = target;
  }

  public Object invoke(Object[] arguments) throws Exception {
    return target.invoke(arguments);
  }

  public int count(List<?> args) throws Exception 
  {
    return target.count();
  }
}
