package BelraNia;

/**
 * Receives the events of a remoting server. The "user" argument is the connection id.
 */
interface ServerEventListener {
  void connectionOpened(String user, int port, String ipAddress);

  void authorizing(String user, int port, boolean[] allowed);

  void connectionClosed(String user, int port, String ipAddress);

  void eventRaised(String user, int port, String message);

  void errorRaised(String user, int port, String ipAddress, String message);

  void messageReceived(Object source, String message);

  void packetSent(String connectionId, byte[] packet);

  void responseSent(String connectionId, byte[] response);
}
