package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

/**
 * Base of the CloudJob stubs, the small replacements of cloud storage APIs (S3, Dropbox, Box,
 * Google Drive, SharePoint): an HTTP server on 127.0.0.1 at a free port that serves the files and
 * folders under a local root folder, with the bearer-token check of the OAuth APIs and the ids the
 * id-based APIs (Box, Drive) give to files and folders.
 */
public abstract class CloudJobStub implements AutoCloseable {
  protected final HttpServer server;
  protected final Path root;
  private final Map<String, Path> byId = new ConcurrentHashMap<>();
  private final Map<Path, String> ids = new ConcurrentHashMap<>();

  protected CloudJobStub(Path root) throws IOException {
    this.root = root.toAbsolutePath().normalize();
    this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
  }

  /** http://127.0.0.1:port, what the CloudBaseURL setting is set to. */
  public String baseUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @Override
  public void close() {
    server.stop(0);
  }

  protected static void reply(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
    if (contentType != null) {
      ex.getResponseHeaders().set("Content-Type", contentType);
    }
    ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    if (body.length > 0) {
      ex.getResponseBody().write(body);
    }
    ex.close();
  }

  protected static void replyJson(HttpExchange ex, int status, String json) throws IOException {
    reply(ex, status, "application/json", json.getBytes(StandardCharsets.UTF_8));
  }

  /** True when the request carries "Authorization: Bearer token"; else answers 401. */
  protected static boolean bearer(HttpExchange ex, String token) throws IOException {
    if (("Bearer " + token).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
      return true;
    }
    replyJson(ex, 401, "{\"error\":\"invalid_token\"}");
    return false;
  }

  protected static String quote(String s) {
    StringBuilder sb = new StringBuilder("\"");
    for (char c : s.toCharArray()) {
      if (c == '"' || c == '\\') {
        sb.append('\\');
      }
      sb.append(c);
    }
    return sb.append('"').toString();
  }

  /** The file or folder under the root at the '/'-separated path; null when it leaves the root. */
  protected Path resolve(String path) {
    Path p = root;
    for (String s : path.split("/")) {
      if (!s.isEmpty()) {
        p = p.resolve(s);
      }
    }
    p = p.normalize();
    return p.startsWith(root) ? p : null;
  }

  /** The children of a folder, sorted by name. */
  protected static List<Path> children(Path folder) throws IOException {
    List<Path> list = new ArrayList<>();
    try (Stream<Path> s = Files.list(folder)) {
      s.sorted().forEach(list::add);
    }
    return list;
  }

  /** The id of a file or folder under the root; the root's id is given. */
  protected String idOf(Path p, String rootId) {
    if (p.equals(root)) {
      return rootId;
    }
    return ids.computeIfAbsent(p, k -> {
      String id = String.valueOf(1000 + ids.size());
      byId.put(id, k);
      return id;
    });
  }

  /** The file or folder of an id; null when unknown. */
  protected Path pathOf(String id, String rootId) {
    return rootId.equals(id) ? root : byId.get(id);
  }
}
