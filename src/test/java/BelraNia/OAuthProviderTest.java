package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.jupiter.api.Test;

class OAuthProviderTest {

  /** A connection whose properties are the map (case-insensitive, as connection properties are). */
  private static MetadataSource connection(Map<String, String> values) {
    return (MetadataSource) Proxy.newProxyInstance(MetadataSource.class.getClassLoader(), new Class<?>[] { MetadataSource.class },
        (p, m, a) -> m.getName().equals("getProperty") ? values.get(((String) a[0]).toLowerCase()) : null);
  }

  @Test
  void oauth2SettingsFromTheConnectionReachTheTokenEndpoint() throws Exception {
    AtomicReference<String> body = new AtomicReference<>();
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/token", ex -> {
      body.set(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      byte[] b = "{\"access_token\":\"at-9\"}".getBytes(StandardCharsets.UTF_8);
      ex.getResponseHeaders().add("Content-Type", "application/json");
      ex.sendResponseHeaders(200, b.length);
      ex.getResponseBody().write(b);
      ex.close();
    });
    server.start();
    try {
      String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/token";
      OAuthProvider provider = new OAuthProvider() {
        {
          clientId = "embedded-id";
          clientSecret = "embedded-secret";
          accessTokenUrl = url;
        }
      };
      Map<String, String> conn = new HashMap<>();
      conn.put("oauthclientid", "conn-id");        // the connection's client id wins over the embedded one
      conn.put("oauthgranttype", "CLIENT");
      conn.put("timeout", "5");                      // kept: the properties already hold a timeout
      conn.put("proxyserver", "proxy.invalid");      // the named property wins over the same setting in Other
      conn.put("other", "useragent=tester; proxy_server=other.invalid");
      PropertyRow props = new PropertyRow();
      props.setValue("timeout", "30");
      provider.configure(null, connection(conn), props);

      assertEquals("2.0", props.get("version"));
      assertEquals("30", props.get("timeout"));
      assertEquals("proxy.invalid", props.get("proxy_server"));
      assertEquals("tester", props.get("useragent"));
      assertNull(props.get("authorize_url"));

      props.setValue("proxy_server", null); // no proxy for the local endpoint
      OAuthSettings settings = OAuthSettings.fromContext(new JsonContext(new ConfigEntry(), props));
      OAuthFlow.requestToken(settings, new JsonContext(new ConfigEntry(), props), true, 0);
      assertEquals("grant_type=client_credentials&client_id=conn-id&client_secret=embedded-secret", body.get());
      assertEquals("at-9", settings.getAccessToken());
    } finally {
      server.stop(0);
    }
  }
}
