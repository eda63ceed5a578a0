package BelraNia;

/**
 * Code handed to a reader that runs on its events, with the event's argument.
 */
public interface Callback {
  void call(Object args) throws Exception;
}
