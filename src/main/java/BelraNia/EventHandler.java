package BelraNia;

public interface EventHandler {
  /**
   * eventId and eventData are defined by whoever raises the event.
   */
  void onEvent(int eventId, String eventData);

  /**
   * As a user SQL function (FunctionRegistry.register, Invoker): the name it is called by in SQL,
   * the computation from the evaluated arguments, and the java.sql.Types code of its result.
   */
  String getName();

  Object invoke(Object[] arguments) throws Exception;

  int count();
}
