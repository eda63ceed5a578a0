package BelraNia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The OAuth layer of the driver chain: token settings kept in memory:// or in an encrypted file. */
class ExecOAuthTest {
  private static final String EOL = System.getProperty("line.separator");

  @TempDir
  Path dir;

  private CancelableDriver driver(String settings) throws Exception {
    Path file = dir.resolve("p.json");
    Files.write(file, "[{\"a\":1}]".getBytes("UTF-8"));
    Class.forName("cdata.jdbc.json.JSONDriver");
    ConnectionImpl conn = (ConnectionImpl) DriverManager.getConnection("jdbc:json:URI=" + file
        + ";OAuthClientId=x;OAuthClientSecret=y;" + settings);
    CancelableDriver d = new CancelableDriver(null);
    d.setConnection(conn.getJsonConnection());
    return d;
  }

  @Test
  void aPersistedTokenThatNeverExpiresIsUsedAsIs() throws Exception {
    CancelableDriver.MEMORY_SETTINGS.put("memory://exec1", "_persist_oauthaccesstoken=abc" + EOL
        + "_persist_oauthexpiresin=-1" + EOL + "_persist_token_timestamp=1" + EOL);
    CancelableDriver d = driver("InitiateOAuth=GETANDREFRESH;OAuthSettingsLocation=memory://exec1");
    d.authenticate();
    assertEquals("abc", d.handler.get("oauthaccesstoken"));
  }

  @Test
  void aCallThatKeepsFailingIsRetriedOnceThenReported() throws Exception {
    ConnectionContext failing = (ConnectionContext) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {ConnectionContext.class}, (p, m, a) -> {
          if (m.getName().equals("isAutoCommit")) {
            throw new JsonException2("unreachable");
          }
          return m.getReturnType().isArray() ? Array.newInstance(m.getReturnType().getComponentType(), 0) : null;
        });
    CancelableDriver d = new CancelableDriver(failing);
    d.setConnection(driver("InitiateOAuth=REFRESH").getConnection());
    assertThrows(JsonException2.class, d::isAutoCommit);
  }

  @Test
  void settingsAreSavedEncryptedWithTheKey() throws Exception {
    Path settings = dir.resolve("oauth.txt");
    Files.write(settings, ("_persist_oauthaccesstoken=old" + EOL + "_persist_oauthexpiresin=10" + EOL
        + "_persist_token_timestamp=1" + EOL).getBytes("UTF-8"));
    // expired, and no refresh token to renew it with: nothing is requested, the settings are saved
    driver("InitiateOAuth=REFRESH;OAuthAccessToken=new;OAuthEncryptKey=secret;OAuthSettingsLocation=" + settings).authenticate();
    String saved = new String(Files.readAllBytes(settings), "UTF-8");
    assertTrue(saved.startsWith("encrypted:"), saved);
    assertFalse(Files.exists(dir.resolve("oauth.txt.lock")));
    Encryptor e = Encryptor.create("AES256", "secret");
    String body = saved.substring("encrypted:".length());
    assertFalse(body.startsWith(e.getKeyId() + ":"), saved);   // no unsalted hash of the key beside the data
    assertTrue(e.decrypt(body).contains("_persist_oauthaccesstoken=new"));
  }
}
