package BelraNia;

/**
 * The file client of a data source URI: local paths (file:// or none) and http(s) URLs get a
 * LocalFileClient; every other scheme goes to RemoteRequestFactory, which has the store clients.
 */
public final class ClientFactory {
  private ClientFactory() {
  }

  public static RemoteFileClient create(String uri, ConnectionProperties settings, TransferListener listener)
      throws JsonException {
    String lower = uri == null ? "" : uri.toLowerCase();
    int pos = lower.indexOf("://");
    if (pos < 0 || lower.startsWith("file://") || lower.startsWith("http://") || lower.startsWith("https://")
        || (pos == 1)) {
      return new LocalFileClient(uri == null ? "" : uri, listener);
    }
    return RemoteRequestFactory.create(uri, settings, listener);
  }
}
