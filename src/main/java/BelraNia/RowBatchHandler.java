package BelraNia;

import java.util.ArrayList;

/**
 * Takes the rows a JsonRowWriter builds, a page at a time; prepare runs before the request.
 */
public interface RowBatchHandler {
  void prepare(JsonContext context) throws JsonException;

  void pushRows(ArrayList<ConfigEntry> rows) throws JsonException;
}
