package BelraNia;

/**
 * The client of a remote file store (ftp, ftps, s3, dropbox, box, gdrive, sp) that JsonOperation
 * reads a URI through: transfer sends the file's bytes to the listener given at creation, close
 * ends the session.
 */
public interface RemoteFileClient {

  void transfer() throws JsonException;

  void close();

  /** The file mask at the end of the URI (e.g. *.json), empty when the URI names a folder or file. */
  String getFileMask();

  /** Applies one name=value setting of the client; by default a setting is checked for its form and changes nothing. */
  default void configure(String setting) throws JsonException {
    if (setting == null || setting.indexOf('=') <= 0) {
      throw new JsonException("Connection", "The setting is not valid: " + setting);
    }
  }

  /** True when the store can list a folder. */
  boolean canList();

  String getRemotePath();

  void setRemotePath(String path);

  /** Lists the entries of the remote path; the entries are read with getEntryCount/isDirectory/getEntryName. */
  void listDirectory(boolean includeDirectories);

  int getEntryCount();

  boolean isDirectory(int index);

  String getEntryName(int index);
}
