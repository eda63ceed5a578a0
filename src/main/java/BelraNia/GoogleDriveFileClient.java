package BelraNia;

import java.util.ArrayList;
import java.util.List;

/**
 * The file client of a gdrive:// URI (gdrive://folder/file.json, the path from the root of My
 * Drive), read with the OAuth access token of the settings through the Drive v3 API: each name of
 * the path is looked up among the children of its folder (files?q='ID' in parents, paged by
 * nextPageToken), and a file is downloaded by files/ID?alt=media.
 */
public class GoogleDriveFileClient extends CloudFileClient {

  private static final String FILES_URL = "https://www.googleapis.com/drive/v3/files";
  private static final String FOLDER_TYPE = "application/vnd.google-apps.folder";

  public GoogleDriveFileClient(String uri, ConnectionProperties settings, TransferListener listener) {
    super(uri, settings, listener);
  }

  /** The children of the folder that are not in the trash: id, name, mimeType each. */
  private List<String[]> children(String folderId) throws JsonException {
    List<String[]> children = new ArrayList<String[]>();
    String pageToken = null;
    do {
      String url = FILES_URL + "?q=" + JsonUtil.urlEncode("'" + folderId + "' in parents and trashed = false")
          + "&fields=" + JsonUtil.urlEncode("nextPageToken,files(id,name,mimeType)") + "&pageSize=1000"
          + (pageToken == null ? "" : "&pageToken=" + JsonUtil.urlEncode(pageToken));
      String json = sendForText("get", endpoint(url), null);
      children.addAll(jsonRows(json, "/json/files", "id", "name", "mimeType"));
      pageToken = jsonValue(json, "/json/nextPageToken");
    } while (!JsonUtil.isNullOrEmpty(pageToken));
    return children;
  }

  /** The id and mime type of the file at the path; the root folder for an empty path. */
  private String[] find(String path) throws JsonException {
    String[] item = { "root", "", FOLDER_TYPE };
    for (String name : segments(path)) {
      if (!FOLDER_TYPE.equals(item[2])) {
        throw new JsonException("Connection", "The Google Drive path is not valid: " + path);
      }
      String[] found = null;
      for (String[] child : children(item[0])) {
        if (name.equals(child[1])) {
          found = child;
          break;
        }
      }
      if (found == null) {
        throw new JsonException("Connection", "The Google Drive file or folder does not exist: " + path);
      }
      item = found;
    }
    return item;
  }

  @Override
  protected byte[] download(String path) throws JsonException {
    String[] item = find(path);
    if (FOLDER_TYPE.equals(item[2])) {
      throw new JsonException("Connection", "The Google Drive path is not a file: " + path);
    }
    return send("get", endpoint(FILES_URL + "/" + JsonUtil.urlEncode(item[0]) + "?alt=media"), null);
  }

  @Override
  protected void list(String path) throws JsonException {
    String[] item = find(path);
    if (FOLDER_TYPE.equals(item[2])) {
      for (String[] child : children(item[0])) {
        addEntry(child[1], FOLDER_TYPE.equals(child[2]));
      }
    }
  }
}
