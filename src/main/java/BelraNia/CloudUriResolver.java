package BelraNia;

import java.io.File;
import java.util.Locale;

/**
 * Recognizes the URIs of the data source: cloud store URIs (s3://, dropbox://, box://, gdrive://,
 * sp://), other remote URIs and local paths, and picks the file of a table out of a folder URI.
 */
public class CloudUriResolver {

  private static final String[] CLOUD_SCHEMES = { "s3://", "dropbox://", "box://", "gdrive://", "sp://" };

  /** True for a URI of one of the cloud stores; the scheme is matched without regard to case. */
  public static boolean isCloudUri(String uri) {
    if (uri == null) {
      return false;
    }
    String lower = uri.trim().toLowerCase(Locale.ENGLISH);
    for (String scheme : CLOUD_SCHEMES) {
      if (lower.startsWith(scheme)) {
        return true;
      }
    }
    return false;
  }

  /** A cloud URI can be redirected to the URI a table maps to. */
  public static boolean isResolvable(String uri) {
    return isCloudUri(uri);
  }

  /** True for a URI with a scheme (scheme://...) other than file://. */
  public static boolean isUri(String uri) {
    if (uri == null) {
      return false;
    }
    String s = uri.trim();
    int pos = s.indexOf("://");
    if (pos <= 0) {
      return false;
    }
    for (int i = 0; i < pos; i++) {
      char c = s.charAt(i);
      if (!(Character.isLetterOrDigit(c) || c == '+' || c == '-' || c == '.')) {
        return false;
      }
    }
    return !s.substring(0, pos).equalsIgnoreCase("file");
  }

  /** A path reached through a scheme (scheme://...), which cannot be checked on the local disk. */
  public static boolean isVirtualPath(String path) {
    return path != null && path.indexOf("://") > 0;
  }

  /** JSON text given in place of a path: an array ([...]). */
  public static boolean isEmbeddedData(String path) {
    return path != null && path.trim().startsWith("[");
  }

  /** Throws when the local file or folder does not exist. */
  public static void validatePath(String path) throws JsonException {
    if (path == null || !new File(path).exists()) {
      throw new JsonException("Connection", "The path does not exist: " + path);
    }
  }

  /**
   * The file of the table in the folder the uri setting names: the first of tablename.ext, for
   * each extension of the comma separated list in order, found in the folder (a local folder, or a
   * cloud folder listed through its client). Null when the uri is no such folder or no such file
   * is there.
   */
  public static String resolveSourceUri(JsonContext context, ConnectionProperties settings, String extensions,
      String tableName) throws JsonException {
    String uri = settings.get("uri");
    if (JsonUtil.isNullOrEmpty(uri) || JsonUtil.isNullOrEmpty(tableName)) {
      return null;
    }
    String[] files;
    if (isCloudUri(uri)) {
      files = listCloudFiles(uri, settings, false, '*');
    } else {
      String folder = uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
      File[] local = isUri(folder) ? null : new File(folder).listFiles();
      if (local == null) {
        return null;
      }
      files = new String[local.length];
      for (int i = 0; i < local.length; i++) {
        files[i] = local[i].isFile() ? local[i].getPath() : "";
      }
    }
    for (String ext : JsonUtil.split(extensions, true, ",")) {
      String wanted = tableName + "." + ext;
      for (String f : files) {
        String name = f.substring(Math.max(f.lastIndexOf('/'), f.lastIndexOf(File.separatorChar)) + 1);
        if (name.equalsIgnoreCase(wanted)) {
          return f;
        }
      }
    }
    return null;
  }

  /**
   * The files of a cloud URI; null for any other URI, which the caller then lists itself. A cloud
   * store is listed through its remote client.
   */
  public static String[] listCloudFiles(String uri, ConnectionProperties connProps, boolean listDirectoryOnly,
      char wildcard) throws JsonException {
    if (!isCloudUri(uri)) {
      return null;
    }
    // a wildcard in the last segment is a file mask; without one, files are kept by the IncludeFiles
    // extensions (as DataSourceResolver.listFilesWithWildcard keeps them)
    int slash = uri.lastIndexOf('/');
    String mask = uri.indexOf(wildcard, slash + 1) > slash ? uri.substring(slash + 1) : null;
    String folder = mask == null ? uri : uri.substring(0, slash + 1);
    String[] exts = JsonUtil.split(JsonUtil.valueOrDefault(connProps.get("IncludeFiles"), "").toLowerCase(), ",");
    RemoteFileClient client = RemoteRequestFactory.create(folder, connProps, null);
    try {
      client.setRemotePath(folder.substring(folder.indexOf("://") + 3));
      client.listDirectory(false);
      java.util.ArrayList<String> names = new java.util.ArrayList<String>();
      String base = folder.endsWith("/") ? folder : folder + "/";
      for (int i = 0; i < client.getEntryCount(); i++) {
        String name = client.getEntryName(i);
        if (client.isDirectory(i) == listDirectoryOnly && (listDirectoryOnly || included(name, mask, wildcard, exts))) {
          names.add(base + name);
        }
      }
      return names.toArray(new String[names.size()]);
    } finally {
      client.close();
    }
  }

  /** A file name the mask matches (the wildcard stands for any text), or, without a mask, one ending with an IncludeFiles entry. */
  private static boolean included(String name, String mask, char wildcard, String[] exts) {
    if (mask != null) {
      return name.toLowerCase().matches("\\Q" + mask.toLowerCase().replace(String.valueOf(wildcard), "\\E.*\\Q") + "\\E");
    }
    for (String ext : exts) {
      if (name.toLowerCase().endsWith(ext)) {
        return true;
      }
    }
    return false;
  }
}
