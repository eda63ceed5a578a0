package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;
import java.util.concurrent.atomic.AtomicReference;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class CloudWasabiTest {

  @Test
  void appendSignsPayloadHashAndNameOnlySubResource() throws Exception {
    AtomicReference<String> line = new AtomicReference<>();
    AtomicReference<Headers> headers = new AtomicReference<>();
    AtomicReference<String> body = new AtomicReference<>();
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", ex -> {
      line.set(ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath() + "?" + ex.getRequestURI().getRawQuery());
      headers.set(ex.getRequestHeaders());
      body.set(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      ex.sendResponseHeaders(200, -1);
      ex.close();
    });
    server.start();
    try {
      WasabiClient client = new WasabiClient("AKID", "secret");
      client.setServiceUrl("http://127.0.0.1:" + server.getAddress().getPort());
      client.setBucket("bkt");
      client.setRequestData("abc");
      client.appendObject("a b.txt");

      assertEquals("PUT /bkt/a%20b.txt?append", line.get());
      assertEquals("abc", body.get());
      String sha = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest("abc".getBytes(StandardCharsets.UTF_8)));
      assertEquals(sha, headers.get().getFirst("x-amz-content-sha256"));
      // "append" is a name-only sub-resource, so it is part of the signed resource
      String toSign = "PUT\n\n\n\nx-amz-content-sha256:" + sha + "\nx-amz-date:" + headers.get().getFirst("x-amz-date")
          + "\n/bkt/a%20b.txt?append";
      Mac mac = Mac.getInstance("HmacSHA1");
      mac.init(new SecretKeySpec("secret".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
      assertEquals("AWS AKID:" + Base64.getEncoder().encodeToString(mac.doFinal(toSign.getBytes(StandardCharsets.UTF_8))),
          headers.get().getFirst("Authorization"));

      // renames send MOVE with Overwrite only while OverwriteOnRename is on
      client.applyConfig("OverwriteOnRename=false");
      client.renameObject("a b.txt", "/bkt/c.txt");
      assertEquals("MOVE /bkt/a%20b.txt?null", line.get());
      assertEquals("/bkt/c.txt", headers.get().getFirst("Destination"));
      assertNull(headers.get().getFirst("Overwrite"));
      DecompressException e = assertThrows(DecompressException.class, () -> client.applyConfig("Region=us-east-1"));
      assertEquals(202, e.getCode());
    } finally {
      server.stop(0);
    }
  }

  @Test
  void moveInVirtualHostStyleSendsTheSourcePath() throws Exception {
    AtomicReference<String> line = new AtomicReference<>();
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", ex -> {
      line.set(ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath());
      ex.sendResponseHeaders(200, -1);
      ex.close();
    });
    server.start();
    try {
      // the stub stands in for the bucket's own host name
      WasabiClient client = new WasabiClient("AKID", "secret") {
        @Override
        protected void appendBucketUrl(PayloadBuilder url) {
          url.set(getServiceUrl());
        }
      };
      client.setServiceUrl("http://127.0.0.1:" + server.getAddress().getPort());
      client.setBucket("bkt");
      client.useVirtualHostStyle = true;
      client.moveObject("old", "/bkt/new/");
      assertEquals("MOVE /old/", line.get());
    } finally {
      server.stop(0);
    }
  }
}
