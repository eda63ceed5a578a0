package BelraNia;

import java.util.ArrayList;
import java.util.List;

/**
 * The OAuth parameters of one operation call: the client, the endpoints, the request or access
 * token and the grant, read from the operation's inputs (or, when an input is absent, from the
 * connection setting of the same name), and the tokens a token request returned.
 */
public class OAuthSettings {

  private String version = "1.0";
  private String clientId;
  private String clientSecret;
  private String callbackUrl;
  private String authorizeUrl;
  private String accessTokenUrl;
  private String requestTokenUrl;
  private String scope;
  private String token;
  private String tokenSecret;
  private String verifier;
  private String signMethod = "HMAC-SHA1";
  private String cert;
  private String certPassword;
  private String grantType = "Code";
  private String postData;
  private String contentType;
  private String refreshToken;
  private String accessToken;
  private String expiresIn;
  private int timeout = 60;
  private final List<String[]> params = new ArrayList<String[]>();
  private ConnectionProperties connectionSettings = new PropertyRow();

  /** Reads the settings from the inputs of the context (falling back to its settings). */
  public static OAuthSettings fromContext(JsonContext context) {
    OAuthSettings s = new OAuthSettings();
    s.connectionSettings = context.getSettings();
    s.version = JsonUtil.valueOrDefault(read(context, "version"), "1.0");
    s.clientId = read(context, "client_id");
    s.clientSecret = read(context, "client_secret");
    s.callbackUrl = read(context, "callback_url");
    s.authorizeUrl = read(context, "authorize_url");
    s.accessTokenUrl = read(context, "access_token_url");
    s.requestTokenUrl = read(context, "request_token_url");
    s.scope = read(context, "scope");
    s.token = read(context, "token");
    s.tokenSecret = read(context, "token_secret");
    s.verifier = read(context, "verifier");
    s.signMethod = JsonUtil.valueOrDefault(read(context, "sign_method"), "HMAC-SHA1");
    s.cert = read(context, "cert");
    s.certPassword = read(context, "cert_password");
    s.grantType = JsonUtil.valueOrDefault(read(context, "grant_type"), "Code");
    s.postData = read(context, "post_data");
    s.refreshToken = JsonUtil.valueOrDefault(read(context, "refresh_token"), read(context, "OAuthRefreshToken"));
    s.timeout = JsonUtil.toInt(read(context, "timeout"), 60);
    for (String name : context.getInputs().getNames()) {
      if (name.toLowerCase().startsWith("param:")) {
        for (int i = 0; i < context.getInputCount(name); i++) {
          s.params.add(new String[] { name.substring("param:".length()), context.getInputAt(name, i) });
        }
      }
    }
    return s;
  }

  private static String read(JsonContext context, String name) {
    String v = context.getInput(name);
    if (JsonUtil.isNullOrEmpty(v)) {
      v = context.getSettings().get(name);
    }
    return v;
  }

  public boolean isVersion2() {
    return "2.0".equals(version);
  }

  public String getClientId() {
    return clientId;
  }

  public String getClientSecret() {
    return clientSecret;
  }

  public String getCallbackUrl() {
    return callbackUrl;
  }

  public String getAuthorizeUrl() {
    return authorizeUrl;
  }

  public String getAccessTokenUrl() {
    return accessTokenUrl;
  }

  public String getRequestTokenUrl() {
    return requestTokenUrl;
  }

  public String getScope() {
    return scope;
  }

  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public String getTokenSecret() {
    return tokenSecret;
  }

  public void setTokenSecret(String tokenSecret) {
    this.tokenSecret = tokenSecret;
  }

  public String getVerifier() {
    return verifier;
  }

  public void setVerifier(String verifier) {
    this.verifier = verifier;
  }

  public String getSignMethod() {
    return signMethod;
  }

  public String getCert() {
    return cert;
  }

  public String getCertPassword() {
    return certPassword;
  }

  public String getGrantType() {
    return grantType;
  }

  public void setGrantType(String grantType) {
    this.grantType = grantType;
  }

  public String getPostData() {
    return postData;
  }

  public void setPostData(String postData) {
    this.postData = postData;
  }

  public String getContentType() {
    return contentType;
  }

  public void setContentType(String contentType) {
    this.contentType = contentType;
  }

  public String getRefreshToken() {
    return refreshToken;
  }

  public void setRefreshToken(String refreshToken) {
    this.refreshToken = refreshToken;
  }

  public String getAccessToken() {
    return accessToken;
  }

  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

  public String getExpiresIn() {
    return expiresIn;
  }

  public void setExpiresIn(String expiresIn) {
    this.expiresIn = expiresIn;
  }

  public int getTimeout() {
    return timeout;
  }

  /** The param:* inputs as name/value pairs. */
  public List<String[]> getParams() {
    return params;
  }

  /** The connection settings the requests are made with (proxy, firewall, SSL ...). */
  public ConnectionProperties getConnectionSettings() {
    return connectionSettings;
  }

  /**
   * Writes the OAuth 2.0 settings of a connection into the properties, under the names fromContext
   * reads: the client and callback from OAuthClientId, OAuthClientSecret and CallbackURL (else the
   * given defaults), and the grant type, verifier and refresh token of the connection.
   */
  public static void initOAuth2(MetadataSource repository, ConnectionProperties props, String clientId, String clientSecret, String callbackUrl) throws JsonException {
    initClient(repository, props, "2.0", clientId, clientSecret, callbackUrl);
    put(props, "grant_type", repository.getProperty("OAuthGrantType"), null);
    put(props, "refresh_token", repository.getProperty("OAuthRefreshToken"), null);
  }

  /** Writes the OAuth 1.0 settings of a connection: the consumer key and secret, callback and verifier. */
  public static void initOAuth1(MetadataSource repository, ConnectionProperties props, String consumerKey, String consumerSecret, String callbackUrl) throws JsonException {
    initClient(repository, props, "1.0", consumerKey, consumerSecret, callbackUrl);
  }

  private static void initClient(MetadataSource repository, ConnectionProperties props, String version, String clientId, String clientSecret, String callbackUrl) throws JsonException {
    props.setValue("version", version);
    put(props, "client_id", repository.getProperty("OAuthClientId"), clientId);
    put(props, "client_secret", repository.getProperty("OAuthClientSecret"), clientSecret);
    put(props, "callback_url", repository.getProperty("CallbackURL"), callbackUrl);
    put(props, "verifier", repository.getProperty("OAuthVerifier"), null);
  }

  private static void put(ConnectionProperties props, String name, String value, String fallback) throws JsonException {
    String v = JsonUtil.isNullOrEmpty(value) ? fallback : value;
    if (!JsonUtil.isNullOrEmpty(v)) {
      props.setValue(name, v);
    }
  }

  /**
   * Gives a data request the connection's OAuth settings as its inputs (version, token,
   * token_secret, client_id, client_secret): the values in force for the script driver of the
   * context (with the token InitiateOAuth got), else the connection's. Inputs already set stay.
   */
  public static void applyConnection(JsonContext context, ConnectionProperties props) throws JsonException {
    Object driver = context.getObject("driver");
    MetadataSource connection = (MetadataSource) context.getObject("connection");
    String[][] names = { { "OAuthVersion", "version" }, { "OAuthAccessToken", "token" }, { "OAuthAccessTokenSecret", "token_secret" },
        { "OAuthClientId", "client_id" }, { "OAuthClientSecret", "client_secret" } };
    for (String[] n : names) {
      String v = driver instanceof BaseConnector ? ((BaseConnector) driver).handler.get(n[0])
          : connection == null ? null : connection.getProperty(n[0]);
      if (JsonUtil.isBlank(props.get(n[1])) && !JsonUtil.isBlank(v)) {
        props.setValue(n[1], v);
      }
    }
  }
}
