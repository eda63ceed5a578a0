package BelraNia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPSClient;

/**
 * The file client of an ftp:// or ftps:// URI (ftp://user:password@host:port/folder/file.json;
 * without user information in the URI the User and Password settings log in, else anonymous),
 * through the commons-net FTP client in passive mode. ftps is FTP over explicit TLS (AUTH TLS, then
 * protected data connections); the JDK's trust store and host name check judge the server
 * certificate and SSLServerCert decides, as for https. The remote path is the path after the host
 * (as FtpUriParser gives it), relative to the login folder: a file is read by RETR, a folder listed
 * by LIST in it (Unix "ls -l" lines; a path the server cannot change into, no folder, has no
 * entries).
 */
public class FtpFileClient extends CloudFileClient {
  private final Hashtable parts;
  private final String user;
  private final String password;

  public FtpFileClient(String uri, ConnectionProperties settings, TransferListener listener) throws JsonException {
    super(uri, settings, listener);
    parts = FtpUriParser.parse(uri);
    boolean inUri = ((String) parts.get("user")).length() > 0;
    user = inUri ? (String) parts.get("user") : setting("user");
    password = inUri ? (String) parts.get("password") : setting("password");
    String path = (String) parts.get("remotepath");
    setRemotePath(path.substring(0, path.length() - getFileMask().length()));
  }

  /** A logged-in session in binary passive mode; over ftps its data connections are protected too. */
  private FTPClient open() throws IOException {
    boolean secure = parts.get("scheme").equals("ftps");
    FTPClient c = secure ? new FTPSClient(false) : new FTPClient();
    if (secure) {
      ((FTPSClient) c).setTrustManager(new ServerCertCheck());
      ((FTPSClient) c).setEndpointCheckingEnabled(true);
    }
    String port = (String) parts.get("port");
    c.connect((String) parts.get("host"), port.length() == 0 ? 21 : Integer.parseInt(port));
    if (!c.login(user.length() == 0 ? "anonymous" : user, password)) {
      IOException refused = new IOException(c.getReplyString().trim());
      c.disconnect();
      throw refused;
    }
    if (secure) {
      ((FTPSClient) c).execPBSZ(0);
      ((FTPSClient) c).execPROT("P");
    }
    c.enterLocalPassiveMode();
    c.setFileType(FTP.BINARY_FILE_TYPE);
    return c;
  }

  @Override
  protected byte[] download(String path) throws JsonException {
    try {
      FTPClient c = open();
      try {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!c.retrieveFile(path.replaceFirst("^/+", ""), out)) {
          throw new IOException(c.getReplyString().trim());
        }
        return out.toByteArray();
      } finally {
        c.disconnect();
      }
    } catch (IOException e) {
      throw new JsonException("Connection", "The FTP file " + path + " could not be read: " + JsonUtil.getMessage(e), e);
    }
  }

  @Override
  protected void list(String path) throws JsonException {
    // A wildcard last segment (the file mask, which listDirectory applies) is not sent.
    int slash = path.lastIndexOf('/');
    String folder = (path.substring(slash + 1).indexOf('*') >= 0 ? path.substring(0, slash + 1) : path).replaceFirst("^/+", "");
    try {
      FTPClient c = open();
      try {
        if (folder.length() > 0 && !c.changeWorkingDirectory(folder)) {
          return;
        }
        c.configure(new FTPClientConfig(FTPClientConfig.SYST_UNIX));
        for (FTPFile f : c.listFiles()) {
          addEntry(f.getName(), f.isDirectory());
        }
      } finally {
        c.disconnect();
      }
    } catch (IOException e) {
      throw new JsonException("Connection", "The FTP folder " + path + " could not be listed: " + JsonUtil.getMessage(e), e);
    }
  }

  /** The JDK's verdict on the server certificate, then SSLServerCert decides (CertificateUtils). */
  private final class ServerCertCheck extends X509ExtendedTrustManager {
    private final X509ExtendedTrustManager jdk;

    ServerCertCheck() throws IOException {
      try {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        jdk = (X509ExtendedTrustManager) tmf.getTrustManagers()[0];
      } catch (java.security.GeneralSecurityException e) {
        throw new IOException(e);
      }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType, Socket s) throws CertificateException {
      boolean accept = true;
      try {
        jdk.checkServerTrusted(chain, authType, s);
      } catch (CertificateException e) {
        accept = false;
      }
      // Request settings hold SSLServerCert as sslcert (Environment); connection settings by its name.
      String cert = setting("sslcert").length() > 0 ? setting("sslcert") : setting("SSLServerCert");
      try {
        accept = CertificateUtils.verifyServerCert(cert, setting("logfile"), chain[0].getEncoded(), accept);
      } catch (Exception e) {
        accept = false;
      }
      if (!accept) {
        throw new CertificateException("The server certificate was rejected: " + chain[0].getSubjectX500Principal().getName());
      }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine e) throws CertificateException {
      checkServerTrusted(chain, authType, (Socket) null);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
      checkServerTrusted(chain, authType, (Socket) null);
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
      return jdk.getAcceptedIssuers();
    }
  }
}
