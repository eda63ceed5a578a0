package BelraNia;

/**
 * The operation utiladoCloudOAuth that the OAuth procedures call (GetOAuthAuthorizationURL,
 * GetOAuthAccessToken, and RefreshOAuthAccessToken, which sets grant_type REFRESH). The
 * connection's OAuth settings (OAuthVersion, OAuthClientId, OAuthClientSecret, CallbackURL,
 * OAuthAuthorizationURL, OAuthAccessTokenURL, OAuthRefreshTokenURL, OAuthRequestTokenURL,
 * OAuthGrantType, OAuthVerifier) are prepared by an OAuthProvider, the procedure's inputs go over
 * them, and the call is run by OAuthAuthorizeInfo, OAuthRefresher or OAuthExchangeOp; their
 * outputs are pushed under the procedure's output names.
 */
public class CloudOAuthOp implements RowHandler {

  /** Procedure input, operation input. */
  private static final String[][] INPUTS = { { "CallbackURL", "callback_url" }, { "Scope", "scope" },
      { "Verifier", "verifier" }, { "AuthMode", "authmode" }, { "OAuthRefreshToken", "refresh_token" },
      { "Post_Data", "post_data" }, { "Other_Options", "other_options" }, { "Cert", "cert" },
      { "Cert_Password", "cert_password" }, { "Sign_Method", "sign_method" }, { "AuthToken", "token" },
      { "AuthSecret", "token_secret" } };

  /** Operation output, procedure output (the authorization URL and the token request). */
  private static final String[][] URL_OUTPUTS = { { "url", "URL" }, { "token", "AuthToken" }, { "token_secret", "AuthSecret" } };
  private static final String[][] TOKEN_OUTPUTS = { { "token", "OAuthAccessToken" }, { "token_secret", "OAuthAccessTokenSecret" },
      { "param:refresh_token", "OAuthRefreshToken" }, { "param:expires_in", "ExpiresIn" } };

  @Override
  public String getInfo() {
    return new OAuthExchangeOp().getInfo();
  }

  @Override
  public void execute(JsonContext context) throws JsonException {
    final MetadataSource connection = (MetadataSource) context.getObject("connection");
    PropertyRow settings = new PropertyRow();
    if (connection != null) {
      new OAuthProvider() {
        {
          if ("1.0".equals(connection.getProperty("OAuthVersion"))) {
            authType = AuthType.OAUTH1;
          }
          authorizeUrl = connection.getProperty("OAuthAuthorizationURL");
          accessTokenUrl = connection.getProperty("OAuthAccessTokenURL");
          requestTokenUrl = connection.getProperty("OAuthRequestTokenURL");
        }
      }.configure(context, connection, settings);
    }
    ConfigEntry in = new ConfigEntry();
    for (String[] p : INPUTS) {
      if (!JsonUtil.isNullOrEmpty(context.getInput(p[0]))) {
        in.setValue(p[1], context.getInput(p[0]));
      }
    }
    // the grant: REFRESH from the refresh procedure, else the connection's, else the procedure's input
    String grant = context.getInput("grant_type");
    if (JsonUtil.isNullOrEmpty(grant)) {
      grant = JsonUtil.valueOrDefault(settings.get("grant_type"), context.getInput("GrantType"));
    }
    if (!JsonUtil.isNullOrEmpty(grant)) {
      in.setValue("grant_type", grant);
    }
    RowHandler op;
    String[][] outputs = TOKEN_OUTPUTS;
    if ("GetOAuthAuthorizationURL".equalsIgnoreCase(context.getInput("operation"))) {
      op = new OAuthAuthorizeInfo();
      outputs = URL_OUTPUTS;
    } else if ("REFRESH".equalsIgnoreCase(grant)) {
      op = new OAuthRefresher();
      outputs = new String[0][];
      String refreshUrl = connection == null ? null : connection.getProperty("OAuthRefreshTokenURL");
      if (!JsonUtil.isNullOrEmpty(refreshUrl)) {
        in.setValue("access_token_url", refreshUrl);
      }
    } else {
      op = new OAuthExchangeOp();
    }
    JsonContext call = new JsonContext(in, settings);
    op.execute(call);
    for (ConfigEntry item : call.getItems()) {
      for (String name : item.getNames()) {
        String target = name;
        for (String[] o : outputs) {
          if (o[0].equalsIgnoreCase(name)) {
            target = o[1];
          }
        }
        if (target == name && name.toLowerCase().startsWith("param:")) {
          target = name.substring("param:".length());
        }
        context.setOutput(target, item.get(name));
      }
      context.pushItem();
    }
  }
}
