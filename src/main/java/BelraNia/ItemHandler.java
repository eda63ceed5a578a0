package BelraNia;

/**
 * Receives each item a reader completes; the item is the context's current item.
 */
public interface ItemHandler {

  void onItem(JsonContext context) throws JsonException;
}
