package BelraNia;

import java.util.List;

/**
 * The reading end of a page call of a connection: open starts the call, readAll waits for its
 * rows.
 */
public class ResultHandle {
  private final JsonConnection connection;
  private final HttpCall call;

  public ResultHandle(JsonConnection connection, HttpCall call) {
    this.connection = connection;
    this.call = call;
  }

  public void open() {
    connection.log("Page call started.", 3);
    call.start();
  }

  public List<ConfigEntry> readAll() throws Exception {
    return call.getRows();
  }
}
