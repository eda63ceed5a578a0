package BelraNia;

import java.util.ArrayList;

/**
 * Receives the rows a request read from its response (the objects found at the request's row
 * path), one batch per response.
 */
public interface RowReceiver {

  void pushRows(ArrayList<ConfigEntry> rows) throws JsonException;
}
