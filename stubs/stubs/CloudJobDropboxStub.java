package stubs;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces the Dropbox API v2 file calls (api.dropboxapi.com, content.dropboxapi.com) over the
 * files under a root folder, for the bearer token it is given: /2/files/download (the path in the
 * Dropbox-API-Arg header; the metadata in the Dropbox-API-Result header), /2/files/get_metadata
 * (.tag file or folder of the path in the JSON body) and /2/files/list_folder
 * with /2/files/list_folder/continue (the path or the cursor in the JSON body; pages of two
 * entries). A path that is missing, or of the wrong kind, answers 409 with an error_summary.
 */
public class CloudJobDropboxStub extends CloudJobStub {
  private static final int PAGE = 2;
  private final String token;

  public CloudJobDropboxStub(Path root, String token) throws IOException {
    super(root);
    this.token = token;
    server.createContext("/2/files/download", this::download);
    server.createContext("/2/files/list_folder", this::listFolder);
    server.createContext("/2/files/get_metadata", this::metadata);
    server.start();
  }

  /** The string member of a small JSON object. */
  private static String member(String json, String name) {
    Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json == null ? "" : json);
    return m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : null;
  }

  private void download(HttpExchange ex) throws IOException {
    if (!bearer(ex, token)) {
      return;
    }
    String path = member(ex.getRequestHeaders().getFirst("Dropbox-API-Arg"), "path");
    Path file = path == null ? null : resolve(path);
    if (file == null || !Files.isRegularFile(file)) {
      replyJson(ex, 409, "{\"error_summary\":\"path/not_found/\"}");
      return;
    }
    byte[] data = Files.readAllBytes(file);
    ex.getResponseHeaders().set("Dropbox-API-Result", "{\"name\":" + quote(file.getFileName().toString())
        + ",\"path_display\":" + quote(path) + ",\"size\":" + data.length + "}");
    reply(ex, 200, "application/octet-stream", data);
  }

  private void metadata(HttpExchange ex) throws IOException {
    if (!bearer(ex, token)) {
      return;
    }
    String path = member(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "path");
    Path p = path == null || path.isEmpty() ? null : resolve(path);
    if (p == null || !Files.exists(p)) {
      replyJson(ex, 409, "{\"error_summary\":\"path/not_found/\"}");
      return;
    }
    replyJson(ex, 200, "{\".tag\":" + (Files.isDirectory(p) ? "\"folder\"" : "\"file\"") + ",\"name\":"
        + quote(p.getFileName().toString()) + ",\"path_display\":" + quote(path) + "}");
  }

  private void listFolder(HttpExchange ex) throws IOException {
    if (!bearer(ex, token)) {
      return;
    }
    String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    String path;
    int start = 0;
    if (ex.getRequestURI().getPath().endsWith("/continue")) {
      String[] cursor = String.valueOf(member(body, "cursor")).split("\\|", 2);
      start = Integer.parseInt(cursor[0]);
      path = cursor.length > 1 ? cursor[1] : "";
    } else {
      path = member(body, "path");
    }
    Path folder = path == null ? null : resolve(path);
    if (folder == null || !Files.isDirectory(folder)) {
      replyJson(ex, 409, "{\"error_summary\":\"path/not_folder/\"}");
      return;
    }
    StringBuilder json = new StringBuilder("{\"entries\":[");
    java.util.List<Path> all = children(folder);
    int end = Math.min(all.size(), start + PAGE);
    for (int i = start; i < end; i++) {
      Path p = all.get(i);
      json.append(i > start ? "," : "").append("{\".tag\":").append(Files.isDirectory(p) ? "\"folder\"" : "\"file\"")
          .append(",\"name\":").append(quote(p.getFileName().toString())).append("}");
    }
    json.append("],\"cursor\":").append(quote(end + "|" + path)).append(",\"has_more\":").append(end < all.size())
        .append("}");
    replyJson(ex, 200, json.toString());
  }
}
