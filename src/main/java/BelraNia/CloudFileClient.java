package BelraNia;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Base of the file clients of the remote stores that RemoteRequestFactory creates (s3://,
 * dropbox://, box://, gdrive://, sp://). The remote path is what follows "scheme://" without the
 * query; its last segment is the file mask when it holds a wildcard. transfer downloads the file
 * of the remote path and sends its bytes to the listener (direction 1); listDirectory lists the
 * folder of the remote path through the store's API, folders always, files when they match the
 * mask. The fixed service hosts are rebased by the CloudBaseURL setting.
 */
public abstract class CloudFileClient implements RemoteFileClient {
  protected final String uri;
  protected final ConnectionProperties settings;
  private final TransferListener listener;
  private String remotePath;
  private String fileMask = "";
  private final List<String> names = new ArrayList<String>();
  private final List<Boolean> folders = new ArrayList<Boolean>();

  protected CloudFileClient(String uri, ConnectionProperties settings, TransferListener listener) {
    this.uri = uri;
    this.settings = settings;
    this.listener = listener;
    String path = uri.substring(uri.indexOf("://") + 3);
    int query = path.indexOf('?');
    if (query >= 0) {
      path = path.substring(0, query);
    }
    String last = path.substring(path.lastIndexOf('/') + 1);
    if (last.indexOf('*') >= 0) {
      this.fileMask = last;
      path = path.substring(0, path.length() - last.length());
    }
    this.remotePath = path;
  }

  /** Lists the folder at path, one addEntry call per entry. */
  protected abstract void list(String path) throws JsonException;

  /** The bytes of the file at path. */
  protected abstract byte[] download(String path) throws JsonException;

  protected void addEntry(String name, boolean folder) {
    names.add(name);
    folders.add(folder);
  }

  /** The value of a setting, "" when it is not set. */
  protected String setting(String name) {
    return JsonUtil.valueOrDefault(settings == null ? null : settings.get(name), "");
  }

  /** The service url with its host replaced by the CloudBaseURL setting, when there is one. */
  protected String endpoint(String url) {
    return CloudEndpoints.rebase(settings, url);
  }

  /** The path split on '/', empty segments left out, each URL-decoded. */
  protected static List<String> segments(String path) {
    List<String> parts = new ArrayList<String>();
    for (String s : path.split("/")) {
      if (s.length() > 0) {
        parts.add(JsonUtil.urlDecode(s));
      }
    }
    return parts;
  }

  /**
   * Sends a request through RestRequest (the settings' OAuth access token as a bearer token, a JSON
   * body when one is given) and answers the bytes of the response; a failing status throws.
   * Headers come as name, value pairs.
   */
  protected byte[] send(String method, String url, String body, String... headers) throws JsonException {
    RestRequest request = new RestRequest();
    request.prepare(new JsonContext(new ConfigEntry(), settings), body, url, "", null);
    try {
      request.open();
      for (int i = 0; i + 1 < headers.length; i += 2) {
        request.connection.addHeader(headers[i], headers[i + 1]);
      }
      request.send(method);
      byte[] data = request.connection.getResponseBytes();
      return data == null ? new byte[0] : data;
    } finally {
      request.close();
    }
  }

  /** The response of send as UTF-8 text. */
  protected String sendForText(String method, String url, String body, String... headers) throws JsonException {
    return new String(send(method, url, body, headers), java.nio.charset.StandardCharsets.UTF_8);
  }

  /**
   * The named members of each object of the JSON array at path (e.g. /json/entries) of the text;
   * a member that is missing is null. No rows when the path names nothing.
   */
  protected static List<String[]> jsonRows(String json, String path, String... members) throws JsonException {
    JsonDomReader reader = new JsonDomReader();
    reader.config("StringProcessingOptions=1");
    reader.setInputText(json);
    reader.parse();
    List<String[]> rows = new ArrayList<String[]>();
    if (!reader.hasXPath(path)) {
      return rows;
    }
    reader.setXPath(path);
    int count = reader.getChildCount();
    for (int i = 1; i <= count; i++) {
      String[] row = new String[members.length];
      for (int m = 0; m < members.length; m++) {
        String p = path + "/[" + i + "]/" + members[m];
        if (reader.hasXPath(p)) {
          reader.setXPath(p);
          row[m] = reader.getNodeText();
        }
      }
      rows.add(row);
    }
    return rows;
  }

  /** The value at path of the JSON text, null when the path names nothing. */
  protected static String jsonValue(String json, String path) throws JsonException {
    JsonDomReader reader = new JsonDomReader();
    reader.config("StringProcessingOptions=1");
    reader.setInputText(json);
    reader.parse();
    if (!reader.hasXPath(path)) {
      return null;
    }
    reader.setXPath(path);
    return reader.getNodeText();
  }

  /** JSON string text of the value, quotes and backslashes escaped. */
  protected static String quote(String value) {
    return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }

  @Override
  public void transfer() throws JsonException {
    if (fileMask.length() > 0) {
      throw new JsonException("Connection", "The URI names no single file: " + uri);
    }
    byte[] data = download(remotePath);
    if (listener != null) {
      listener.onStartTransfer(1);
      listener.onTransfer(1, data.length, data.length, data);
      listener.onEndTransfer(1);
    }
  }

  @Override
  public void close() {
    names.clear();
    folders.clear();
  }

  @Override
  public String getFileMask() {
    return fileMask;
  }

  @Override
  public boolean canList() {
    return true;
  }

  @Override
  public String getRemotePath() {
    return remotePath;
  }

  @Override
  public void setRemotePath(String path) {
    this.remotePath = path;
  }

  @Override
  public void listDirectory(boolean includeDirectories) {
    names.clear();
    folders.clear();
    try {
      list(remotePath);
    } catch (JsonException ex) {
      throw new IllegalStateException(ex.getMessage(), ex);
    }
    if (fileMask.length() == 0) {
      return;
    }
    Pattern mask = Pattern.compile(Pattern.quote(fileMask).replace("*", "\\E.*\\Q"), Pattern.CASE_INSENSITIVE);
    for (int i = names.size() - 1; i >= 0; i--) {
      if (!folders.get(i) && !mask.matcher(names.get(i)).matches()) {
        names.remove(i);
        folders.remove(i);
      }
    }
  }

  @Override
  public int getEntryCount() {
    return names.size();
  }

  @Override
  public boolean isDirectory(int index) {
    return folders.get(index);
  }

  @Override
  public String getEntryName(int index) {
    return names.get(index);
  }
}
