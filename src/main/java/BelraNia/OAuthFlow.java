package BelraNia;

import com.sun.net.httpserver.HttpServer;
import java.awt.Desktop;
import java.net.InetSocketAddress;
import java.net.URI;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * The OAuth requests of the OAuth operations: the user authorization URL (OAuth 2.0 builds it
 * without the network; OAuth 1.0 first gets a request token) and the token request (OAuth 1.0
 * exchange of the request token; OAuth 2.0 code, password, client or refresh grant), a form POST
 * over HttpConnection whose answer (JSON, or form-encoded) gives the tokens. Unless quiet, the
 * results are pushed as one output item: url / token / token_secret and param:NAME for the rest.
 */
public final class OAuthFlow {

  private OAuthFlow() {
  }

  /** Builds the user authorization URL. */
  public static String authorize(OAuthSettings settings, JsonContext context, boolean quiet) throws JsonException {
    String url;
    List<String[]> others = new ArrayList<String[]>();
    if (settings.isVersion2()) {
      StringBuilder q = new StringBuilder();
      q.append("response_type=").append("IMPLICIT".equalsIgnoreCase(settings.getGrantType()) ? "token" : "code");
      q.append("&client_id=").append(OAuthUtil.percentEncode(settings.getClientId()));
      q.append("&redirect_uri=").append(OAuthUtil.percentEncode(JsonUtil.valueOrDefault(settings.getCallbackUrl(), "http://127.0.0.1/")));
      if (!JsonUtil.isNullOrEmpty(settings.getScope())) {
        q.append("&scope=").append(OAuthUtil.percentEncode(settings.getScope()));
      }
      url = appendQuery(settings.getAuthorizeUrl(), q.toString());
    } else {
      // OAuth 1.0: a signed request for a request token, then the user authorizes that token.
      String text = post(settings, settings.getRequestTokenUrl(), paramsBody(settings.getParams()));
      List<String[]> values = parseResponse(text);
      String token = null;
      for (String[] v : values) {
        if ("oauth_token".equals(v[0])) {
          token = v[1];
          settings.setToken(v[1]);
        } else if ("oauth_token_secret".equals(v[0])) {
          settings.setTokenSecret(v[1]);
        } else {
          others.add(v);
        }
      }
      url = appendQuery(settings.getAuthorizeUrl(), "oauth_token=" + OAuthUtil.percentEncode(token));
    }
    if (!quiet) {
      context.setOutput("url", url);
      if (!settings.isVersion2()) {
        context.setOutput("token", settings.getToken());
        context.setOutput("token_secret", settings.getTokenSecret());
      }
      for (String[] v : others) {
        context.setOutput("param:" + v[0], v[1]);
      }
      context.pushItem();
    }
    return url;
  }

  /**
   * Requests the access token. Mode 1 is the App flow: without a verifier, the authorization URL
   * is opened in the browser and the code is taken from the redirect to the callback URL; mode 0
   * (Web) uses the verifier given.
   */
  public static void requestToken(OAuthSettings settings, JsonContext context, boolean quiet, int mode) throws JsonException {
    String body;
    if (settings.isVersion2()) {
      String grant = settings.getGrantType().toUpperCase();
      StringBuilder b = new StringBuilder();
      if (grant.equals("REFRESH")) {
        b.append("grant_type=refresh_token&refresh_token=")
            .append(OAuthUtil.percentEncode(JsonUtil.valueOrDefault(settings.getRefreshToken(), settings.getToken())));
      } else if (grant.equals("PASSWORD")) {
        b.append("grant_type=password");
      } else if (grant.equals("CLIENT")) {
        b.append("grant_type=client_credentials");
      } else {
        if (mode == 1 && JsonUtil.isNullOrEmpty(settings.getVerifier())) {
          settings.setVerifier(waitForCode(settings, context));
        }
        b.append("grant_type=authorization_code&code=").append(OAuthUtil.percentEncode(settings.getVerifier()));
        b.append("&redirect_uri=").append(OAuthUtil.percentEncode(JsonUtil.valueOrDefault(settings.getCallbackUrl(), "http://127.0.0.1/")));
      }
      b.append("&client_id=").append(OAuthUtil.percentEncode(settings.getClientId()));
      if (!JsonUtil.isNullOrEmpty(settings.getClientSecret())) {
        b.append("&client_secret=").append(OAuthUtil.percentEncode(settings.getClientSecret()));
      }
      if (!JsonUtil.isNullOrEmpty(settings.getScope())) {
        b.append("&scope=").append(OAuthUtil.percentEncode(settings.getScope()));
      }
      String extra = paramsBody(settings.getParams());
      if (extra.length() > 0) {
        b.append('&').append(extra);
      }
      body = JsonUtil.isNullOrEmpty(settings.getPostData()) ? b.toString() : settings.getPostData();
    } else {
      body = JsonUtil.isNullOrEmpty(settings.getPostData()) ? paramsBody(settings.getParams()) : settings.getPostData();
    }

    List<String[]> values = parseResponse(post(settings, settings.getAccessTokenUrl(), body));
    String error = null;
    String errorDescription = null;
    List<String[]> others = new ArrayList<String[]>();
    for (String[] v : values) {
      String name = v[0];
      if (name.equals("access_token") || name.equals("oauth_token")) {
        settings.setAccessToken(v[1]);
      } else if (name.equals("oauth_token_secret")) {
        settings.setTokenSecret(v[1]);
      } else {
        if (name.equals("refresh_token")) {
          settings.setRefreshToken(v[1]);
        } else if (name.equals("expires_in")) {
          settings.setExpiresIn(v[1]);
        } else if (name.equals("error")) {
          error = v[1];
        } else if (name.equals("error_description")) {
          errorDescription = v[1];
        }
        others.add(v);
      }
    }
    if (error != null || JsonUtil.isNullOrEmpty(settings.getAccessToken())) {
      throw new JsonException("OAuthException", "Unable to get the access token: "
          + (error == null ? "no access token in the response." : error + (errorDescription == null ? "" : ": " + errorDescription)));
    }
    if (!quiet) {
      context.setOutput("token", settings.getAccessToken());
      context.setOutput("token_secret", settings.isVersion2() ? null : settings.getTokenSecret());
      for (String[] v : others) {
        context.setOutput("param:" + v[0], v[1]);
      }
      context.pushItem();
    }
  }

  /** Posts the form body to the url (signed with OAuth 1.0) and returns the response text. */
  private static String post(OAuthSettings settings, String url, String body) throws JsonException {
    if (JsonUtil.isNullOrEmpty(url)) {
      throw new JsonException("OAuthException", "The OAuth endpoint URL is not set.");
    }
    PropertyRow props = new PropertyRow();
    ConnectionProperties from = settings.getConnectionSettings();
    for (String name : from.getNames()) {
      for (int i = 0; i < from.count(name); i++) {
        props.addValue(name, from.getAt(name, i));
      }
    }
    props.setValue("url", null);
    props.setValue("timeout", Integer.toString(settings.getTimeout()));
    // the response is read after the request, so the engine is kept until close()
    props.setValue("automaticallyRelease", "false");
    // OAuth 2.0 error responses carry error / error_description (RFC 6749 5.2)
    if (props.count("errormessagepath") == 0) {
      props.setValue("errormessagepath", "/error_description");
      props.setValue("errorcodepath", "/error");
    }
    HttpConnection http = new HttpConnection(props, false);
    try {
      http.setUrl(url);
      http.setContentType("application/x-www-form-urlencoded");
      http.setAccept("application/json");
      http.setPostDataUrl(body);
      if (!settings.isVersion2()) {
        settings.setContentType("application/x-www-form-urlencoded");
        settings.setPostData(body);
        http.addHeader("Authorization", OAuthUtil.buildAuthorizationHeader(settings, "POST", url));
      }
      http.send("POST");
      return http.getResponseText();
    } finally {
      http.close();
    }
  }

  /** The name/value pairs of a JSON object or of a form-encoded response. */
  private static List<String[]> parseResponse(String text) throws JsonException {
    List<String[]> values = new ArrayList<String[]>();
    String t = text == null ? "" : text.trim();
    if (t.startsWith("{")) {
      JsonDomReader reader = new JsonDomReader();
      reader.setInputText(t);
      reader.parse();
      reader.setXPath("/json");
      List<String> names = new ArrayList<String>();
      for (int i = 0; i < reader.getChildCount(); i++) {
        names.add(reader.getChildName(i));
      }
      for (String name : names) {
        reader.setXPath("/json/" + name);
        values.add(new String[] { name, reader.getNodeType() >= 2 ? reader.getNodeText() : "" });
      }
    } else {
      values = parseForm(t);
    }
    return values;
  }

  private static List<String[]> parseForm(String text) {
    List<String[]> values = new ArrayList<String[]>();
    for (String pair : text.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        values.add(new String[] { JsonUtil.urlDecode(pair.substring(0, eq)), JsonUtil.urlDecode(pair.substring(eq + 1)) });
      }
    }
    return values;
  }

  private static String paramsBody(List<String[]> params) {
    StringBuilder sb = new StringBuilder();
    for (String[] p : params) {
      if (sb.length() > 0) {
        sb.append('&');
      }
      sb.append(OAuthUtil.percentEncode(p[0])).append('=').append(OAuthUtil.percentEncode(p[1]));
    }
    return sb.toString();
  }

  private static String appendQuery(String url, String query) throws JsonException {
    if (JsonUtil.isNullOrEmpty(url)) {
      throw new JsonException("OAuthException", "The authorize_url is not set.");
    }
    return url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
  }

  /**
   * The App flow: listens on the callback URL, opens the authorization URL in the browser and
   * waits (timeout seconds, 0 for no limit) for the redirect carrying the code.
   */
  private static String waitForCode(OAuthSettings settings, JsonContext context) throws JsonException {
    URI callback = URI.create(JsonUtil.valueOrDefault(settings.getCallbackUrl(), "http://127.0.0.1/"));
    CompletableFuture<String[]> result = new CompletableFuture<String[]>();
    byte[] nonce = new byte[16];
    new SecureRandom().nextBytes(nonce);
    final String state = Base64.getUrlEncoder().withoutPadding().encodeToString(nonce);
    HttpServer server = null;
    try {
      server = HttpServer.create(new InetSocketAddress(callback.getHost(), callback.getPort() < 0 ? 80 : callback.getPort()), 0);
      server.createContext("/", ex -> {
        List<String[]> query = parseForm(JsonUtil.valueOrDefault(ex.getRequestURI().getRawQuery(), ""));
        String code = null;
        String error = null;
        String returned = null;
        for (String[] v : query) {
          if (v[0].equals("code")) {
            code = v[1];
          } else if (v[0].equals("error")) {
            error = v[1];
          } else if (v[0].equals("state")) {
            returned = v[1];
          }
        }
        if (!state.equals(returned)) {
          code = null;
          error = null;
        }
        byte[] page = (code != null ? "Authorization complete. You may close this window." : "Authorization failed.").getBytes("UTF-8");
        ex.sendResponseHeaders(200, page.length);
        ex.getResponseBody().write(page);
        ex.close();
        if (code != null || error != null) {
          result.complete(new String[] { code, error });
        }
      });
      server.start();
      String url = authorize(settings, context, true) + "&state=" + state;
      if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
        throw new JsonException("OAuthException", "Unable to open a browser; authorize the application at " + url + " and pass the code as the verifier.");
      }
      Desktop.getDesktop().browse(URI.create(url));
      String[] answer = settings.getTimeout() > 0 ? result.get(settings.getTimeout(), TimeUnit.SECONDS) : result.get();
      if (answer[0] == null) {
        throw new JsonException("OAuthException", "The authorization was refused: " + answer[1]);
      }
      return answer[0];
    } catch (JsonException e) {
      throw e;
    } catch (Exception e) {
      throw new JsonException("OAuthException", "The authorization did not complete: " + JsonUtil.getMessage(e), e);
    } finally {
      if (server != null) {
        server.stop(0);
      }
    }
  }
}
