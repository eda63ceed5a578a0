package cdata.jdbc.json;

import static org.junit.jupiter.api.Assertions.*;

import BelraNia.ConnectionImpl;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** HTTP(S) sources from DriverManager against servers on 127.0.0.1. */
class HttpJobTest {

  private HttpServer server;
  private final AtomicInteger calls = new AtomicInteger();

  @TempDir
  File dir;

  @AfterEach
  void stop() {
    if (server != null) {
      server.stop(0);
    }
  }

  /** Answers one row built from the request: its Authorization, X-Trace header, query and (proxy) target. */
  private static void echo(HttpExchange ex) throws java.io.IOException {
    String json = "{\"rows\":[{\"auth\":\"" + String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).replace("\"", "\\\"") + "\",\"trace\":\""
        + ex.getRequestHeaders().getFirst("X-Trace") + "\",\"query\":\"" + ex.getRequestURI().getQuery()
        + "\",\"proxyauth\":\"" + ex.getRequestHeaders().getFirst("Proxy-Authorization") + "\",\"target\":\""
        + ex.getRequestURI() + "\"}]}";
    byte[] body = json.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().add("Content-Type", "application/json");
    ex.sendResponseHeaders(200, body.length);
    ex.getResponseBody().write(body);
    ex.close();
  }

  private int start(String path, HttpHandler h) throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext(path, h);
    server.start();
    return server.getAddress().getPort();
  }

  private static ResultSet query(String url, String sql) throws Exception {
    Class.forName("cdata.jdbc.json.JSONDriver");
    Connection c = DriverManager.getConnection(url);
    Statement s = new JSONJDBCClassFactory().createStatement((ConnectionImpl) c, ResultSet.TYPE_FORWARD_ONLY,
        ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
    return s.executeQuery(sql);
  }

  @Test
  void basicAuthCustomHeadersAndUrlParams() throws Exception {
    int port = start("/", ex -> {
      if (ex.getRequestHeaders().getFirst("Authorization") == null) {
        ex.sendResponseHeaders(401, -1);
        ex.close();
        return;
      }
      echo(ex);
    });
    ResultSet r = query("jdbc:json:URI=http://127.0.0.1:" + port + "/data.json;AuthScheme=BASIC;User=ann;Password=pw;"
        + "CustomHeaders='X-Trace: t1';CustomUrlParams='k=v&n=2'", "SELECT auth, trace, query FROM rows");
    assertTrue(r.next());
    assertEquals("Basic " + Base64.getEncoder().encodeToString("ann:pw".getBytes(StandardCharsets.UTF_8)), r.getString(1));
    assertEquals("t1", r.getString(2));
    assertEquals("k=v&n=2", r.getString(3));
    assertFalse(r.next());
  }

  @Test
  void digestAnswersTheChallenge() throws Exception {
    int port = start("/", ex -> {
      String auth = ex.getRequestHeaders().getFirst("Authorization");
      if (auth == null || !auth.startsWith("Digest ")) {
        ex.getResponseHeaders().add("WWW-Authenticate", "Digest realm=\"r1\", nonce=\"n1\"");
        ex.sendResponseHeaders(401, -1);
        ex.close();
        return;
      }
      if (!auth.contains("response=\"" + md5(md5("ann:r1:pw") + ":n1:" + md5("GET:/d.json")) + "\"")) {
        ex.sendResponseHeaders(403, -1);
        ex.close();
        return;
      }
      echo(ex);
    });
    ResultSet r = query("jdbc:json:URI=http://127.0.0.1:" + port + "/d.json;AuthScheme=DIGEST;User=ann;Password=pw",
        "SELECT auth FROM rows");
    assertTrue(r.next());
    assertTrue(r.getString(1).startsWith("Digest username=\"ann\""));
  }

  @Test
  void serviceUnavailableReachesTheCaller() throws Exception {
    int port = start("/", ex -> {
      calls.incrementAndGet();
      ex.sendResponseHeaders(503, -1);
      ex.close();
    });
    SQLException e = assertThrows(SQLException.class,
        () -> query("jdbc:json:URI=http://127.0.0.1:" + port + "/busy.json", "SELECT * FROM busy"));
    assertEquals("HTTP/1.1 503 Service Unavailable", e.getMessage());
    assertEquals(1, calls.get());
  }

  @Test
  void aRequestWithNoResponseSaysWhy() throws Exception {
    int port = start("/", HttpJobTest::echo);
    SQLException e = assertThrows(SQLException.class, () -> query("jdbc:json:URI=http://127.0.0.1:" + port
        + "/q.json;CustomUrlParams='q=a b'", "SELECT query FROM rows"));
    assertEquals("Invalid URL: http://127.0.0.1:" + port + "/q.json?q=a b", e.getMessage());
  }

  @Test
  void requestsGoThroughTheProxyWithItsCredentials() throws Exception {
    int port = start("/", HttpJobTest::echo);
    ResultSet r = query("jdbc:json:URI=http://data.example.test/p.json;ProxyAutoDetect=false;ProxyServer=127.0.0.1;ProxyPort="
        + port + ";ProxyAuthScheme=BASIC;ProxyUser=px;ProxyPassword=pp", "SELECT target, proxyauth FROM rows");
    assertTrue(r.next());
    assertEquals("http://data.example.test/p.json", r.getString(1));
    assertEquals("Basic " + Base64.getEncoder().encodeToString("px:pp".getBytes(StandardCharsets.UTF_8)), r.getString(2));
  }

  @Test
  void eachConnectionSendsItsOwnCredentialsAndProxy() throws Exception {
    int port = start("/", HttpJobTest::echo);
    String base = "jdbc:json:URI=http://127.0.0.1:" + port + "/own.json;AuthScheme=Basic;User=alice";
    ResultSet r = query(base + ";Password=s3cret", "SELECT auth, target FROM rows");
    assertTrue(r.next());
    assertEquals("/own.json", r.getString(2));
    // the echo server is the proxy too: a proxied request names the whole url
    r = query(base + ";ProxyAutoDetect=false;ProxyServer=127.0.0.1;ProxyPort=" + port, "SELECT auth, target FROM rows");
    assertTrue(r.next());
    assertEquals("Basic " + Base64.getEncoder().encodeToString("alice:".getBytes(StandardCharsets.UTF_8)), r.getString(1));
    assertEquals("http://127.0.0.1:" + port + "/own.json", r.getString(2));
  }

  @Test
  void httpsTrustsTheServerCertificateNamedBySslServerCert() throws Exception {
    File ks = new File(dir, "server.p12");
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "s",
        "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2",
        "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "secret", "-keypass", "secret")
        .redirectErrorStream(true).start();
    assertEquals(0, p.waitFor());
    KeyStore store = KeyStore.getInstance("PKCS12");
    try (FileInputStream in = new FileInputStream(ks)) {
      store.load(in, "secret".toCharArray());
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(store, "secret".toCharArray());
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(kmf.getKeyManagers(), null, null);
    HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    https.setHttpsConfigurator(new HttpsConfigurator(ssl));
    https.createContext("/", HttpJobTest::echo);
    https.start();
    server = https;
    String pem = "-----BEGIN CERTIFICATE-----\n"
        + Base64.getMimeEncoder().encodeToString(store.getCertificate("s").getEncoded()) + "\n-----END CERTIFICATE-----\n";
    File certFile = new File(dir, "server.pem");
    Files.write(certFile.toPath(), pem.getBytes(StandardCharsets.US_ASCII));
    String base = "jdbc:json:URI=https://127.0.0.1:" + https.getAddress().getPort() + "/s.json";
    SQLException untrusted = assertThrows(SQLException.class, () -> query(base, "SELECT query FROM rows"));
    assertTrue(untrusted.getMessage().contains("SSL error"), untrusted.getMessage());
    ResultSet r = query(base + ";SSLServerCert=" + certFile.getPath() + ";CustomUrlParams=x=1", "SELECT query FROM rows");
    assertTrue(r.next());
    assertEquals("x=1", r.getString(1));
  }

  @Test
  void negotiateAsksGssForATokenAndItsFailureReachesTheCaller() throws Exception {
    int port = start("/", ex -> {
      calls.incrementAndGet();
      ex.getResponseHeaders().add("WWW-Authenticate", "Negotiate");
      ex.sendResponseHeaders(401, -1);
      ex.close();
    });
    File log = new File(dir, "k.log");
    String url = "jdbc:json:URI=http://127.0.0.1:" + port + "/k.json;AuthScheme=NEGOTIATE;KerberosSPN=127.0.0.1;Verbosity=2;Logfile="
        + log.getPath();
    SQLException e = assertThrows(SQLException.class, () -> query(url, "SELECT * FROM rows"));
    assertEquals("HTTP/1.1 401 Unauthorized", e.getMessage());
    assertEquals(1, calls.get());
    assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("Negotiate token for HTTP@127.0.0.1 not obtained"));
    Class.forName("cdata.jdbc.json.JSONDriver");
    JSONConnection c = (JSONConnection) DriverManager.getConnection(url);
    assertThrows(org.ietf.jgss.GSSException.class, c::run);
  }

  @Test
  void ntlmHandshakeReachesTheServerAndAWrongPasswordFails() throws Exception {
    try (stubs.HttpJobNtlmServer ntlm = new stubs.HttpJobNtlmServer("u", "p", "{\"rows\":[{\"id\":1},{\"id\":2}]}")) {
      String url = "jdbc:json:URI=http://127.0.0.1:" + ntlm.getPort() + "/n.json;AuthScheme=NTLM;User=DOM\\u;Password=";
      ResultSet r = query(url + "p", "SELECT SUM(id), COUNT(*) FROM rows");
      assertTrue(r.next());
      assertEquals(3, r.getInt(1));
      assertEquals(2, r.getInt(2));
      SQLException e = assertThrows(SQLException.class, () -> query(url + "wrong", "SELECT id FROM rows"));
      assertEquals("HTTP/1.1 401 Unauthorized", e.getMessage());
    }
  }

  @Test
  void kerberosDelegationSendsTheTokenThatRunObtained() throws Exception {
    SimpleKdcServer kdc = new SimpleKdcServer();
    kdc.setWorkDir(dir);
    kdc.setKdcHost("127.0.0.1");
    kdc.setKdcRealm("JOB.TEST");
    kdc.setAllowUdp(false);
    kdc.init();
    kdc.start();
    String before = System.getProperty("java.security.krb5.conf");
    try {
      File keytab = new File(dir, "job.keytab");
      kdc.createAndExportPrincipals(keytab, "ann", "HTTP/127.0.0.1");
      File conf = new File(dir, "job-krb5.conf");
      Files.write(conf.toPath(), ("[libdefaults]\n default_realm = JOB.TEST\n udp_preference_limit = 1\n dns_canonicalize_hostname = false\n"
          + "[realms]\n JOB.TEST = {\n  kdc = 127.0.0.1:" + kdc.getKdcSetting().getKdcTcpPort() + "\n }\n").getBytes(StandardCharsets.US_ASCII));
      System.setProperty("java.security.krb5.conf", conf.getPath());
      System.setProperty("sun.security.krb5.rcache", "none"); // the one token comes with each request of the query
      Subject service = login(keytab, "HTTP/127.0.0.1@JOB.TEST", false);
      int port = start("/", ex -> {
        String who;
        try {
          byte[] token = Base64.getDecoder().decode(ex.getRequestHeaders().getFirst("Authorization").substring("Negotiate ".length()));
          who = Subject.doAs(service, (PrivilegedExceptionAction<String>) () -> {
            GSSContext accept = GSSManager.getInstance().createContext((GSSCredential) null);
            accept.acceptSecContext(token, 0, token.length);
            return accept.getSrcName().toString();
          });
        } catch (Exception e) {
          who = "refused: " + e;
        }
        byte[] body = ("{\"rows\":[{\"who\":\"" + who.replace("\"", "'") + "\"}]}").getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
      });
      Class.forName("cdata.jdbc.json.JSONDriver");
      JSONConnection c = (JSONConnection) DriverManager.getConnection("jdbc:json:URI=http://127.0.0.1:" + port
          + "/k.json;AuthScheme=KERBEROSDELEGATION;KerberosSPN=127.0.0.1");
      assertTrue(Subject.doAs(login(keytab, "ann@JOB.TEST", true), c));
      ResultSet r = new JSONJDBCClassFactory().createStatement((ConnectionImpl) c, ResultSet.TYPE_FORWARD_ONLY,
          ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT).executeQuery("SELECT who FROM rows");
      assertTrue(r.next());
      assertEquals("ann@JOB.TEST", r.getString(1));
    } finally {
      kdc.stop();
      System.clearProperty("sun.security.krb5.rcache");
      if (before == null) {
        System.clearProperty("java.security.krb5.conf");
      } else {
        System.setProperty("java.security.krb5.conf", before);
      }
    }
  }

  /** A JAAS Kerberos login of the principal from the keytab, re-reading the krb5 config. */
  private static Subject login(File keytab, String principal, boolean initiator) throws Exception {
    Map<String, String> options = Map.of("useKeyTab", "true", "keyTab", keytab.getPath(), "principal", principal, "storeKey", "true",
        "doNotPrompt", "true", "refreshKrb5Config", "true", "isInitiator", String.valueOf(initiator));
    LoginContext lc = new LoginContext("job", new Subject(), null, new Configuration() {
      @Override
      public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
        return new AppConfigurationEntry[] { new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
            AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options) };
      }
    });
    lc.login();
    return lc.getSubject();
  }

  @Test
  void tunnelFirewallCarriesTheRequest() throws Exception {
    int port = start("/", HttpJobTest::echo);
    try (stubs.HttpJobTunnelFirewall fw = new stubs.HttpJobTunnelFirewall(
        "Basic " + Base64.getEncoder().encodeToString("fu:fp".getBytes(StandardCharsets.UTF_8)))) {
      String fwSettings = "/f.json;FirewallType=TUNNEL;FirewallServer=127.0.0.1;FirewallPort=" + fw.getPort() + ";FirewallUser=fu";
      String url = "jdbc:json:URI=http://127.0.0.1:" + port + fwSettings;
      assertThrows(SQLException.class, () -> query(url + ";FirewallPassword=wrong", "SELECT target FROM rows"));
      assertTrue(fw.targets.isEmpty());
      ResultSet r = query(url + ";FirewallPassword=fp", "SELECT target FROM rows");
      assertTrue(r.next());
      assertEquals("/f.json", r.getString(1));
      assertTrue(fw.targets.contains("127.0.0.1:" + port));
    }
  }

  @Test
  void rowsBeyondOnePageAreAllRead() throws Exception {
    StringBuilder json = new StringBuilder("{\"rows\":[");
    for (int i = 0; i < 2500; i++) {
      json.append(i > 0 ? "," : "").append("{\"i\":").append(i).append('}');
    }
    byte[] body = json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
    int port = start("/", ex -> {
      ex.sendResponseHeaders(200, body.length);
      ex.getResponseBody().write(body);
      ex.close();
    });
    ResultSet r = query("jdbc:json:URI=http://127.0.0.1:" + port + "/big.json", "SELECT COUNT(*), MAX(i) FROM rows");
    assertTrue(r.next());
    assertEquals(2500, r.getInt(1));
    assertEquals(2499, r.getInt(2));
  }

  private static String md5(String s) {
    StringBuilder sb = new StringBuilder();
    try {
      for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
        sb.append(String.format("%02x", b & 0xff));
      }
    } catch (java.security.NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
    return sb.toString();
  }
}
