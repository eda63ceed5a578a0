package BelraNia;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;
import org.apache.http.auth.NTCredentials;
import org.apache.http.impl.auth.NTLMScheme;
import org.apache.http.message.BasicHeader;

/**
 * The HTTP/1.x transport behind HttpConnection: one request over a java.net socket (TLS through the
 * JDK), with Basic, Digest, NTLM (messages from httpclient's NTLMScheme, over one kept connection)
 * and Negotiate authentication, an HTTP proxy, a tunnel or SOCKS firewall, cookies, redirects and
 * gzip/deflate bodies. The events of the transfer go to the HttpEventListener. Errors carry a code:
 * socket errors the WinSock numbers (10060 timed out, 10054 reset, 10061 refused, 11001 host not
 * found, 10004 interrupted), HTTP errors 151. Auth schemes: 0 Basic, 1 Digest, 2 proprietary (the
 * Authorization value as given, else the KerberosToken setting as Negotiate), 3 none, 4 NTLM,
 * 5 Negotiate. Firewall types: 0 none, 1 tunnel, 2 SOCKS4, 3 SOCKS5. Proxy SSL: 0 auto,
 * 1 always, 2 never, 3 tunnel.
 */
public class HttpEngine {

  private static final int MAX_REDIRECTS = 20;

  private HttpEventListener listener;

  // request
  private String url = "";
  private String httpMethod = "";
  private String contentType = "";
  private String accept = "";
  private String referer = "";
  private String ifModifiedSince = "";
  private String authorization = "";
  private String otherHeaders = "";
  private String user = "";
  private String password = "";
  private String localFile = "";
  private String localHost = "";
  private String httpVersion = "1.1";
  private byte[] postData = new byte[0];
  private InputStream attachedStream = null;
  private int authScheme = 0;
  private int followRedirects = 0;
  private int timeout = 60;
  private boolean defaultsEnabled = false;
  private long transferDataLimit = 0;
  private final Map<String, String> cookies = new LinkedHashMap<String, String>();

  // proxy
  private String proxyServer = "";
  private int proxyPort = 80;
  private String proxyUser = "";
  private String proxyPassword = "";
  private int proxyAuthScheme = 0;
  private int proxySsl = 0;

  // firewall
  private String firewallHost = "";
  private int firewallPort = 0;
  private String firewallUser = "";
  private String firewallPassword = "";
  private int firewallType = 0;

  // client certificate
  private int certStoreType = -1;
  private String certStore = "";
  private String certPassword = "";
  private String certSubject = "";

  private final Map<String, String> configs = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

  // response
  private String statusLine = "";
  private int statusCode = 0;
  private String transferredHeaders = "";
  private final Map<String, String> responseHeaders = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
  private ByteArrayOutputStream data = new ByteArrayOutputStream();
  private long bytesTransferred = 0;
  private volatile int transferState = 0;
  private volatile boolean interrupted = false;
  private volatile Socket socket = null;
  private NTLMScheme ntlm = null;
  private Socket kept = null; // an NTLM handshake's connection, from its type 2 challenge to the type 3 answer

  public HttpEngine(HttpEventListener listener) {
    this.listener = listener;
  }

  /**
   * "Name=Value" stores a setting (quotes around the value are dropped) and returns ""; "Name"
   * returns the setting, BytesTransferred the body bytes of the last response.
   */
  public String config(String setting) {
    int eq = setting.indexOf('=');
    if (eq < 0) {
      if (setting.trim().equalsIgnoreCase("BytesTransferred")) {
        return String.valueOf(bytesTransferred);
      }
      String v = configs.get(setting.trim());
      return v == null ? "" : v;
    }
    String value = setting.substring(eq + 1).trim();
    if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
      value = value.substring(1, value.length() - 1);
    }
    configs.put(setting.substring(0, eq).trim(), value);
    if (setting.substring(0, eq).trim().equalsIgnoreCase("HTTPVersion")) {
      httpVersion = value;
    }
    return "";
  }

  public void setUrl(String url) { this.url = url == null ? "" : url; }
  public String getUrl() { return url; }
  public void setHttpMethod(String method) { this.httpMethod = method == null ? "" : method; }
  public void setPostData(byte[] data) { this.postData = data == null ? new byte[0] : data; }
  public byte[] getPostData() { return postData; }
  public void setContentType(String v) { this.contentType = v == null ? "" : v; }
  public String getContentType() { return contentType; }
  public void setAccept(String v) { this.accept = v == null ? "" : v; }
  public void setReferer(String v) { this.referer = v == null ? "" : v; }
  public void setIfModifiedSince(String v) { this.ifModifiedSince = v == null ? "" : v; }
  public void setAuthorization(String v) { this.authorization = v == null ? "" : v; }
  public void setOtherHeaders(String v) { this.otherHeaders = v == null ? "" : v; }
  public void setUser(String v) { this.user = v == null ? "" : v; }
  public String getUser() { return user; }
  public void setPassword(String v) { this.password = v == null ? "" : v; }
  public String getPassword() { return password; }
  public void setAuthScheme(int v) { this.authScheme = v; }
  public int getAuthScheme() { return authScheme; }
  public void setLocalFile(String v) { this.localFile = v == null ? "" : v; }
  public void setLocalHost(String v) { this.localHost = v == null ? "" : v; }
  public void setHttpVersion(String v) { this.httpVersion = v; }
  public void setAttachedStream(InputStream s) { this.attachedStream = s; }
  public void setFollowRedirects(int v) { this.followRedirects = v; }
  public void setTimeout(int seconds) { this.timeout = seconds; }
  public void setDefaultsEnabled(boolean v) { this.defaultsEnabled = v; }
  public void setTransferDataLimit(long v) { this.transferDataLimit = v; }

  public void setProxy(String server, int port) {
    this.proxyServer = server == null ? "" : server;
    this.proxyPort = port > 0 ? port : 80;
  }
  public void setProxyUser(String v) { this.proxyUser = v; }
  public void setProxyPassword(String v) { this.proxyPassword = v; }
  public void setProxyAuthScheme(int v) { this.proxyAuthScheme = v; }
  public void setProxySsl(int v) { this.proxySsl = v; }

  public void resetFirewall() {
    firewallHost = "";
    firewallPort = 0;
    firewallUser = "";
    firewallPassword = "";
    firewallType = 0;
  }
  public void setFirewallHost(String v) { this.firewallHost = v == null ? "" : v; }
  public void setFirewallPort(int v) { this.firewallPort = v; }
  public void setFirewallUser(String v) { this.firewallUser = v; }
  public void setFirewallPassword(String v) { this.firewallPassword = v; }
  public void setFirewallType(int v) { this.firewallType = v; }

  public void setSslCert(int storeType, String store, String storePassword, String subject) {
    this.certStoreType = storeType;
    this.certStore = store;
    this.certPassword = storePassword;
    this.certSubject = subject;
  }

  public void addCookie(String name, String value) { cookies.put(name, value); }
  public void clearCookies() { cookies.clear(); }

  /** Drops the request header settings of the last request. */
  public void resetHeaders() {
    contentType = "";
    accept = "";
    referer = "";
    ifModifiedSince = "";
    authorization = "";
    otherHeaders = "";
    postData = new byte[0];
    attachedStream = null;
    cookies.clear();
  }

  /** A response header given from outside (a recorded response), read back by name. */
  public void setResponseHeader(String name, String value) {
    responseHeaders.put(name, value);
  }

  public String getStatusLine() { return statusLine; }
  public String getTransferredHeaders() { return transferredHeaders; }
  public byte[] getTransferredData() { return data.toByteArray(); }
  public int getTransferState() { return transferState; }

  /** Stops the transfer under way: its socket is closed and the request fails with code 10004. */
  public void interrupt() {
    interrupted = true;
    Socket s = socket;
    if (s != null) {
      try {
        s.close();
      } catch (IOException ignored) {}
    }
  }

  public void get(String url) throws Exception { send("GET", url); }
  public void head(String url) throws Exception { send("HEAD", url); }
  public void put(String url) throws Exception { send("PUT", url); }

  /** Sends the body with the method set by setHttpMethod (POST when none). */
  public void post(String url) throws Exception {
    send(httpMethod.length() == 0 ? "POST" : httpMethod.toUpperCase(), url);
  }

  private void send(String method, String target) throws Exception {
    interrupted = false;
    data = new ByteArrayOutputStream();
    bytesTransferred = 0;
    statusLine = "";
    statusCode = 0;
    transferredHeaders = "";
    responseHeaders.clear();
    byte[] body = postData;
    if (attachedStream != null) {
      body = JsonUtil.readBytes(attachedStream);
      attachedStream = null;
    }
    if (method.equals("GET") || method.equals("HEAD")) {
      if (body.length == 0) {
        body = null;
      }
    }
    URI uri = parse(target);
    String authHeader = initialAuthorization(uri);
    int authAnswers = authScheme == 4 ? 2 : 1; // NTLM answers twice: type 1, then type 3
    transferState = 1;
    try {
      for (int redirects = 0;; ) {
        Response r = exchange(method, uri, body, authHeader);
        if (r.code == 401 && authAnswers > 0 && r.challenge != null) {
          String retry = answerChallenge(r.challenge, method, uri);
          if (retry != null) {
            authAnswers--;
            authHeader = retry;
            continue;
          }
        }
        if (r.code >= 300 && r.code < 400 && r.code != 304 && r.location != null && followRedirects != 0
            && redirects < MAX_REDIRECTS) {
          URI next = uri.resolve(r.location);
          boolean[] accept = { followRedirects == 1 || next.getScheme().equalsIgnoreCase(uri.getScheme()) };
          listener.onRedirect(next.toString(), accept);
          if (accept[0]) {
            redirects++;
            if (r.code == 303 || ((r.code == 301 || r.code == 302) && method.equals("POST"))) {
              method = "GET";
              body = null;
            }
            if (!next.getHost().equalsIgnoreCase(uri.getHost())) {
              authHeader = null;
            }
            uri = next;
            url = next.toString();
            continue;
          }
        }
        if (r.code >= 400) {
          throw new DecompressException(151, "HTTP protocol error. " + r.code + " " + r.reason);
        }
        return;
      }
    } finally {
      transferState = 0;
      if (kept != null) {
        kept.close(); // a handshake that stopped before its type 3 answer
        kept = null;
      }
    }
  }

  private static URI parse(String target) {
    try {
      URI uri = new URI(target);
      if (uri.getHost() == null || uri.getScheme() == null) {
        throw new DecompressException(118, "Invalid URL: " + target);
      }
      return uri;
    } catch (java.net.URISyntaxException e) {
      throw new DecompressException(118, "Invalid URL: " + target);
    }
  }

  private String initialAuthorization(URI uri) throws Exception {
    if (authorization.length() > 0) {
      return authorization;
    }
    if (authScheme == 0 && user.length() > 0) {
      return basic(user, password);
    }
    if ((authScheme == 5 && "true".equalsIgnoreCase(configs.get("PreAuthenticate"))) || (authScheme == 2 && configs.containsKey("KerberosToken"))) {
      return negotiate(uri);
    }
    return null;
  }

  private static String basic(String u, String p) {
    return "Basic " + Base64.getEncoder().encodeToString((u + ":" + (p == null ? "" : p)).getBytes(StandardCharsets.UTF_8));
  }

  /** The Authorization value answering a 401 challenge, null when the scheme has no answer. */
  private String answerChallenge(String challenge, String method, URI uri) throws Exception {
    String lower = challenge.toLowerCase();
    if (authScheme == 1 && lower.startsWith("digest") && user.length() > 0) {
      return digest(challenge, method, uri);
    }
    if (authScheme == 5 && lower.startsWith("negotiate")) {
      return negotiate(uri);
    }
    if (authScheme == 4 && lower.startsWith("ntlm")) {
      return ntlm(challenge);
    }
    return null;
  }

  /** The NTLM type 1 message answering a bare "NTLM" challenge, else the type 3 answering the type 2 in it; User may be DOMAIN\name. */
  private String ntlm(String challenge) throws Exception {
    if (ntlm == null || challenge.trim().length() == 4) {
      ntlm = new NTLMScheme();
    }
    ntlm.processChallenge(new BasicHeader("WWW-Authenticate", challenge));
    int slash = user.indexOf('\\');
    return ntlm.authenticate(new NTCredentials(user.substring(slash + 1), password, null, slash < 0 ? null : user.substring(0, slash)), null).getValue();
  }

  private String digest(String challenge, String method, URI uri) throws Exception {
    Map<String, String> p = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    String rest = challenge.substring(6).trim();
    int i = 0;
    while (i < rest.length()) {
      int eq = rest.indexOf('=', i);
      if (eq < 0) {
        break;
      }
      String name = rest.substring(i, eq).trim();
      String value;
      int next;
      if (eq + 1 < rest.length() && rest.charAt(eq + 1) == '"') {
        int end = rest.indexOf('"', eq + 2);
        value = rest.substring(eq + 2, end < 0 ? rest.length() : end);
        next = end < 0 ? rest.length() : rest.indexOf(',', end);
      } else {
        int end = rest.indexOf(',', eq);
        value = rest.substring(eq + 1, end < 0 ? rest.length() : end).trim();
        next = end;
      }
      p.put(name, value);
      if (next < 0) {
        break;
      }
      i = next + 1;
    }
    String realm = p.getOrDefault("realm", "");
    String nonce = p.getOrDefault("nonce", "");
    String algorithm = p.getOrDefault("algorithm", "MD5");
    String qop = p.get("qop");
    String path = uri.getRawPath() == null || uri.getRawPath().length() == 0 ? "/" : uri.getRawPath();
    if (uri.getRawQuery() != null) {
      path += "?" + uri.getRawQuery();
    }
    String cnonce = hex(MessageDigest.getInstance("MD5").digest(String.valueOf(System.nanoTime()).getBytes(StandardCharsets.UTF_8))).substring(0, 16);
    String nc = "00000001";
    String ha1 = md5(user + ":" + realm + ":" + password);
    if (algorithm.equalsIgnoreCase("MD5-sess")) {
      ha1 = md5(ha1 + ":" + nonce + ":" + cnonce);
    }
    String ha2 = md5(method + ":" + path);
    String response;
    if (qop != null) {
      qop = "auth";
      response = md5(ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":" + qop + ":" + ha2);
    } else {
      response = md5(ha1 + ":" + nonce + ":" + ha2);
    }
    StringBuilder sb = new StringBuilder("Digest username=\"").append(user).append("\", realm=\"").append(realm)
        .append("\", nonce=\"").append(nonce).append("\", uri=\"").append(path).append("\", algorithm=").append(algorithm)
        .append(", response=\"").append(response).append("\"");
    if (qop != null) {
      sb.append(", qop=").append(qop).append(", nc=").append(nc).append(", cnonce=\"").append(cnonce).append("\"");
    }
    if (p.containsKey("opaque")) {
      sb.append(", opaque=\"").append(p.get("opaque")).append("\"");
    }
    return sb.toString();
  }

  private static String md5(String s) throws Exception {
    return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
  }

  private static String hex(byte[] b) {
    StringBuilder sb = new StringBuilder();
    for (byte x : b) {
      sb.append(String.format("%02x", x & 0xff));
    }
    return sb.toString();
  }

  /** The KerberosToken setting (a token obtained beforehand, e.g. by JSONConnection.run), else a SPNEGO token for HTTP@host (or the KerberosSPN setting) from the JDK GSS provider. */
  private String negotiate(URI uri) throws Exception {
    String given = configs.get("KerberosToken");
    if (given != null && given.length() > 0) {
      return "Negotiate " + given;
    }
    String spn = configs.get("KerberosSPN");
    if (spn == null || spn.length() == 0) {
      spn = uri.getHost();
    }
    if (spn.indexOf('@') < 0) {
      spn = "HTTP@" + spn;
    }
    GSSContext ctx = null;
    try {
      GSSManager manager = GSSManager.getInstance();
      Oid spnego = new Oid("1.3.6.1.5.5.2");
      GSSName server = manager.createName(spn, GSSName.NT_HOSTBASED_SERVICE);
      ctx = manager.createContext(server, spnego, null, GSSContext.DEFAULT_LIFETIME);
      ctx.requestMutualAuth(true);
      byte[] token = ctx.initSecContext(new byte[0], 0, 0);
      listener.onLog(1, "Negotiate token created for " + spn, "Kerberos");
      return "Negotiate " + Base64.getEncoder().encodeToString(token);
    } catch (org.ietf.jgss.GSSException e) {
      listener.onLog(1, "Negotiate token for " + spn + " not obtained: " + e.getMessage(), "Kerberos");
      throw e;
    } finally {
      if (ctx != null) {
        ctx.dispose();
      }
    }
  }

  private static final class Response {
    int code;
    String reason = "";
    String location;
    String challenge;
  }

  private boolean bypassProxy(String host) {
    String list = configs.get("ProxyExceptionsList");
    if (list == null) {
      return false;
    }
    for (String e : list.split("[;,]")) {
      String p = e.trim().toLowerCase();
      if (p.length() == 0) {
        continue;
      }
      String h = host.toLowerCase();
      if (p.startsWith("*") ? h.endsWith(p.substring(1)) : h.equals(p)) {
        return true;
      }
    }
    return false;
  }

  private Response exchange(String method, URI uri, byte[] body, String authHeader) throws Exception {
    boolean secure = uri.getScheme().equalsIgnoreCase("https");
    String host = uri.getHost();
    int port = uri.getPort() > 0 ? uri.getPort() : (secure ? 443 : 80);
    boolean viaProxy = proxyServer.length() > 0 && !bypassProxy(host);
    boolean tunnel = viaProxy && (secure || proxySsl == 3);
    Socket s = kept;
    boolean reused = s != null;
    kept = null;
    try {
      try {
        if (reused) {
          socket = s;
        } else if (viaProxy) {
          s = connect(proxyServer, proxyPort);
          if (proxySsl == 1) {
            s = tls(s, proxyServer, proxyPort);
          }
          if (tunnel) {
            openTunnel(s, host, port, proxyAuthorization());
          }
        } else {
          s = connect(host, port);
        }
        if (secure && !reused) {
          s = tls(s, host, port);
        }
      } catch (IOException e) {
        DecompressException err = socketError(e);
        listener.onConnected(err.getCode(), err.getMessage());
        throw err;
      }
      listener.onConnected(0, "");
      try {
        Response r = transfer(s, method, uri, host, port, secure, viaProxy && !tunnel, body, authHeader);
        if (authScheme == 4 && r.code == 401 && r.challenge != null && r.challenge.regionMatches(true, 0, "NTLM ", 0, 5)) {
          kept = s;
          s = null;
        }
        return r;
      } catch (IOException e) {
        throw socketError(e);
      }
    } finally {
      if (s != null) {
        try {
          s.close();
        } catch (IOException ignored) {}
        listener.onDisconnected(0, "");
      }
      socket = null;
    }
  }

  private String proxyAuthorization() {
    String token = configs.get("ProxyAuthorization");
    if (token != null && token.length() > 0) {
      return token;
    }
    if (proxyAuthScheme == 0 && proxyUser != null && proxyUser.length() > 0) {
      return basic(proxyUser, proxyPassword);
    }
    return null;
  }

  private DecompressException socketError(IOException e) {
    if (interrupted) {
      return new DecompressException(10004, "System error: Interrupted system call", e);
    }
    String msg = e.getMessage() == null ? "" : e.getMessage();
    if (e instanceof SocketTimeoutException) {
      return new DecompressException(10060, "System error: Connection timed out", e);
    }
    if (e instanceof ConnectException) {
      return new DecompressException(10061, "System error: Connection refused", e);
    }
    if (e instanceof UnknownHostException) {
      return new DecompressException(11001, "System error: Host not found: " + msg, e);
    }
    if (msg.toLowerCase().contains("reset")) {
      return new DecompressException(10054, "System error: Connection reset by peer", e);
    }
    if (e instanceof javax.net.ssl.SSLException) {
      return new DecompressException(301, "SSL error: " + msg, e);
    }
    return new DecompressException(10053, "System error: " + msg, e);
  }

  /** A TCP connection to host:port, through the SOCKS or tunnel firewall when one is set. */
  private Socket connect(String host, int port) throws IOException {
    Socket s;
    if (firewallHost.length() > 0 && (firewallType == 2 || firewallType == 3)) {
      s = new Socket(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(firewallHost, firewallPort > 0 ? firewallPort : 1080)));
    } else {
      s = new Socket();
    }
    socket = s;
    if (localHost.length() > 0) {
      s.bind(new InetSocketAddress(localHost, 0));
    }
    s.setSoTimeout(timeout * 1000);
    if (firewallHost.length() > 0 && firewallType == 1) {
      try {
        s.connect(new InetSocketAddress(firewallHost, firewallPort > 0 ? firewallPort : 80), timeout * 1000);
        String auth = firewallUser != null && firewallUser.length() > 0 ? basic(firewallUser, firewallPassword) : null;
        openTunnel(s, host, port, auth);
      } catch (IOException | RuntimeException e) {
        try {
          s.close();
        } catch (IOException ignored) {}
        throw e;
      }
    } else if (firewallHost.length() > 0 && (firewallType == 2 || firewallType == 3)) {
      s.connect(InetSocketAddress.createUnresolved(host, port), timeout * 1000);
    } else {
      s.connect(new InetSocketAddress(host, port), timeout * 1000);
    }
    return s;
  }

  private void openTunnel(Socket s, String host, int port, String auth) throws IOException {
    StringBuilder req = new StringBuilder("CONNECT ").append(host).append(':').append(port).append(" HTTP/1.1\r\n");
    req.append("Host: ").append(host).append(':').append(port).append("\r\n");
    if (auth != null) {
      req.append("Proxy-Authorization: ").append(auth).append("\r\n");
    }
    req.append("\r\n");
    s.getOutputStream().write(req.toString().getBytes(StandardCharsets.ISO_8859_1));
    s.getOutputStream().flush();
    InputStream in = s.getInputStream();
    String status = readLine(in);
    listener.onConnectionStatus("CONNECT", 0, status);
    while (readLine(in).length() > 0) {
      // the headers of the tunnel answer are not kept
    }
    String[] parts = status.split(" ", 3);
    if (parts.length < 2 || !parts[1].startsWith("2")) {
      throw new DecompressException(151, "Tunnel to " + host + ":" + port + " refused: " + status);
    }
  }

  private Socket tls(Socket plain, String host, int port) throws Exception {
    SSLContext ctx = SSLContext.getInstance("TLS");
    ctx.init(keyManagers(), new TrustManager[] { new CallbackTrustManager() }, new SecureRandom());
    SSLSocket s = (SSLSocket) ctx.getSocketFactory().createSocket(plain, host, port, true);
    SSLParameters params = s.getSSLParameters();
    params.setEndpointIdentificationAlgorithm("HTTPS");
    String protocols = configs.get("SSLEnabledProtocols");
    if (protocols != null && protocols.length() > 0 && !protocols.matches("\\d+")) {
      params.setProtocols(protocols.split("\\s*,\\s*"));
    }
    s.setSSLParameters(params);
    socket = s;
    listener.onSslStatus("Starting TLS handshake with " + host);
    s.startHandshake();
    listener.onSslStatus("TLS handshake complete: " + s.getSession().getProtocol() + " " + s.getSession().getCipherSuite());
    return s;
  }

  /** The client certificate key managers from a PFX (PKCS12) or JKS store, file or base64 blob. */
  private KeyManager[] keyManagers() throws Exception {
    if (certStore == null || certStore.length() == 0 || certStoreType < 0) {
      return null;
    }
    String type;
    boolean blob;
    switch (certStoreType) {
      case 2: type = "PKCS12"; blob = false; break;
      case 3: type = "PKCS12"; blob = true; break;
      case 4: type = "JKS"; blob = false; break;
      case 5: type = "JKS"; blob = true; break;
      default:
        throw new DecompressException(300, "The client certificate store type " + certStoreType + " is not supported.");
    }
    KeyStore ks = KeyStore.getInstance(type);
    char[] pwd = certPassword == null ? new char[0] : certPassword.toCharArray();
    InputStream in = blob ? new java.io.ByteArrayInputStream(Base64.getMimeDecoder().decode(certStore))
        : new java.io.FileInputStream(certStore);
    try {
      ks.load(in, pwd);
    } finally {
      in.close();
    }
    if (certSubject != null && certSubject.length() > 0 && !certSubject.equals("*")) {
      KeyStore only = KeyStore.getInstance(type);
      only.load(null, pwd);
      for (java.util.Enumeration<String> e = ks.aliases(); e.hasMoreElements();) {
        String alias = e.nextElement();
        java.security.cert.Certificate c = ks.getCertificate(alias);
        if (ks.isKeyEntry(alias) && c instanceof X509Certificate
            && ((X509Certificate) c).getSubjectX500Principal().getName().toLowerCase().contains(certSubject.toLowerCase())) {
          only.setKeyEntry(alias, ks.getKey(alias, pwd), pwd, ks.getCertificateChain(alias));
        }
      }
      ks = only;
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, pwd);
    return kmf.getKeyManagers();
  }

  /**
   * Checks the server chain with the JDK's trust store and host name rules, then hands the verdict
   * to onServerAuthentication, whose answer decides.
   */
  private final class CallbackTrustManager extends X509ExtendedTrustManager {
    private final X509ExtendedTrustManager jdk;

    CallbackTrustManager() throws Exception {
      TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      tmf.init((KeyStore) null);
      X509ExtendedTrustManager found = null;
      for (TrustManager tm : tmf.getTrustManagers()) {
        if (tm instanceof X509ExtendedTrustManager) {
          found = (X509ExtendedTrustManager) tm;
        }
      }
      jdk = found;
    }

    private void decide(X509Certificate[] chain, CertificateException failure) throws CertificateException {
      boolean[] accept = { failure == null };
      String thumb = "";
      try {
        thumb = hex(MessageDigest.getInstance("SHA-1").digest(chain[0].getEncoded())).toUpperCase();
      } catch (Exception ignored) {}
      listener.onServerAuthentication(chain[0].getEncoded(), chain[0].getSubjectX500Principal().getName(),
          chain[0].getIssuerX500Principal().getName(), thumb, accept);
      if (!accept[0]) {
        throw failure != null ? failure : new CertificateException("The server certificate was rejected.");
      }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType, Socket s) throws CertificateException {
      CertificateException failure = null;
      try {
        jdk.checkServerTrusted(chain, authType, s);
      } catch (CertificateException e) {
        failure = e;
      }
      decide(chain, failure);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine e) throws CertificateException {
      CertificateException failure = null;
      try {
        jdk.checkServerTrusted(chain, authType, e);
      } catch (CertificateException ex) {
        failure = ex;
      }
      decide(chain, failure);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
      CertificateException failure = null;
      try {
        jdk.checkServerTrusted(chain, authType);
      } catch (CertificateException e) {
        failure = e;
      }
      decide(chain, failure);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType, Socket s) throws CertificateException {
      jdk.checkClientTrusted(chain, authType, s);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine e) throws CertificateException {
      jdk.checkClientTrusted(chain, authType, e);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
      jdk.checkClientTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
      return ((X509TrustManager) jdk).getAcceptedIssuers();
    }
  }

  private Response transfer(Socket s, String method, URI uri, String host, int port, boolean secure,
      boolean absoluteTarget, byte[] body, String authHeader) throws IOException {
    String path = uri.getRawPath() == null || uri.getRawPath().length() == 0 ? "/" : uri.getRawPath();
    if (uri.getRawQuery() != null) {
      path += "?" + uri.getRawQuery();
    }
    String target = absoluteTarget ? uri.getScheme() + "://" + uri.getRawAuthority() + path : path;
    String version = "1.0".equals(httpVersion) ? "1.0" : "1.1";
    StringBuilder req = new StringBuilder();
    req.append(method).append(' ').append(target).append(" HTTP/").append(version).append("\r\n");
    req.append("Host: ").append(host);
    if (port != (secure ? 443 : 80)) {
      req.append(':').append(port);
    }
    req.append("\r\n");
    String agent = configs.get("UserAgent");
    if (agent != null && agent.length() > 0) {
      req.append("User-Agent: ").append(agent).append("\r\n");
    }
    if (accept.length() > 0) {
      req.append("Accept: ").append(accept).append("\r\n");
    } else if (defaultsEnabled) {
      req.append("Accept: */*\r\n");
    }
    if (defaultsEnabled) {
      req.append("Accept-Encoding: gzip, deflate\r\n");
    }
    if (referer.length() > 0) {
      req.append("Referer: ").append(referer).append("\r\n");
    }
    if (ifModifiedSince.length() > 0) {
      req.append("If-Modified-Since: ").append(ifModifiedSince).append("\r\n");
    }
    if (authHeader != null && authScheme != 3) {
      req.append("Authorization: ").append(authHeader).append("\r\n");
    }
    if (absoluteTarget) {
      String pa = proxyAuthorization();
      if (pa != null) {
        req.append("Proxy-Authorization: ").append(pa).append("\r\n");
      }
    }
    if (cookies.size() > 0) {
      StringBuilder c = new StringBuilder();
      for (Map.Entry<String, String> e : cookies.entrySet()) {
        if (c.length() > 0) {
          c.append("; ");
        }
        c.append(e.getKey()).append('=').append(e.getValue());
      }
      req.append("Cookie: ").append(c).append("\r\n");
    }
    if (otherHeaders.length() > 0) {
      for (String line : otherHeaders.split("\r\n")) {
        if (line.length() > 0) {
          req.append(line).append("\r\n");
        }
      }
    }
    if (body != null) {
      if (contentType.length() > 0) {
        req.append("Content-Type: ").append(contentType).append("\r\n");
      }
      req.append("Content-Length: ").append(body.length).append("\r\n");
    }
    req.append(authScheme == 4 && authHeader != null ? "Connection: keep-alive\r\n\r\n" : "Connection: close\r\n\r\n");

    OutputStream out = s.getOutputStream();
    listener.onStartTransfer(0);
    out.write(req.toString().getBytes(StandardCharsets.UTF_8));
    if (body != null && body.length > 0) {
      out.write(body);
      listener.onTransfer(0, body.length, body.length, body);
    }
    out.flush();
    listener.onEndTransfer(0);

    InputStream in = new java.io.BufferedInputStream(s.getInputStream());
    Response r = new Response();
    String line;
    do {
      line = readLine(in);
      if (line.length() == 0) {
        throw new DecompressException(151, "HTTP protocol error. The server closed the connection without a response.");
      }
      String[] parts = line.split(" ", 3);
      if (!parts[0].startsWith("HTTP/") || parts.length < 2) {
        throw new DecompressException(151, "HTTP protocol error. Invalid status line: " + line);
      }
      try {
        r.code = Integer.parseInt(parts[1]);
      } catch (NumberFormatException e) {
        throw new DecompressException(151, "HTTP protocol error. Invalid status line: " + line);
      }
      r.reason = parts.length > 2 ? parts[2] : "";
      if (r.code >= 100 && r.code < 200) {
        while (readLine(in).length() > 0) {
          // interim response headers
        }
      }
    } while (r.code >= 100 && r.code < 200);
    statusLine = line;
    statusCode = r.code;
    data.reset();
    bytesTransferred = 0;
    listener.onStatus(line.substring(5, line.indexOf(' ')), r.code, r.reason);

    StringBuilder raw = new StringBuilder();
    long length = -1;
    boolean chunked = false;
    String encoding = "";
    ArrayList<String> lines = new ArrayList<String>();
    while ((line = readLine(in)).length() > 0) {
      lines.add(line);
    }
    for (String h : lines) {
      if (raw.length() > 0) {
        raw.append("\r\n");
      }
      raw.append(h);
      int colon = h.indexOf(':');
      if (colon < 0) {
        continue;
      }
      String name = h.substring(0, colon).trim();
      String value = h.substring(colon + 1).trim();
      responseHeaders.put(name, value);
      listener.onHeader(name, value);
      if (name.equalsIgnoreCase("Content-Length")) {
        try {
          length = Long.parseLong(value);
        } catch (NumberFormatException ignored) {}
      } else if (name.equalsIgnoreCase("Transfer-Encoding")) {
        chunked = value.toLowerCase().contains("chunked");
      } else if (name.equalsIgnoreCase("Content-Encoding")) {
        encoding = value.toLowerCase();
      } else if (name.equalsIgnoreCase("Location")) {
        r.location = value;
      } else if (name.equalsIgnoreCase("WWW-Authenticate")) {
        if (r.challenge == null || !r.challenge.toLowerCase().startsWith(authScheme == 1 ? "digest" : authScheme == 4 ? "ntlm" : "negotiate")) {
          r.challenge = value;
        }
      } else if (name.equalsIgnoreCase("Set-Cookie")) {
        setCookie(value);
      }
    }
    transferredHeaders = raw.toString();

    boolean hasBody = !method.equals("HEAD") && r.code != 204 && r.code != 304;
    if (hasBody) {
      InputStream bodyIn = chunked ? new ChunkedInputStream(in) : (length >= 0 ? new LimitedInputStream(in, length) : in);
      if (encoding.contains("gzip")) {
        bodyIn = new GZIPInputStream(bodyIn);
        length = -1;
      } else if (encoding.contains("deflate")) {
        bodyIn = new InflaterInputStream(bodyIn);
        length = -1;
      }
      // Only a body that is the result gets the transfer events; an error, challenge or redirect
      // body is kept in TransferredData alone (a listener ends its output at end of transfer).
      readBody(bodyIn, length, r.code < 300);
    }
    return r;
  }

  private void setCookie(String header) {
    String[] parts = header.split(";");
    int eq = parts[0].indexOf('=');
    if (eq < 0) {
      return;
    }
    String name = parts[0].substring(0, eq).trim();
    String value = parts[0].substring(eq + 1).trim();
    String expires = "";
    String domain = "";
    String path = "";
    boolean secure = false;
    for (int i = 1; i < parts.length; i++) {
      String p = parts[i].trim();
      String lower = p.toLowerCase();
      if (lower.startsWith("expires=")) {
        expires = p.substring(8);
      } else if (lower.startsWith("domain=")) {
        domain = p.substring(7);
      } else if (lower.startsWith("path=")) {
        path = p.substring(5);
      } else if (lower.equals("secure")) {
        secure = true;
      }
    }
    cookies.put(name, value);
    listener.onSetCookie(name, value, expires, domain, path, secure);
  }

  private void readBody(InputStream in, long length, boolean events) throws IOException {
    OutputStream file = events && localFile.length() > 0 ? new FileOutputStream(localFile) : null;
    try {
      if (events) listener.onStartTransfer(1);
      byte[] buf = new byte[65536];
      int n;
      while ((n = in.read(buf)) > 0) {
        byte[] piece = java.util.Arrays.copyOf(buf, n);
        bytesTransferred += n;
        if (file != null) {
          file.write(piece);
        } else if (transferDataLimit <= 0 || data.size() < transferDataLimit) {
          int keep = transferDataLimit <= 0 ? n : (int) Math.min(n, transferDataLimit - data.size());
          data.write(piece, 0, keep);
        }
        if (events) listener.onTransfer(1, length, n, piece);
      }
      if (events) listener.onEndTransfer(1);
    } finally {
      if (file != null) {
        file.close();
      }
    }
  }

  private static String readLine(InputStream in) throws IOException {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    int c;
    while ((c = in.read()) >= 0) {
      if (c == '\n') {
        break;
      }
      if (c != '\r') {
        b.write(c);
      }
    }
    return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
  }

  /** Reads a chunked body: each chunk is a hex size line, the bytes and a CRLF; size 0 ends. */
  private static final class ChunkedInputStream extends InputStream {
    private final InputStream in;
    private long left = 0;
    private boolean done = false;

    ChunkedInputStream(InputStream in) {
      this.in = in;
    }

    private boolean next() throws IOException {
      if (done) {
        return false;
      }
      if (left == 0) {
        String size = readLine(in);
        if (size.length() == 0) {
          size = readLine(in);
        }
        int semi = size.indexOf(';');
        left = Long.parseLong((semi >= 0 ? size.substring(0, semi) : size).trim(), 16);
        if (left == 0) {
          while (readLine(in).length() > 0) {
            // trailers
          }
          done = true;
          return false;
        }
      }
      return true;
    }

    @Override
    public int read() throws IOException {
      byte[] one = new byte[1];
      return read(one, 0, 1) <= 0 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
      if (!next()) {
        return -1;
      }
      int n = in.read(b, off, (int) Math.min(len, left));
      if (n < 0) {
        throw new IOException("Connection reset: the chunked body ended early.");
      }
      left -= n;
      return n;
    }
  }

  private static final class LimitedInputStream extends InputStream {
    private final InputStream in;
    private long left;

    LimitedInputStream(InputStream in, long length) {
      this.in = in;
      this.left = length;
    }

    @Override
    public int read() throws IOException {
      byte[] one = new byte[1];
      return read(one, 0, 1) <= 0 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
      if (left <= 0) {
        return -1;
      }
      int n = in.read(b, off, (int) Math.min(len, left));
      if (n > 0) {
        left -= n;
      }
      return n;
    }
  }
}
