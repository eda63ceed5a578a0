package BelraNia;

/**
 * One REST call of a provider operation: prepare takes the operation's context, the request body
 * (JSON, sent as application/json; null for none), the URL, the path of the rows in the JSON
 * response and the receiver of those rows; send runs the request with the given method over an
 * HttpConnection built from the context's settings, with the OAuth bearer token of the context
 * (input "token", else the setting OAuthAccessToken), then reads the rows of the response and hands
 * them to the receiver. The connection stays open after each send, so its response text, bytes and
 * headers can be read, and it can be sent again with another body or URL.
 */
public class RestRequest {

  /** The HTTP connection; built by open() (or the first send) from the context's settings. */
  public HttpConnection connection = null;

  private JsonContext context = null;
  private String body = null;
  private String url = null;
  private String rowPath = "";
  private RowReceiver receiver = null;

  public void prepare(JsonContext context, String body, String url, String rowPath, RowReceiver receiver) {
    this.context = context;
    this.body = body;
    this.url = url;
    this.rowPath = rowPath;
    this.receiver = receiver;
    if (this.connection != null) {
      this.connection.close();
      this.connection = null;
    }
  }

  /** Builds the connection for the prepared request, so headers can be added before send. */
  public void open() throws JsonException {
    PropertyRow settings = new PropertyRow();
    ConnectionProperties source = this.context.getSettings();
    for (String name : source.getNames()) {
      for (int i = 0; i < source.count(name); i++) {
        settings.addValue(name, source.getAt(name, i));
      }
    }
    // the response is read after send, so the connection keeps its transfer until close
    settings.setValue("automaticallyRelease", "false");
    settings.setValue("keepalive", "false");
    this.connection = new HttpConnection(settings);
    this.connection.setUrl(this.url);
    String token = this.context.getInput("token");
    if (JsonUtil.isNullOrEmpty(token)) {
      token = source.get("OAuthAccessToken");
    }
    if (!JsonUtil.isNullOrEmpty(token)) {
      this.connection.addHeader("Authorization", "Bearer " + token);
    }
    if (this.body != null) {
      this.connection.setContentType("application/json");
      this.connection.setPostDataUrl(this.body);
    }
  }

  /** Sends the request and hands the rows at the row path of a JSON response to the receiver. */
  public void send(String method) throws JsonException {
    if (this.connection == null) {
      open();
    }
    this.connection.send(method);
    if (this.receiver != null && !JsonUtil.isNullOrEmpty(this.rowPath)) {
      JsonResponseParser parser = new JsonResponseParser(this.context);
      parser.parse(this.connection.getResponseText(), this.rowPath);
      this.receiver.pushRows(parser.getRows());
    }
  }

  /** Writes downloaded bytes to the file at path. */
  public static void saveToFile(byte[] data, String path) throws JsonException {
    try {
      java.nio.file.Files.write(java.nio.file.Paths.get(path), data);
    } catch (java.io.IOException e) {
      throw new JsonException("Execute Request", "Unable to write the file " + path + ": " + JsonUtil.getMessage(e), e);
    }
  }

  public void close() {
    if (this.connection != null) {
      this.connection.close();
    }
  }
}
