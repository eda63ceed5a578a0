package BelraNia;

import java.util.ArrayList;
import java.util.List;

/**
 * The file client of a box:// URI (box://folder/file.json, the path from the root folder, id 0),
 * read with the OAuth access token of the settings through the Box API: each name of the path is
 * looked up among the items of its folder (folders/ID/items, paged by offset), and a file is
 * downloaded from files/ID/content.
 */
public class BoxFileClient extends CloudFileClient {

  private static final String API_URL = "https://api.box.com/2.0/";

  public BoxFileClient(String uri, ConnectionProperties settings, TransferListener listener) {
    super(uri, settings, listener);
  }

  /** The items of the folder: type, id, name each. */
  private List<String[]> items(String folderId) throws JsonException {
    List<String[]> items = new ArrayList<String[]>();
    int total = 1;
    while (items.size() < total) {
      String json = sendForText("get", endpoint(API_URL + "folders/" + folderId
          + "/items?fields=type,id,name&limit=1000&offset=" + items.size()), null);
      List<String[]> page = jsonRows(json, "/json/entries", "type", "id", "name");
      items.addAll(page);
      total = page.isEmpty() ? items.size() : JsonUtil.toInt(jsonValue(json, "/json/total_count"), items.size());
    }
    return items;
  }

  /** The type and id of the item at the path; the root folder for an empty path. */
  private String[] find(String path) throws JsonException {
    String[] item = { "folder", "0" };
    for (String name : segments(path)) {
      if (!item[0].equals("folder")) {
        throw new JsonException("Connection", "The Box path is not valid: " + path);
      }
      String[] found = null;
      for (String[] entry : items(item[1])) {
        if (name.equals(entry[2])) {
          found = entry;
          break;
        }
      }
      if (found == null) {
        throw new JsonException("Connection", "The Box file or folder does not exist: " + path);
      }
      item = found;
    }
    return item;
  }

  @Override
  protected byte[] download(String path) throws JsonException {
    String[] item = find(path);
    if (!item[0].equals("file")) {
      throw new JsonException("Connection", "The Box path is not a file: " + path);
    }
    return send("get", endpoint(API_URL + "files/" + item[1] + "/content"), null);
  }

  @Override
  protected void list(String path) throws JsonException {
    String[] item = find(path);
    if (item[0].equals("folder")) {
      for (String[] entry : items(item[1])) {
        addEntry(entry[2], entry[0].equals("folder"));
      }
    }
  }
}
