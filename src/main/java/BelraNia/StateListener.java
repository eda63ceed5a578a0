package BelraNia;

/**
 * Told when a call it is attached to changes state (PagedQuery.PageSlot notes the end time when the
 * state becomes 3, finished).
 */
public interface StateListener {
  void onStateChange(int newState);
}
