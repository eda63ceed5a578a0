package BelraNia;

import java.net.Socket;

/**
 * A client connection of MySqlServer. The packets it receives and sends are reported to the
 * server's event handler; commands go to the session's ClientSession. The databases' handlers
 * stay with the server (providers).
 */
class MySqlConnection extends AbstractSession {
  private final MySqlServer server;

  public MySqlConnection(MySqlServer server, Socket socket, String connId, ConnectionLog log, DatabaseProviderRegistry providers) {
    super(server, socket, connId, log);
    this.server = server;
  }

  @Override
  protected void writeFrame(String sessionName, byte[] data) {
    server.sendPacket(sessionName, data);
  }

  @Override
  protected void writeRaw(String sessionName, byte[] data) {
    server.sendResponse(sessionName, data);
  }

  @Override
  protected ParsedValue executeQuery(XmlNode streamDocument) {
    return responseHandler.execute(streamDocument);
  }
}
