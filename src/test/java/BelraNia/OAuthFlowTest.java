package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class OAuthFlowTest {

  private HttpServer server;
  private final AtomicReference<String> body = new AtomicReference<>();

  @BeforeEach
  void start() throws Exception {
    // a token endpoint stand-in: answers the form POST with JSON
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/token", ex -> {
      String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      body.set(form);
      int code = 200;
      String json;
      if (form.contains("code=good-code") || form.contains("refresh_token=rt-1")) {
        String at = form.contains("refresh_token=rt-1") ? "at-2" : "at-1";
        json = "{\"access_token\":\"" + at + "\",\"token_type\":\"bearer\",\"refresh_token\":\"rt-2\",\"expires_in\":3600}";
      } else {
        code = 400;
        json = "{\"error\":\"invalid_grant\",\"error_description\":\"The code has expired\"}";
      }
      byte[] b = json.getBytes(StandardCharsets.UTF_8);
      ex.getResponseHeaders().add("Content-Type", "application/json");
      ex.sendResponseHeaders(code, b.length);
      ex.getResponseBody().write(b);
      ex.close();
    });
    server.start();
  }

  @AfterEach
  void stop() {
    server.stop(0);
  }

  private JsonContext context(String... nameValues) {
    ConfigEntry in = new ConfigEntry();
    in.setValue("version", "2.0");
    in.setValue("client_id", "my app");
    in.setValue("client_secret", "s&cret");
    in.setValue("callback_url", "http://127.0.0.1:33333/cb");
    in.setValue("access_token_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/token");
    for (int i = 0; i < nameValues.length; i += 2) {
      in.setValue(nameValues[i], nameValues[i + 1]);
    }
    return new JsonContext(in, null);
  }

  @Test
  void authorizationUrlCarriesItsParameters() throws Exception {
    JsonContext ctx = context("authorize_url", "https://auth.example/authorize?prompt=x", "scope", "read write");
    new OAuthAuthorizeInfo().execute(ctx);
    assertEquals("https://auth.example/authorize?prompt=x&response_type=code&client_id=my%20app"
        + "&redirect_uri=http%3A%2F%2F127.0.0.1%3A33333%2Fcb&scope=read%20write", ctx.getItems().get(0).get("url"));
  }

  @Test
  void errorResponseIsReportedWithItsCodeAndDescription() {
    JsonContext ctx = context("verifier", "stale", "authmode", "Web");
    JsonException e = assertThrows(JsonException.class, () -> new OAuthExchangeOp().execute(ctx));
    assertTrue(e.getMessage().contains("[invalid_grant] The code has expired"), e.getMessage());
    assertTrue(ctx.getItems().isEmpty());
  }
}
