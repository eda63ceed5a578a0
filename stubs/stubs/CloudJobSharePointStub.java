package stubs;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces the SharePoint REST API of one site (http://127.0.0.1:port/sites/team) over the files
 * under a root folder (the site's root), for one user and password by HTTP Basic authentication
 * (401 with a Basic challenge otherwise): GET
 * _api/web/GetFileByServerRelativeUrl('/sites/team/...')/$value answers the file, and
 * _api/web/GetFolderByServerRelativeUrl('/sites/team/...') answers whether the folder Exists,
 * with /Files or /Folders the folder's files or subfolders as odata=verbose JSON ({"d":{"results":[{"Name":...}]}}).
 */
public class CloudJobSharePointStub extends CloudJobStub {
  public static final String SITE = "/sites/team";
  private final String credentials;

  public CloudJobSharePointStub(Path root, String user, String password) throws IOException {
    super(root);
    this.credentials = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
    server.createContext(SITE + "/_api/web/", this::handle);
    server.start();
  }

  /** The site URL, what the SharepointUrl setting is set to. */
  public String siteUrl() {
    return baseUrl() + SITE;
  }

  private void handle(HttpExchange ex) throws IOException {
    if (!credentials.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
      ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"SharePoint\"");
      replyJson(ex, 401, "{\"error\":\"Access denied.\"}");
      return;
    }
    Matcher m = Pattern.compile("/_api/web/(GetFileByServerRelativeUrl|GetFolderByServerRelativeUrl)\\('((?:[^']|'')*)'\\)/?(.*)$")
        .matcher(ex.getRequestURI().getPath());
    if (!m.find()) {
      replyJson(ex, 400, "{\"error\":\"Not a file or folder call.\"}");
      return;
    }
    String relative = m.group(2).replace("''", "'");
    Path p = relative.startsWith(SITE + "/") ? resolve(relative.substring(SITE.length())) : null;
    if (p != null && m.group(1).startsWith("GetFile") && m.group(3).equals("$value") && Files.isRegularFile(p)) {
      reply(ex, 200, "application/octet-stream", Files.readAllBytes(p));
      return;
    }
    if (p != null && m.group(1).startsWith("GetFolder") && Files.isDirectory(p)
        && (m.group(3).equals("Files") || m.group(3).equals("Folders"))) {
      StringBuilder json = new StringBuilder("{\"d\":{\"results\":[");
      boolean folders = m.group(3).equals("Folders");
      boolean first = true;
      for (Path c : children(p)) {
        if (Files.isDirectory(c) == folders) {
          json.append(first ? "" : ",").append("{\"Name\":").append(quote(c.getFileName().toString()))
              .append(",\"ServerRelativeUrl\":").append(quote(relative + "/" + c.getFileName())).append("}");
          first = false;
        }
      }
      replyJson(ex, 200, json.append("]}}").toString());
      return;
    }
    if (m.group(1).startsWith("GetFolder") && m.group(3).isEmpty()) {
      replyJson(ex, 200, "{\"d\":{\"Exists\":" + (p != null && Files.isDirectory(p)) + ",\"ServerRelativeUrl\":"
          + quote(relative) + "}}");
      return;
    }
    replyJson(ex, 404, "{\"error\":{\"code\":\"-2130575338, System.IO.FileNotFoundException\",\"message\":{\"value\":\"File Not Found.\"}}}");
  }
}
