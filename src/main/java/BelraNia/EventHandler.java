package BelraNia;

public interface EventHandler {
  /**
   * eventId and eventData are defined by whoever raises the event.
   */
  void onEvent(int eventId, String eventData);
}
