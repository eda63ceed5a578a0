package BelraNia;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The certificate and private key a server presents when a client switches to SSL, read from a
 * key store file (PKCS12 or JKS).
 */
class SslCertificate {
  private final SSLContext context;

  public SslCertificate(String keyStorePath, String password) throws Exception {
    char[] secret = password == null ? new char[0] : password.toCharArray();
    KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
    InputStream in = new FileInputStream(keyStorePath);
    try {
      store.load(in, secret);
    } finally {
      in.close();
    }
    KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keys.init(store, secret);
    context = SSLContext.getInstance("TLS");
    context.init(keys.getKeyManagers(), null, null);
  }

  public SSLContext getContext() {
    return context;
  }
}
