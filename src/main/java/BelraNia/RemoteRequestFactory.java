package BelraNia;

/**
 * Creates the remote file client for a URI of a remote store (ftp://, ftps://, s3://, dropbox://,
 * box://, gdrive://, sp://), reporting transfer events to the listener.
 */
public class RemoteRequestFactory {

  private RemoteRequestFactory() {
  }

  /** No client of a remote store is part of this build, so every scheme is refused by name. */
  public static RemoteFileClient create(String uri, ConnectionProperties settings, TransferListener listener) throws JsonException {
    int pos = uri == null ? -1 : uri.indexOf("://");
    String scheme = pos > 0 ? uri.substring(0, pos) : String.valueOf(uri);
    throw new ConnectorException("The URI scheme '" + scheme + "' is not supported: " + uri);
  }
}
