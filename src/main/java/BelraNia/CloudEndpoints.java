package BelraNia;

/**
 * The fixed service hosts of the cloud operations (api.box.com, api.dropboxapi.com,
 * content.dropboxapi.com, s3.wasabisys.com ...) can be replaced through the connection setting
 * CloudBaseURL: when set, its scheme, host and port (and any path prefix) take the place of the
 * scheme and host of the service URL; the path and query of the service URL are kept.
 */
public final class CloudEndpoints {

  public static final String BASE_URL_SETTING = "CloudBaseURL";

  private CloudEndpoints() {
  }

  /** The url with its scheme and host replaced by the CloudBaseURL setting, when there is one. */
  public static String rebase(ConnectionProperties settings, String url) {
    String base = settings == null ? null : settings.get(BASE_URL_SETTING);
    if (JsonUtil.isNullOrEmpty(base) || url == null) {
      return url;
    }
    int scheme = url.indexOf("://");
    if (scheme < 0) {
      return url;
    }
    int path = url.indexOf('/', scheme + 3);
    String rest = path < 0 ? "" : url.substring(path);
    if (base.endsWith("/")) {
      base = base.substring(0, base.length() - 1);
    }
    return base + rest;
  }
}
