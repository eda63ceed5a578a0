package BelraNia;

/**
 * The client of a remote file store (ftp, ftps, s3, dropbox, box, gdrive, sp) that JsonOperation
 * reads a URI through: transfer sends the file's bytes to the listener given at creation, close
 * ends the session.
 */
public interface RemoteFileClient {

  void transfer() throws JsonException;

  void close();
}
