package BelraNia;

/**
 * Hears the messages and data of a session transport.
 */
interface TransportListener {
  void onMessage(String message);

  void onDataReceived(byte[] bytes, String context, String type, String correlationId, boolean[] success);
}
