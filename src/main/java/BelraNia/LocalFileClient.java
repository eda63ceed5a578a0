package BelraNia;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The file client of a local path (a/b/c.json, C:/data/*.json, file:///data/) and of an http(s)
 * URL, which can be read but not listed. The last path segment is the file mask when it holds a
 * wildcard (* or ?) or names a file; listDirectory lists the remote path's entries that match the
 * mask (all of them without one), and transfer sends the bytes of the file to the listener.
 */
public class LocalFileClient implements RemoteFileClient {
  private final boolean local;
  private final TransferListener listener;
  private String remotePath;
  private String fileMask = "";
  private final List<File> entries = new ArrayList<File>();

  public LocalFileClient(String uri, TransferListener listener) {
    this.listener = listener;
    String lower = uri.toLowerCase();
    this.local = !(lower.startsWith("http://") || lower.startsWith("https://"));
    String path = lower.startsWith("file://") ? JsonUtil.fileUrlToPath(uri) : uri;
    path = path.replace('\\', '/');
    int slash = path.lastIndexOf('/');
    String last = path.substring(slash + 1);
    boolean wildcard = last.indexOf('*') >= 0 || last.indexOf('?') >= 0;
    if (wildcard || (local && new File(path).isFile())) {
      this.fileMask = last;
      this.remotePath = slash < 0 ? "." : path.substring(0, slash + 1);
    } else {
      this.remotePath = path;
    }
  }

  @Override
  public String getFileMask() {
    return fileMask;
  }

  @Override
  public boolean canList() {
    return local;
  }

  @Override
  public String getRemotePath() {
    return remotePath;
  }

  @Override
  public void setRemotePath(String path) {
    this.remotePath = path;
  }

  @Override
  public void listDirectory(boolean includeDirectories) {
    entries.clear();
    File[] files = new File(remotePath).listFiles();
    if (files == null) {
      return;
    }
    java.util.Arrays.sort(files); // by name, so the first file of a folder (whose tables are listed) is always the same
    Pattern mask = fileMask.length() == 0 ? null
        : Pattern.compile(Pattern.quote(fileMask).replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q"), Pattern.CASE_INSENSITIVE);
    for (File f : files) {
      if (f.isDirectory() || mask == null || mask.matcher(f.getName()).matches()) {
        entries.add(f);
      }
    }
  }

  @Override
  public int getEntryCount() {
    return entries.size();
  }

  @Override
  public boolean isDirectory(int index) {
    return entries.get(index).isDirectory();
  }

  @Override
  public String getEntryName(int index) {
    return entries.get(index).getName();
  }

  @Override
  public void transfer() throws JsonException {
    if (!local) {
      throw new JsonException("Connection", "An http(s) URL is read through the http client.");
    }
    File file = new File(remotePath, fileMask);
    try {
      InputStream in = new FileInputStream(file);
      try {
        if (listener != null) {
          listener.onStartTransfer(1);
        }
        byte[] buffer = new byte[8192];
        long total = 0;
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
          total += n;
          if (listener != null) {
            byte[] chunk = new byte[n];
            System.arraycopy(buffer, 0, chunk, 0, n);
            listener.onTransfer(1, total, n, chunk);
          }
        }
        if (listener != null) {
          listener.onEndTransfer(1);
        }
      } finally {
        in.close();
      }
    } catch (java.io.IOException ex) {
      throw new JsonException("Connection", "The file " + file + " could not be read: " + ex.getMessage());
    }
  }

  @Override
  public void close() {
    entries.clear();
  }
}
