package stubs;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Stream;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Replaces Amazon S3 (path-style requests, signature version 2): every request must carry
 * "Authorization: AWS accessKey:signature", the HMAC-SHA1 of the string to sign (verb, Content-MD5,
 * Content-Type, Date or empty when x-amz-date is sent, the sorted x-amz- headers, the resource with
 * its sub-resources) under the secret key, else 403 SignatureDoesNotMatch. GET /bucket/key answers
 * the file root/bucket/key; GET /bucket?prefix=&amp;delimiter= answers a ListBucketResult of the
 * files under root/bucket.
 */
public class CloudJobS3Stub extends CloudJobStub {
  private static final List<String> SUB_RESOURCES = List.of("acl", "delete", "lifecycle", "location", "logging",
      "notification", "partNumber", "policy", "requestPayment", "tagging", "torrent", "uploadId", "uploads",
      "versionId", "versioning", "versions", "website", "append", "compliance", "compose");

  private final String accessKey;
  private final String secretKey;

  public CloudJobS3Stub(Path root, String accessKey, String secretKey) throws IOException {
    super(root);
    this.accessKey = accessKey;
    this.secretKey = secretKey;
    server.createContext("/", this::handle);
    server.start();
  }

  private void handle(HttpExchange ex) throws IOException {
    String rawPath = ex.getRequestURI().getRawPath();
    String rawQuery = ex.getRequestURI().getRawQuery();
    Map<String, String> query = new TreeMap<>();
    List<String> sub = new ArrayList<>();
    if (rawQuery != null) {
      for (String pair : rawQuery.split("&")) {
        int eq = pair.indexOf('=');
        String name = eq < 0 ? pair : pair.substring(0, eq);
        query.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        if (SUB_RESOURCES.contains(name)) {
          sub.add(pair);
        }
      }
    }
    Collections.sort(sub);
    String resource = rawPath + (sub.isEmpty() ? "" : "?" + String.join("&", sub));
    if (!signed(ex, resource)) {
      error(ex, 403, "SignatureDoesNotMatch",
          "The request signature we calculated does not match the signature you provided.");
      return;
    }
    String path = URLDecoder.decode(rawPath.replace("+", "%2B"), StandardCharsets.UTF_8);
    String[] parts = path.substring(1).split("/", 2);
    Path bucket = resolve(parts[0]);
    if (parts[0].isEmpty() || bucket == null || !Files.isDirectory(bucket)) {
      error(ex, 404, "NoSuchBucket", "The specified bucket does not exist");
      return;
    }
    if (parts.length == 1 || parts[1].isEmpty()) {
      list(ex, bucket, query.getOrDefault("prefix", ""), query.getOrDefault("delimiter", ""));
      return;
    }
    Path file = resolve(parts[0] + "/" + parts[1]);
    if (file == null || !Files.isRegularFile(file)) {
      error(ex, 404, "NoSuchKey", "The specified key does not exist.");
      return;
    }
    reply(ex, 200, "application/octet-stream", Files.readAllBytes(file));
  }

  private boolean signed(HttpExchange ex, String resource) {
    String auth = ex.getRequestHeaders().getFirst("Authorization");
    if (auth == null || !auth.startsWith("AWS " + accessKey + ":")) {
      return false;
    }
    TreeMap<String, String> amz = new TreeMap<>();
    for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
      String name = h.getKey().toLowerCase();
      if (name.startsWith("x-amz-")) {
        amz.put(name, String.join(",", h.getValue()).trim());
      }
    }
    StringBuilder toSign = new StringBuilder();
    toSign.append(ex.getRequestMethod()).append('\n')
        .append(value(ex, "Content-MD5")).append('\n')
        .append(value(ex, "Content-Type")).append('\n')
        .append(amz.containsKey("x-amz-date") ? "" : value(ex, "Date")).append('\n');
    for (Map.Entry<String, String> h : amz.entrySet()) {
      toSign.append(h.getKey()).append(':').append(h.getValue()).append('\n');
    }
    toSign.append(resource);
    try {
      Mac mac = Mac.getInstance("HmacSHA1");
      mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
      String sig = Base64.getEncoder().encodeToString(mac.doFinal(toSign.toString().getBytes(StandardCharsets.UTF_8)));
      return auth.equals("AWS " + accessKey + ":" + sig);
    } catch (Exception e) {
      return false;
    }
  }

  private static String value(HttpExchange ex, String name) {
    String v = ex.getRequestHeaders().getFirst(name);
    return v == null ? "" : v.trim();
  }

  private void list(HttpExchange ex, Path bucket, String prefix, String delimiter) throws IOException {
    List<String> keys = new ArrayList<>();
    TreeSet<String> prefixes = new TreeSet<>();
    try (Stream<Path> s = Files.walk(bucket)) {
      s.filter(Files::isRegularFile).map(p -> bucket.relativize(p).toString().replace('\\', '/')).sorted()
          .filter(k -> k.startsWith(prefix)).forEach(k -> {
            int d = delimiter.isEmpty() ? -1 : k.indexOf(delimiter, prefix.length());
            if (d < 0) {
              keys.add(k);
            } else {
              prefixes.add(k.substring(0, d + delimiter.length()));
            }
          });
    }
    StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
        + "<ListBucketResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><Name>")
        .append(escape(bucket.getFileName().toString())).append("</Name><Prefix>").append(escape(prefix))
        .append("</Prefix><IsTruncated>false</IsTruncated>");
    for (String k : keys) {
      xml.append("<Contents><Key>").append(escape(k)).append("</Key><Size>")
          .append(Files.size(bucket.resolve(k))).append("</Size></Contents>");
    }
    for (String p : prefixes) {
      xml.append("<CommonPrefixes><Prefix>").append(escape(p)).append("</Prefix></CommonPrefixes>");
    }
    xml.append("</ListBucketResult>");
    reply(ex, 200, "application/xml", xml.toString().getBytes(StandardCharsets.UTF_8));
  }

  private static void error(HttpExchange ex, int status, String code, String message) throws IOException {
    reply(ex, status, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code
        + "</Code><Message>" + message + "</Message></Error>").getBytes(StandardCharsets.UTF_8));
  }

  private static String escape(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
}
