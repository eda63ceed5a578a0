package BelraNia;

/**
 * Creates the remote file client for a URI of a remote store (ftp://, ftps://, s3://, dropbox://,
 * box://, gdrive://, sp://), reporting transfer events to the listener.
 */
public class RemoteRequestFactory {

  private RemoteRequestFactory() {
  }

  /** The client of the URI's store; a scheme without a client in this build is refused by name. */
  public static RemoteFileClient create(String uri, ConnectionProperties settings, TransferListener listener) throws JsonException {
    int pos = uri == null ? -1 : uri.indexOf("://");
    String scheme = pos > 0 ? uri.substring(0, pos) : String.valueOf(uri);
    switch (scheme.toLowerCase()) {
      case "s3":
        return new S3FileClient(uri, settings, listener);
      case "dropbox":
        return new DropboxFileClient(uri, settings, listener);
      case "box":
        return new BoxFileClient(uri, settings, listener);
      case "gdrive":
        return new GoogleDriveFileClient(uri, settings, listener);
      case "sp":
        return new SharePointFileClient(uri, settings, listener);
      case "ftp":
      case "ftps":
        return new FtpFileClient(uri, settings, listener);
      default:
        break;
    }
    throw new ConnectorException("The URI scheme '" + scheme + "' is not supported: " + uri);
  }
}
