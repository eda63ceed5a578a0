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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces the Google Drive API v3 file calls (www.googleapis.com/drive/v3) over the files under a
 * root folder (id "root"), for the bearer token it is given: GET /drive/v3/files?q='ID' in parents
 * (id, name, mimeType of each child, folders as application/vnd.google-apps.folder; pages of two
 * by nextPageToken) and GET /drive/v3/files/ID?alt=media. An unknown id answers 404.
 */
public class CloudJobDriveStub extends CloudJobStub {
  private final String token;

  public CloudJobDriveStub(Path root, String token) throws IOException {
    super(root);
    this.token = token;
    server.createContext("/drive/v3/files", this::handle);
    server.start();
  }

  private void handle(HttpExchange ex) throws IOException {
    if (!bearer(ex, token)) {
      return;
    }
    Map<String, String> q = new HashMap<>();
    String raw = ex.getRequestURI().getRawQuery();
    for (String pair : raw == null ? new String[0] : raw.split("&")) {
      int eq = pair.indexOf('=');
      q.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
    }
    String path = ex.getRequestURI().getPath();
    if (path.startsWith("/drive/v3/files/")) {
      Path p = pathOf(path.substring("/drive/v3/files/".length()), "root");
      if (p != null && Files.isRegularFile(p) && "media".equals(q.get("alt"))) {
        reply(ex, 200, "application/octet-stream", Files.readAllBytes(p));
      } else {
        replyJson(ex, 404, "{\"error\":{\"code\":404,\"message\":\"File not found.\"}}");
      }
      return;
    }
    Matcher m = Pattern.compile("^'([^']*)' in parents").matcher(q.getOrDefault("q", ""));
    Path folder = m.find() ? pathOf(m.group(1), "root") : null;
    if (folder == null || !Files.isDirectory(folder)) {
      replyJson(ex, 404, "{\"error\":{\"code\":404,\"message\":\"File not found.\"}}");
      return;
    }
    List<Path> all = children(folder);
    int start = Integer.parseInt(q.getOrDefault("pageToken", "0"));
    int end = Math.min(all.size(), start + 2);
    StringBuilder json = new StringBuilder("{");
    if (end < all.size()) {
      json.append("\"nextPageToken\":\"").append(end).append("\",");
    }
    json.append("\"files\":[");
    for (int i = start; i < end; i++) {
      Path c = all.get(i);
      json.append(i > start ? "," : "").append("{\"id\":").append(quote(idOf(c, "root"))).append(",\"name\":")
          .append(quote(c.getFileName().toString())).append(",\"mimeType\":")
          .append(Files.isDirectory(c) ? "\"application/vnd.google-apps.folder\"" : "\"application/json\"").append("}");
    }
    replyJson(ex, 200, json.append("]}").toString());
  }
}
