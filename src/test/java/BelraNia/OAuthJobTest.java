package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import cdata.jdbc.json.JSONJDBCClassFactory;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.CallableStatement;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.OAuthJobTokenServer;

/** From DriverManager: the OAuth procedures and InitiateOAuth against a local token endpoint. */
class OAuthJobTest {
  private static final String CALLBACK = "http://127.0.0.1:9/cb";
  private OAuthJobTokenServer server;

  @TempDir
  Path dir;

  @BeforeEach
  void start() throws Exception {
    server = new OAuthJobTokenServer("cid", "c&sec", "[{\"name\":\"x\",\"n\":1},{\"name\":\"y\",\"n\":2}]");
  }

  @AfterEach
  void stop() {
    server.close();
  }

  private ConnectionImpl connect(String more) throws Exception {
    Class.forName("cdata.jdbc.json.JSONDriver");
    return (ConnectionImpl) DriverManager.getConnection("jdbc:json:URI=" + server.url("/data")
        + ";OAuthVersion=2.0;OAuthClientId=cid;OAuthClientSecret=c&sec;CallbackURL=" + CALLBACK
        + ";OAuthAuthorizationURL=" + server.url("/authorize") + ";OAuthAccessTokenURL=" + server.url("/token")
        + ";OAuthRefreshTokenURL=" + server.url("/refresh") + ";" + more);
  }

  private static ResultSet query(ConnectionImpl c, String sql) throws SQLException {
    Statement st = new JSONJDBCClassFactory().createStatement(c, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY,
        ResultSet.HOLD_CURSORS_OVER_COMMIT);
    assertTrue(st.execute(sql));
    ResultSet rs = st.getResultSet();
    return rs;
  }

  @Test
  void authorizationUrlIsBuiltFromTheConnectionAndAcceptedByTheServer() throws Exception {
    ResultSet rs = query(connect(""), "EXEC GetOAuthAuthorizationURL @Scope='read data'");
    assertTrue(rs.next());
    String url = rs.getString("URL");
    assertEquals(server.url("/authorize") + "?response_type=code&client_id=cid&redirect_uri=http%3A%2F%2F127.0.0.1%3A9%2Fcb"
        + "&scope=read%20data", url);
    HttpURLConnection h = (HttpURLConnection) new URL(url).openConnection();
    h.setInstanceFollowRedirects(false);
    assertEquals(302, h.getResponseCode());
    assertTrue(h.getHeaderField("Location").startsWith(CALLBACK + "?code=c-"));
  }

  @Test
  void codeIsExchangedForTokens() throws Exception {
    String code = server.issueCode(CALLBACK);
    ResultSet rs = query(connect(""), "EXEC GetOAuthAccessToken @AuthMode='WEB', @Verifier='" + code + "'");
    assertTrue(rs.next());
    assertTrue(rs.getString("OAuthAccessToken").startsWith("at-"));
    assertTrue(rs.getString("OAuthRefreshToken").startsWith("rt-"));
    assertEquals("3600", rs.getString("ExpiresIn"));
    assertEquals("/token", server.lastTokenPath);
    assertEquals("grant_type=authorization_code&code=" + code + "&redirect_uri=http%3A%2F%2F127.0.0.1%3A9%2Fcb"
        + "&client_id=cid&client_secret=c%26sec", server.lastTokenForm);
    // a code serves once: the error of the endpoint reaches the caller
    SQLException e = assertThrows(SQLException.class,
        () -> query(connect(""), "EXEC GetOAuthAccessToken @AuthMode='WEB', @Verifier='" + code + "'"));
    assertTrue(e.getMessage().contains("invalid_grant"), e.getMessage());
  }

  @Test
  void refreshTokenGivesNewTokensThroughACallableStatement() throws Exception {
    ResultSet first = query(connect(""), "EXEC GetOAuthAccessToken @AuthMode='WEB', @Verifier='" + server.issueCode(CALLBACK) + "'");
    assertTrue(first.next());
    String refresh = first.getString("OAuthRefreshToken");
    CallableStatement cs = new JSONJDBCClassFactory().createCallableStatement("{call RefreshOAuthAccessToken(?)}", connect(""),
        ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
    cs.setString(1, refresh);
    ResultSet rs = cs.executeQuery();
    assertTrue(rs.next());
    assertNotEquals(first.getString("OAuthAccessToken"), rs.getString("OAuthAccessToken"));
    assertNotEquals(refresh, rs.getString("OAuthRefreshToken"));
    assertTrue(server.lastTokenForm.startsWith("grant_type=refresh_token&refresh_token=" + refresh + "&client_id=cid"));
    assertEquals("/refresh", server.lastTokenPath);
  }

  @Test
  void initiateOAuthGetsStoresAndRefreshesTheTokenOfTheDataRequest() throws Exception {
    Path settings = dir.resolve("OAuthSettings.txt");
    // no settings yet: the verifier is exchanged, the token stored and sent with the request
    ResultSet rs = query(connect("InitiateOAuth=GETANDREFRESH;OAuthVerifier=" + server.issueCode(CALLBACK)
        + ";OAuthSettingsLocation=" + settings), "SELECT name FROM json ORDER BY n DESC");
    assertTrue(rs.next());
    assertEquals("y", rs.getString(1));
    String saved = new String(Files.readAllBytes(settings), "UTF-8");
    assertTrue(saved.contains("_persist_oauthaccesstoken=at-") && saved.contains("_persist_oauthrefreshtoken=rt-"), saved);
    // the stored token has expired: REFRESH renews it with the stored refresh token
    Files.write(settings, saved.replaceAll("_persist_token_timestamp=\\d+", "_persist_token_timestamp=1").getBytes("UTF-8"));
    rs = query(connect("InitiateOAuth=REFRESH;OAuthSettingsLocation=" + settings), "SELECT COUNT(*) FROM json");
    assertTrue(rs.next());
    assertEquals(2, rs.getInt(1));
    assertTrue(server.lastTokenForm.startsWith("grant_type=refresh_token&"), server.lastTokenForm);
    String renewed = new String(Files.readAllBytes(settings), "UTF-8");
    assertFalse(renewed.contains("_persist_token_timestamp=1" + System.lineSeparator()), renewed);
    assertNotEquals(saved.replaceAll("(?s).*_persist_oauthaccesstoken=(\\S+).*", "$1"),
        renewed.replaceAll("(?s).*_persist_oauthaccesstoken=(\\S+).*", "$1"));
  }
}
