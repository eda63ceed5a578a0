package BelraNia;

import java.util.List;

/**
 * Sends a ServerRequest: runs its script through the driver with its inputs and logs it on the
 * connection it is sent for (the sender's own when none is given).
 */
public class RequestSender {
  private final JsonConnection connection;
  private final BaseConnector driver;

  public RequestSender(JsonConnection connection, BaseConnector driver) {
    this.connection = connection;
    this.driver = driver;
  }

  public List<ConfigEntry> send(JsonConnection target, ServerRequest request) throws Exception {
    JsonConnection on = target != null ? target : connection;
    on.log("Sending " + request.resource + ".", 3);
    return driver.callScript(request.query, null, request.mode, request.resource, request.params, 0, request.callType);
  }
}
