package BelraNia;

/**
 * Receives the events of a remote file transfer (FTP, cloud storage): the connection, directory
 * listing entries, file revisions, protocol log lines and notices, and the data of the transfer
 * (direction 1 is data coming in).
 */
public interface TransferListener {

  void onConnected(int statusCode, String description);

  void onDisconnected(int statusCode, String description);

  /** One entry of a directory listing. */
  void onDirectoryEntry(String name, String rawEntry, boolean isDirectory, long lastModified, String owner);

  /** One revision of a file. */
  void onRevision(String name, boolean deleted, long revision, String value);

  /** A protocol log line of the given level. */
  void onLogEntry(String type, int level, String message);

  void onNotice(int code, String message);

  void onError(int errorCode, String description);

  void onStartTransfer(int direction);

  void onTransfer(int direction, long total, int bytesTransferred, byte[] buffer);

  void onEndTransfer(int direction);
}
