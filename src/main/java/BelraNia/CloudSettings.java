package BelraNia;

/**
 * Settings of the cloud stores that DataSourceResolver copies into the settings of an operation:
 * the OAuth settings of the connection, the keys, region and CloudBaseURL of the stores, and for
 * Google Drive, Box and Dropbox the OAuth endpoints of that store. A setting that already has a
 * value is kept.
 */
public final class CloudSettings {

  private static final String[] OAUTH_SETTINGS = { "OAuthClientId", "OAuthClientSecret", "OAuthAccessToken",
      "OAuthRefreshToken", "OAuthSettingsLocation", "InitiateOAuth", "CallbackURL", "OAuthVerifier",
      "AccessKey", "SecretKey", "Region", CloudEndpoints.BASE_URL_SETTING };

  private CloudSettings() {
  }

  public static void applyDefaults(ConnectionProperties connProps, MetadataSource props) throws JsonException {
    for (String name : OAUTH_SETTINGS) {
      copy(connProps, name, props.getProperty(name));
    }
  }

  public static void applyGoogleDrive(ConnectionProperties connProps, MetadataSource props) throws JsonException {
    copy(connProps, "OAuthAuthorizationURL", "https://accounts.google.com/o/oauth2/auth");
    copy(connProps, "OAuthAccessTokenURL", "https://accounts.google.com/o/oauth2/token");
    copy(connProps, "OAuthVersion", "2.0");
  }

  public static void applyBox(ConnectionProperties connProps, MetadataSource props) throws JsonException {
    copy(connProps, "OAuthAuthorizationURL", "https://account.box.com/api/oauth2/authorize");
    copy(connProps, "OAuthAccessTokenURL", "https://api.box.com/oauth2/token");
    copy(connProps, "OAuthVersion", "2.0");
  }

  public static void applyDropbox(ConnectionProperties connProps, MetadataSource props) throws JsonException {
    copy(connProps, "OAuthAuthorizationURL", "https://www.dropbox.com/oauth2/authorize");
    copy(connProps, "OAuthAccessTokenURL", "https://api.dropboxapi.com/oauth2/token");
    copy(connProps, "OAuthVersion", "2.0");
  }

  private static void copy(ConnectionProperties connProps, String name, String value) throws JsonException {
    if (JsonUtil.isNullOrEmpty(connProps.get(name)) && !JsonUtil.isNullOrEmpty(value)) {
      connProps.setValue(name, value);
    }
  }
}
