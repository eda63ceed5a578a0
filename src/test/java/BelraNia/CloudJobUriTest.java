package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import cdata.jdbc.json.JSONJDBCClassFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.CloudJobBoxStub;
import stubs.CloudJobDriveStub;
import stubs.CloudJobDropboxStub;
import stubs.CloudJobFtpStub;
import stubs.CloudJobS3Stub;
import stubs.CloudJobSharePointStub;

/** A JSON file read through DriverManager from each cloud store URI, against the stubs. */
class CloudJobUriTest {

  @TempDir
  Path root;

  @BeforeEach
  void files() throws Exception {
    Files.createDirectories(root.resolve("data/sub"));
    Files.writeString(root.resolve("data/sub/people.json"),
        "{\"people\":[{\"name\":\"Bob\",\"age\":25},{\"name\":\"Ann\",\"age\":31},{\"name\":\"Cy\",\"age\":40}]}");
    Files.writeString(root.resolve("data/other.json"), "[]");
  }

  private static String names(String url) throws Exception {
    Class.forName("cdata.jdbc.json.JSONDriver");
    try (Connection c = DriverManager.getConnection(url)) {
      Statement s = new JSONJDBCClassFactory().createStatement((ConnectionImpl) c, ResultSet.TYPE_FORWARD_ONLY,
          ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
      ResultSet r = s.executeQuery("SELECT name FROM people WHERE age > 26 ORDER BY name");
      StringBuilder sb = new StringBuilder();
      while (r.next()) {
        sb.append(sb.length() > 0 ? "," : "").append(r.getString(1));
      }
      return sb.toString();
    }
  }

  @Test
  void s3ObjectReadWithSignedRequests() throws Exception {
    try (CloudJobS3Stub s3 = new CloudJobS3Stub(root, "AKID", "secret")) {
      String url = "jdbc:json:URI=s3://data/sub/people.json;AccessKey=AKID;CloudBaseURL=" + s3.baseUrl();
      assertEquals("Ann,Cy", names(url + ";SecretKey=secret"));
      SQLException e = assertThrows(SQLException.class, () -> names(url + ";SecretKey=wrong"));
      assertTrue(e.getMessage().contains("403"), e.getMessage());
      // the link form of the s3link formatter carries the bucket as its host and its own keys
      assertEquals("Ann,Cy", names("jdbc:json:URI=s3://data.s3.amazonaws.com/sub/people.json?SharedKey=secret&AccessKey=AKID;"
          + "CloudBaseURL=" + s3.baseUrl()));
    }
  }

  @Test
  void dropboxFileReadWithAccessToken() throws Exception {
    try (CloudJobDropboxStub dropbox = new CloudJobDropboxStub(root, "dbx-token")) {
      assertEquals("Ann,Cy", names("jdbc:json:URI=dropbox://data/sub/people.json;OAuthAccessToken=dbx-token;CloudBaseURL="
          + dropbox.baseUrl()));
      PropertyRow settings = new PropertyRow();
      settings.setValue("OAuthAccessToken", "dbx-token");
      settings.setValue("CloudBaseURL", dropbox.baseUrl());
      settings.setValue("IncludeSubdirectories", "true");
      assertArrayEquals(new String[] { "dropbox://data/other.json" }, DataSourceResolver.listFiles("dropbox://data", settings, false));
    }
  }

  @Test
  void boxFileFoundByPathAndRead() throws Exception {
    try (CloudJobBoxStub box = new CloudJobBoxStub(root, "box-token")) {
      assertEquals("Ann,Cy", names("jdbc:json:URI=box://data/sub/people.json;OAuthAccessToken=box-token;CloudBaseURL="
          + box.baseUrl()));
      assertThrows(SQLException.class, () -> names("jdbc:json:URI=box://data/nosuch.json;OAuthAccessToken=box-token;"
          + "CloudBaseURL=" + box.baseUrl()));
    }
  }

  @Test
  void googleDriveFileFoundByPathAndRead() throws Exception {
    try (CloudJobDriveStub drive = new CloudJobDriveStub(root, "g-token")) {
      assertEquals("Ann,Cy", names("jdbc:json:URI=gdrive://data/sub/people.json;OAuthAccessToken=g-token;CloudBaseURL="
          + drive.baseUrl()));
    }
  }

  @Test
  void ftpFileReadAndFolderListed() throws Exception {
    try (CloudJobFtpStub ftp = new CloudJobFtpStub(root, "ann", "pw")) {
      String host = "127.0.0.1:" + ftp.port();
      assertEquals("Ann,Cy", names("jdbc:json:URI=ftp://" + host + "/data/sub/people.json;User=ann;Password=pw"));
      SQLException refused = assertThrows(SQLException.class, () -> names("jdbc:json:URI=ftp://ann:wrong@" + host + "/data/sub/people.json"));
      assertTrue(refused.getMessage().contains("530 Login incorrect"), refused.getMessage());
      PropertyRow settings = new PropertyRow();
      settings.setValue("IncludeSubdirectories", "true");
      assertArrayEquals(new String[] { "ftp://ann:pw@" + host + "/data/other.json", "ftp://ann:pw@" + host + "/data/sub/people.json" },
          DataSourceResolver.listFiles("ftp://ann:pw@" + host + "/data/", settings, false));
    }
  }

  @Test
  void ftpsFileReadWhenSslServerCertNamesTheCertificate() throws Exception {
    try (CloudJobFtpStub ftps = new CloudJobFtpStub(root, "ann", "pw", true)) {
      String url = "jdbc:json:URI=ftps://127.0.0.1:" + ftps.port() + "/data/sub/people.json;User=ann;Password=pw";
      SQLException e = assertThrows(SQLException.class, () -> names(url));
      assertTrue(e.getMessage().contains("The server certificate was rejected"), e.getMessage());
      String thumbprint = String.format("%064x", new java.math.BigInteger(1,
          java.security.MessageDigest.getInstance("SHA-256").digest(ftps.certificate())));
      assertEquals("Ann,Cy", names(url + ";SSLServerCert=" + thumbprint));
    }
  }

  @Test
  void sharePointFileReadWithUserAndPassword() throws Exception {
    try (CloudJobSharePointStub sp = new CloudJobSharePointStub(root, "ann", "pw")) {
      String url = "jdbc:json:URI=sp://data/sub/people.json;User=ann;AuthScheme=BASIC;SharepointUrl=" + sp.siteUrl();
      assertEquals("Ann,Cy", names(url + ";Password=pw"));
      assertThrows(SQLException.class, () -> names(url + ";Password=wrong"));
    }
  }
}
