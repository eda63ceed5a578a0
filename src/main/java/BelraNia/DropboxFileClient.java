package BelraNia;

/**
 * The file client of a dropbox:// URI (dropbox://folder/file.json, the path from the root of the
 * Dropbox), read with the OAuth access token of the settings: a file is downloaded from
 * files/download with its path in the Dropbox-API-Arg header, as DropboxDownloadCommand does; a
 * folder (files/get_metadata tells) is listed by files/list_folder, then files/list_folder/continue
 * while has_more is true.
 */
public class DropboxFileClient extends CloudFileClient {

  private static final String DOWNLOAD_URL = "https://content.dropboxapi.com/2/files/download";

  public DropboxFileClient(String uri, ConnectionProperties settings, TransferListener listener) {
    super(uri, settings, listener);
  }

  /** The Dropbox path of the remote path: "/a/b", "" for the root. */
  private static String dropboxPath(String path) {
    StringBuilder sb = new StringBuilder();
    for (String s : segments(path)) {
      sb.append('/').append(s);
    }
    return sb.toString();
  }

  @Override
  protected byte[] download(String path) throws JsonException {
    return send("post", endpoint(DOWNLOAD_URL), null, "Dropbox-API-Arg", "{\"path\":" + quote(dropboxPath(path)) + "}");
  }

  @Override
  protected void list(String path) throws JsonException {
    String body = "{\"path\":" + quote(dropboxPath(path)) + "}";
    // A path that names a file (files/get_metadata; the root has no metadata) has no entries.
    if (dropboxPath(path).length() > 0 && !"folder".equals(jsonValue(sendForText("post",
        endpoint(DropboxEndpoints.BASE_URL + "files/get_metadata"), body), "/json/.tag"))) {
      return;
    }
    String url = endpoint(DropboxEndpoints.BASE_URL + "files/list_folder");
    while (true) {
      String json = sendForText("post", url, body);
      for (String[] entry : jsonRows(json, "/json/entries", ".tag", "name")) {
        addEntry(entry[1], "folder".equals(entry[0]));
      }
      if (!"true".equals(jsonValue(json, "/json/has_more"))) {
        return;
      }
      url = endpoint(DropboxEndpoints.BASE_URL + "files/list_folder/continue");
      body = "{\"cursor\":" + quote(jsonValue(json, "/json/cursor")) + "}";
    }
  }
}
