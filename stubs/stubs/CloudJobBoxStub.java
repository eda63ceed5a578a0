package stubs;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replaces the Box API 2.0 file calls (api.box.com) over the files under a root folder (folder id
 * 0), for the bearer token it is given: GET /2.0/folders/ID/items (type, id, name of each item;
 * offset and limit paging, total_count) and GET /2.0/files/ID/content (a 302 redirect to the
 * download URL /dl/ID, as Box answers). An unknown id answers 404.
 */
public class CloudJobBoxStub extends CloudJobStub {
  private final String token;

  public CloudJobBoxStub(Path root, String token) throws IOException {
    super(root);
    this.token = token;
    server.createContext("/2.0/", this::handle);
    server.createContext("/dl/", this::download);
    server.start();
  }

  /** The download URL that files/ID/content redirects to; it takes no token. */
  private void download(HttpExchange ex) throws IOException {
    Path p = pathOf(ex.getRequestURI().getPath().substring("/dl/".length()), "0");
    if (p != null && Files.isRegularFile(p)) {
      reply(ex, 200, "application/octet-stream", Files.readAllBytes(p));
    } else {
      replyJson(ex, 404, "{\"type\":\"error\",\"status\":404,\"code\":\"not_found\"}");
    }
  }

  private void handle(HttpExchange ex) throws IOException {
    if (!bearer(ex, token)) {
      return;
    }
    String[] parts = ex.getRequestURI().getPath().substring("/2.0/".length()).split("/");
    Path p = parts.length == 3 ? pathOf(parts[1], "0") : null;
    if (p != null && parts[0].equals("files") && parts[2].equals("content") && Files.isRegularFile(p)) {
      ex.getResponseHeaders().set("Location", baseUrl() + "/dl/" + parts[1]);
      reply(ex, 302, null, new byte[0]);
    } else if (p != null && parts[0].equals("folders") && parts[2].equals("items") && Files.isDirectory(p)) {
      Map<String, String> q = new HashMap<>();
      String raw = ex.getRequestURI().getRawQuery();
      for (String pair : raw == null ? new String[0] : raw.split("&")) {
        int eq = pair.indexOf('=');
        q.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
      int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
      int limit = Math.min(Integer.parseInt(q.getOrDefault("limit", "100")), 2);
      List<Path> all = children(p);
      StringBuilder json = new StringBuilder("{\"total_count\":" + all.size() + ",\"entries\":[");
      for (int i = offset; i < Math.min(all.size(), offset + limit); i++) {
        Path c = all.get(i);
        json.append(i > offset ? "," : "").append("{\"type\":").append(Files.isDirectory(c) ? "\"folder\"" : "\"file\"")
            .append(",\"id\":").append(quote(idOf(c, "0"))).append(",\"name\":")
            .append(quote(c.getFileName().toString())).append("}");
      }
      json.append("],\"offset\":").append(offset).append(",\"limit\":").append(limit).append("}");
      replyJson(ex, 200, json.toString());
    } else {
      replyJson(ex, 404, "{\"type\":\"error\",\"status\":404,\"code\":\"not_found\"}");
    }
  }
}
