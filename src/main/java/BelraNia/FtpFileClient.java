package BelraNia;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/**
 * The file client of an ftp:// URI (ftp://user:password@host:port/folder/file.json; without user
 * information in the URI the User and Password settings log in), through the JDK's FTP URL client:
 * the remote path is the path after the host (as FtpUriParser gives it), a file is read by RETR, a
 * folder listed by LIST (Unix "ls -l" lines; a path the server answers 550 for, no folder, has
 * no entries).
 */
public class FtpFileClient extends CloudFileClient {
  private final String authority;

  public FtpFileClient(String uri, ConnectionProperties settings, TransferListener listener) throws JsonException {
    super(uri, settings, listener);
    Hashtable parts = FtpUriParser.parse(uri);
    String user = (String) parts.get("user");
    String password = (String) parts.get("password");
    if (user.length() == 0) {
      user = setting("user");
      password = setting("password");
    }
    String port = (String) parts.get("port");
    this.authority = (user.length() == 0 ? "" : encode(user) + ":" + encode(password) + "@") + parts.get("host")
        + (port.length() == 0 ? "" : ":" + port);
    String path = (String) parts.get("remotepath");
    setRemotePath(path.substring(0, path.length() - getFileMask().length()));
  }

  private static String encode(String value) throws JsonException {
    return JsonUtil.urlEncode(value).replace("+", "%20");
  }

  /** The ftp URL of the path, each segment encoded, with the transfer type (i binary, a ASCII). */
  private URL url(String path, char type) throws JsonException {
    PayloadBuilder b = new PayloadBuilder();
    b.appendEncoded(path.startsWith("/") ? path : "/" + path);
    try {
      return new URL("ftp://" + authority + b.getText() + ";type=" + type);
    } catch (java.net.MalformedURLException e) {
      throw new JsonException("Connection", "The FTP URI is not valid: " + uri, e);
    }
  }

  @Override
  protected byte[] download(String path) throws JsonException {
    try (InputStream in = url(path, 'i').openStream()) {
      return JsonUtil.readBytes(in);
    } catch (IOException e) {
      throw new JsonException("Connection", "The FTP file " + path + " could not be read: " + JsonUtil.getMessage(e), e);
    }
  }

  @Override
  protected void list(String path) throws JsonException {
    // A wildcard last segment (the file mask, which listDirectory applies) is not sent.
    int slash = path.lastIndexOf('/');
    String folder = path.substring(slash + 1).indexOf('*') >= 0 ? path.substring(0, slash + 1) : path;
    folder = folder.endsWith("/") ? folder : folder + "/";
    InputStream in;
    try {
      in = url(folder, 'a').openStream();
    } catch (IOException e) {
      // Reply 550: the server has no such folder (e.g. the path names a file), so no entries.
      if (e instanceof java.io.FileNotFoundException || JsonUtil.getMessage(e).matches("(?s).*:550 .*")) {
        return;
      }
      throw new JsonException("Connection", "The FTP folder " + path + " could not be listed: " + JsonUtil.getMessage(e), e);
    }
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
      for (String line = reader.readLine(); line != null; line = reader.readLine()) {
        String[] fields = line.trim().split("\\s+", 9);
        if (fields.length == 9) {
          addEntry(fields[8], line.startsWith("d"));
        }
      }
    } catch (IOException e) {
      throw new JsonException("Connection", "The FTP folder " + path + " could not be listed: " + JsonUtil.getMessage(e), e);
    }
  }
}
