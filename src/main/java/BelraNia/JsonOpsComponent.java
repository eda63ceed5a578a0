package BelraNia;

/**
 * Base of the legacy (BackwardsCompatibilityMode) JSON operations: the request is made as
 * JsonOperation makes it (file, http or cloud, from the first uri input or the text input), and
 * the text goes to the operation's JsonRowWriter, which builds the rows.
 */
public abstract class JsonOpsComponent extends JsonOperation {

  /** The input descriptions of the proxy and firewall settings. */
  public static final String PROXY_INPUT_DEFS = CONNECTION_INPUT_SCHEMA;

  /** The input descriptions of the OAuth settings. */
  public static final String OAUTH_INPUT_DEFS = OAUTH_INPUT_SCHEMA;

  /** The writer the response text goes to; null only parses nothing (parsedata false). */
  protected JsonRowWriter writer;

  /** The HTTP request of the last call, when it went over http(s). */
  protected HttpConnection request;

  /** Makes the request and hands the text to the writer; errors are kept in lastError. */
  protected void executeRequest(JsonContext context) throws JsonException {
    textListener = writer;
    lastError = null;
    execute(context, context.getInputAt("uri", 0));
    request = httpRequest;
  }
}
