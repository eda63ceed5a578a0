package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replaces an OAuth 2.0 authorization server and the web API it guards, on 127.0.0.1:
 * GET /authorize (the user's consent: redirects to redirect_uri with a one-time code),
 * POST /token and POST /refresh (grant_type authorization_code, refresh_token or client_credentials, for one client
 * id and secret, sent in the form or as Basic auth) and GET /data (a JSON resource served only with
 * "Authorization: Bearer" and a token this server issued and not yet replaced).
 */
public class OAuthJobTokenServer implements AutoCloseable {
  private final HttpServer server;
  private final String clientId;
  private final String clientSecret;
  private final String resource;
  private final Map<String, String> codes = new ConcurrentHashMap<>();   // code -> redirect_uri
  private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
  private final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();
  /** The form of the last token request, for tests to look at. */
  public volatile String lastTokenForm;
  /** The path the last token request was sent to. */
  public volatile String lastTokenPath;

  public OAuthJobTokenServer(String clientId, String clientSecret, String resourceJson) throws IOException {
    this.clientId = clientId;
    this.clientSecret = clientSecret;
    this.resource = resourceJson;
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/authorize", this::authorize);
    server.createContext("/token", this::token);
    server.createContext("/refresh", this::token);
    server.createContext("/data", this::data);
    server.start();
  }

  public String url(String path) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  /** Issues a code directly, as if a user had consented (for tests that skip the browser). */
  public String issueCode(String redirectUri) {
    String code = "c-" + UUID.randomUUID();
    codes.put(code, redirectUri == null ? "" : redirectUri);
    return code;
  }

  private void authorize(HttpExchange ex) throws IOException {
    Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
    if (!"code".equalsIgnoreCase(q.get("response_type")) || !clientId.equals(q.get("client_id"))) {
      send(ex, 400, "{\"error\":\"invalid_request\",\"error_description\":\"unknown client or response_type\"}");
      return;
    }
    String redirect = q.getOrDefault("redirect_uri", "");
    String code = issueCode(redirect);
    String state = q.get("state");
    ex.getResponseHeaders().add("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code
        + (state == null ? "" : "&state=" + state));
    ex.sendResponseHeaders(302, -1);
    ex.close();
  }

  private void token(HttpExchange ex) throws IOException {
    String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    lastTokenForm = form;
    lastTokenPath = ex.getRequestURI().getPath();
    Map<String, String> f = parse(form);
    String id = f.get("client_id");
    String secret = f.get("client_secret");
    String basic = ex.getRequestHeaders().getFirst("Authorization");
    if (basic != null && basic.regionMatches(true, 0, "Basic ", 0, 6)) {
      String[] pair = new String(java.util.Base64.getDecoder().decode(basic.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
      id = pair[0];
      secret = pair.length > 1 ? pair[1] : "";
    }
    if (!"POST".equals(ex.getRequestMethod()) || !clientId.equals(id) || !clientSecret.equals(secret)) {
      send(ex, 401, "{\"error\":\"invalid_client\",\"error_description\":\"Client authentication failed\"}");
      return;
    }
    String grant = String.valueOf(f.get("grant_type"));
    boolean ok;
    switch (grant) {
      case "authorization_code":
        String redirect = codes.remove(String.valueOf(f.get("code")));
        ok = redirect != null && (redirect.isEmpty() || redirect.equals(f.getOrDefault("redirect_uri", "")));
        break;
      case "refresh_token":
        ok = refreshTokens.remove(String.valueOf(f.get("refresh_token")));
        break;
      case "client_credentials":
        ok = true;
        break;
      default:
        send(ex, 400, "{\"error\":\"unsupported_grant_type\",\"error_description\":\"" + grant + "\"}");
        return;
    }
    if (!ok) {
      send(ex, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"The grant is invalid or was used already\"}");
      return;
    }
    String at = "at-" + UUID.randomUUID();
    String rt = "rt-" + UUID.randomUUID();
    accessTokens.add(at);
    refreshTokens.add(rt);
    send(ex, 200, "{\"access_token\":\"" + at + "\",\"token_type\":\"Bearer\",\"expires_in\":3600,\"refresh_token\":\"" + rt + "\"}");
  }

  private void data(HttpExchange ex) throws IOException {
    String auth = ex.getRequestHeaders().getFirst("Authorization");
    if (auth == null || !auth.regionMatches(true, 0, "Bearer ", 0, 7) || !accessTokens.contains(auth.substring(7).trim())) {
      ex.getResponseHeaders().add("WWW-Authenticate", "Bearer error=\"invalid_token\"");
      send(ex, 401, "{\"error\":\"invalid_token\"}");
      return;
    }
    send(ex, 200, resource);
  }

  private static Map<String, String> parse(String s) {
    Map<String, String> m = new HashMap<>();
    if (s == null || s.isEmpty()) {
      return m;
    }
    for (String pair : s.split("&")) {
      int i = pair.indexOf('=');
      String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
      String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
      m.put(k, v);
    }
    return m;
  }

  private static void send(HttpExchange ex, int code, String json) throws IOException {
    byte[] b = json.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().add("Content-Type", "application/json");
    ex.sendResponseHeaders(code, b.length);
    ex.getResponseBody().write(b);
    ex.close();
  }

  @Override
  public void close() {
    server.stop(0);
  }
}
