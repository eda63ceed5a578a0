package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HttpConnectionTest {

  private HttpServer server;
  private final AtomicReference<String> seen = new AtomicReference<>();
  private final AtomicInteger calls = new AtomicInteger();

  @BeforeEach
  void start() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/ok", ex -> {
      seen.set(ex.getRequestHeaders().getFirst("Authorization") + "|" + ex.getRequestHeaders().getFirst("X-Trace")
          + "|" + ex.getRequestURI().getQuery());
      byte[] body = "{\"v\":\"\u00e9\"}".getBytes(StandardCharsets.ISO_8859_1);
      ex.getResponseHeaders().add("Content-Type", "application/json; charset=ISO-8859-1");
      ex.sendResponseHeaders(200, body.length);
      ex.getResponseBody().write(body);
      ex.close();
    });
    server.createContext("/fail", ex -> {
      calls.incrementAndGet();
      byte[] body = "{\"error\":{\"message\":\"boom\"}}".getBytes(StandardCharsets.UTF_8);
      ex.getResponseHeaders().add("Content-Type", "application/json");
      ex.sendResponseHeaders(500, body.length);
      ex.getResponseBody().write(body);
      ex.close();
    });
    server.createContext("/busy", ex -> {
      ex.sendResponseHeaders(503, -1);
      ex.close();
    });
    server.createContext("/digest", ex -> {
      String auth = ex.getRequestHeaders().getFirst("Authorization");
      int code = 401;
      if (auth != null && auth.startsWith("Digest ")) {
        String ha1 = md5("ann:r1:s3cret");
        String ha2 = md5("GET:/digest");
        String nc = field(auth, "nc");
        String cnonce = field(auth, "cnonce");
        code = auth.contains("response=\"" + md5(ha1 + ":n1:" + nc + ":" + cnonce + ":auth:" + ha2) + "\"") ? 200 : 403;
      } else {
        ex.getResponseHeaders().add("WWW-Authenticate", "Digest realm=\"r1\", nonce=\"n1\", qop=\"auth\"");
      }
      ex.sendResponseHeaders(code, -1);
      ex.close();
    });
    server.start();
  }

  private static String md5(String s) {
    try {
      StringBuilder sb = new StringBuilder();
      for (byte b : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
        sb.append(String.format("%02x", b & 0xff));
      }
      return sb.toString();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  private static String field(String header, String name) {
    java.util.regex.Matcher m = java.util.regex.Pattern.compile(name + "=\"?([^\",]*)").matcher(header);
    return m.find() ? m.group(1) : "";
  }

  @AfterEach
  void stop() {
    server.stop(0);
  }

  private String base() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  private PropertyRow props(String path) {
    PropertyRow p = new PropertyRow();
    p.setValue("url", base() + path);
    p.setValue("keepalive", "false");
    return p;
  }

  @Test
  void basicAuthCustomHeaderAndResponseCharset() throws Exception {
    PropertyRow p = props("/ok?a=1&b=x%20y");
    p.setValue("user", "ann");
    p.setValue("password", "s3cret");
    p.setValue("authscheme", "basic");
    p.addValue("header:name", "X-Trace");
    p.addValue("header:value", "t-42");
    // the engine is kept after the request, and the response is read lazily from it
    p.setValue("automaticallyRelease", "false");
    HttpConnection c = new HttpConnection(p);
    c.get();
    String expectedAuth = "Basic " + Base64.getEncoder().encodeToString("ann:s3cret".getBytes(StandardCharsets.UTF_8));
    assertEquals(expectedAuth + "|t-42|a=1&b=x y", seen.get());
    assertEquals(200, c.getStatusCode());
    // decoded with the charset of the Content-Type header, not the utf-8 default
    assertEquals("{\"v\":\"\u00e9\"}", c.getResponseText());
    c.close();
  }

  @Test
  void responseTextIsKeptAfterAutomaticRelease() throws Exception {
    HttpConnection c = new HttpConnection(props("/ok"));
    c.get();
    assertEquals("{\"v\":\"\u00e9\"}", c.getResponseText());
  }

  @Test
  void serverErrorUsesErrorMessagePathAndBusyIsRetryable() throws Exception {
    PropertyRow p = props("/fail");
    p.setValue("errormessagepath", "/error/message");
    HttpConnection c = new HttpConnection(p);
    JsonException e = assertThrows(JsonException.class, c::get);
    assertFalse(e instanceof JsonException2);
    assertTrue(e.getMessage().contains("[500] boom"), e.getMessage());
    assertEquals(500, c.getStatusCode());
    assertEquals(1, calls.get());

    HttpConnection busy = new HttpConnection(props("/busy"));
    JsonException2 retry = assertThrows(JsonException2.class, busy::get);
    assertEquals("Service Unavailable", retry.getMessage());
  }

  @Test
  void errorRetryRuleMatchingTheBodyIsRetryable() throws Exception {
    PropertyRow p = props("/fail");
    p.setValue("errorretrypath", "/error/message");
    p.setValue("errorretryvalue", "oo");
    p.setValue("retrymatch", "contains");
    p.setValue("errormaxreqretries", "3");
    JsonException2 e = assertThrows(JsonException2.class, () -> new HttpConnection(p).get());
    assertEquals(3, e.getLine());
  }

  @Test
  void digestSchemeAnswersTheChallenge() throws Exception {
    PropertyRow p = props("/digest");
    p.setValue("user", "ann");
    p.setValue("password", "s3cret");
    p.setValue("authscheme", "digest");
    HttpConnection c = new HttpConnection(p);
    c.get();
    assertEquals(200, c.getStatusCode());
  }

  @Test
  void urlWithoutHttpSchemeIsRefused() {
    PropertyRow p = new PropertyRow();
    p.setValue("url", "ftp://127.0.0.1/x");
    JsonException e = assertThrows(JsonException.class, () -> new HttpConnection(p).get());
    assertTrue(e.getMessage().contains("The url must begin with http:// or https://"), e.getMessage());
  }
}
