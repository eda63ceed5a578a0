package BelraNia;

/**
 * Receives the records of a row parser: onSkip for records that describe the data (column
 * records), onExit for the data rows. The record is the context's current item.
 */
public interface JsonListener {

  void onSkip(JsonContext context) throws JsonException;

  void onExit(JsonContext context) throws JsonException;
}
