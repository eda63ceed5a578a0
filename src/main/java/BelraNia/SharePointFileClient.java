package BelraNia;

/**
 * The file client of an sp:// URI (sp://Documents/folder/file.json, the path from the site that
 * the SharepointUrl setting names), read through the SharePoint REST API with the User and
 * Password of the connection (the AuthScheme of the HTTP client): a file is downloaded by
 * GetFileByServerRelativeUrl('...')/$value, a folder (Exists of
 * GetFolderByServerRelativeUrl('...')) is listed by its Files and Folders.
 */
public class SharePointFileClient extends CloudFileClient {

  public SharePointFileClient(String uri, ConnectionProperties settings, TransferListener listener) {
    super(uri, settings, listener);
  }

  /** The site URL, without a trailing '/'. */
  private String site() throws JsonException {
    String site = setting("SharepointUrl");
    if (site.length() == 0) {
      throw new JsonException("Connection", "The SharepointUrl setting is required to read " + uri);
    }
    return site.endsWith("/") ? site.substring(0, site.length() - 1) : site;
  }

  /** The API call of the kind on the server relative URL of the path (site path + path). */
  private String call(String kind, String path, String rest) throws JsonException {
    String site = site();
    int host = site.indexOf("://");
    int slash = site.indexOf('/', host < 0 ? 0 : host + 3);
    StringBuilder relative = new StringBuilder(slash < 0 ? "" : site.substring(slash));
    for (String s : segments(path)) {
      relative.append('/').append(s);
    }
    PayloadBuilder encoded = new PayloadBuilder();
    encoded.appendEncoded(relative.toString().replace("'", "''"));
    return site + "/_api/web/" + kind + "('" + encoded.getText() + "')" + rest;
  }

  @Override
  protected byte[] download(String path) throws JsonException {
    return send("get", call("GetFileByServerRelativeUrl", path, "/$value"), null);
  }

  @Override
  protected void list(String path) throws JsonException {
    // A path that names no folder has no entries.
    if (!"true".equalsIgnoreCase(jsonValue(sendForText("get", call("GetFolderByServerRelativeUrl", path, ""), null,
        "Accept", "application/json;odata=verbose"), "/json/d/Exists"))) {
      return;
    }
    String[] kinds = { "/Folders", "/Files" };
    for (String kind : kinds) {
      String json = sendForText("get", call("GetFolderByServerRelativeUrl", path, kind), null,
          "Accept", "application/json;odata=verbose");
      for (String[] entry : jsonRows(json, "/json/d/results", "Name")) {
        addEntry(entry[0], kind.equals("/Folders"));
      }
    }
  }
}
