package BelraNia;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base of the S3-compatible storage clients. A request is built by the operation (bucket, object
 * path and query, its own "Name: value\r\n" header lines), signed with the access key in the S3
 * header scheme (Authorization "AWS key:signature", an HMAC-SHA1 over the verb, Content-MD5,
 * Content-Type, the x-amz- headers and the resource with its sub-resources), and sent through the
 * JDK HTTP client, which allows any verb (MOVE included). A response status of 300 or more fails
 * with the status as the code and the service's &lt;Message&gt; as the text.
 *
 * Settings through applyConfig("Name=Value"): NameOnlyQueryParams (query parameters that are
 * sub-resources sent and signed by name only). Subclasses handle their own in handleConfigProperty.
 */
public abstract class S3BaseClient {

  /** The sub-resources every S3 service signs. */
  private static final String[] SUB_RESOURCES = {"acl", "delete", "lifecycle", "location", "logging",
      "notification", "partNumber", "policy", "requestPayment", "tagging", "torrent", "uploadId",
      "uploads", "versionId", "versioning", "versions", "website"};

  protected int serviceProvider = 0;
  protected int listVersion = 1;
  protected int authMode = 0;
  protected int retryCount = 0;
  protected boolean forceDeleteNonEmptyBuckets = false;
  protected boolean useSsl = false;
  protected boolean useVirtualHostStyle = false;
  protected boolean sendContentMd5 = false;
  protected int currentMethod = 0;

  protected PayloadBuilder bucketName = new PayloadBuilder();
  protected PayloadBuilder formFields = new PayloadBuilder();
  protected PayloadBuilder attachedFileName = new PayloadBuilder();
  protected PayloadBuilder attachedData = new PayloadBuilder();
  protected PayloadBuilder localFile = new PayloadBuilder();
  protected PayloadBuilder requestData = new PayloadBuilder();
  protected PayloadBuilder requestHeaders = new PayloadBuilder();
  protected InputStream uploadStream = null;
  protected ContentHash payloadHash = new ContentHash();

  private final String accessKeyId;
  private final String secretAccessKey;
  private String serviceUrl = "";
  private String httpMethod = "";
  private String requestVerb = "";
  private final PayloadBuilder requestBody = new PayloadBuilder();
  private String uploadFile = "";
  private InputStream transferStream = null;
  private String authorization = "";
  private String amzDate = "";
  private final ArrayList<String> nameOnlyQueryParams = new ArrayList<String>();
  private String responseBody = "";
  private byte[] responseBytes = new byte[0];
  private int statusCode = 0;
  private TransferListener listener = null;

  protected S3BaseClient(Object accessKeyId, Object secretAccessKey) {
    this.accessKeyId = accessKeyId == null ? "" : accessKeyId.toString();
    this.secretAccessKey = secretAccessKey == null ? "" : secretAccessKey.toString();
  }

  protected abstract Vector getHeaderNames();

  protected abstract Vector getComposeParts();

  protected abstract Vector getExtraHeaders();

  protected abstract RequestParams createRequestParams();

  protected abstract ClientHeaderFactory createHeaderFactory();

  protected abstract ClientHandlerFactory createHandlerFactory();

  // ---- settings ----

  public String getServiceUrl() {
    return this.serviceUrl;
  }

  /** The scheme and host (and port) requests go to; a trailing '/' is dropped. */
  public void setServiceUrl(String url) {
    String u = url == null ? "" : url;
    while (u.endsWith("/")) {
      u = u.substring(0, u.length() - 1);
    }
    this.serviceUrl = u;
  }

  public void setBucket(String bucket) {
    this.bucketName.set(bucket);
  }

  public void setLocalFile(String path) {
    this.localFile.set(path);
  }

  public String getLocalFile() {
    return this.localFile.getText();
  }

  /** The data sent by uploading calls when no stream or local file is given. */
  public void setRequestData(String data) {
    this.requestData.set(data);
  }

  public void setListener(TransferListener listener) {
    this.listener = listener;
  }

  public int setUseSsl(boolean val) throws DecompressException {
    this.useSsl = val;
    return 0;
  }

  /** Applies "Name=Value", or answers the value of "Name". */
  public String applyConfig(String setting) throws DecompressException {
    return handleConfigProperty(new ConfigProperty(setting));
  }

  protected String handleConfigProperty(ConfigProperty cprop) throws DecompressException {
    if (cprop.is("NameOnlyQueryParams")) {
      if (cprop.isQuery()) {
        return String.join(",", this.nameOnlyQueryParams);
      }
      this.nameOnlyQueryParams.clear();
      for (String p : JsonUtil.split(cprop.getValue(), true, ",")) {
        this.nameOnlyQueryParams.add(p);
      }
      return "";
    }
    throw new DecompressException(202, "Unknown config property name \"" + cprop.getName() + "\".");
  }

  /** Clears the bucket, the request and the response. */
  public void reset() throws DecompressException {
    this.bucketName.clear();
    this.localFile.clear();
    this.requestData.clear();
    this.requestHeaders.clear();
    this.formFields.clear();
    this.attachedFileName.clear();
    this.attachedData.clear();
    this.uploadStream = null;
    this.forceDeleteNonEmptyBuckets = false;
    prepareRequest(true);
  }

  // ---- request building ----

  /** Starts a new request: the body, the upload and the response of the last one are dropped. */
  protected void prepareRequest(boolean clearBody) {
    if (clearBody) {
      this.requestBody.clear();
    }
    this.uploadFile = "";
    this.transferStream = null;
    this.responseBody = "";
    this.responseBytes = new byte[0];
    this.statusCode = 0;
    this.authorization = "";
    getHeaderNames().clear();
    getExtraHeaders().clear();
  }

  protected void setHttpMethod(String method) {
    this.httpMethod = method == null ? "" : method;
  }

  protected void setRequestVerb(String verb) {
    this.requestVerb = verb;
  }

  /** Chooses the verb sent for the method; subclasses map their own operations. */
  protected void applyRequestMethod(String meth) {
    setRequestVerb(JsonUtil.isNullOrEmpty(this.httpMethod) ? meth : this.httpMethod);
  }

  protected void setRequestBody(PayloadBuilder body) {
    this.requestBody.set(body.getText());
  }

  protected void setUploadFile(String path) {
    this.uploadFile = path == null ? "" : path;
  }

  protected void clearUploadFile() {
    this.uploadFile = "";
  }

  protected void setUploadStream(InputStream stream) {
    this.transferStream = stream;
  }

  protected void setTransferStream(InputStream stream) {
    this.transferStream = stream;
  }

  protected String getUploadFileName() {
    return this.uploadFile.length() > 0 ? this.uploadFile : this.localFile.getText();
  }

  protected boolean isUploadTracked() {
    return this.listener != null;
  }

  /** Tells the listener an upload (of the named file) starts. */
  protected void fireUploadStart(PayloadBuilder name) {
    if (this.listener != null) {
      this.listener.onStartTransfer(0);
    }
  }

  /** Reads the upload source (stream, else local file) into the buffer, one char a byte. */
  protected void readUploadData(PayloadBuilder buffer) throws DecompressException {
    try {
      byte[] data;
      if (this.uploadStream != null) {
        data = JsonUtil.readBytes(this.uploadStream);
      } else {
        data = Files.readAllBytes(new File(getLocalFile()).toPath());
      }
      buffer.set(new String(data, StandardCharsets.ISO_8859_1));
    } catch (java.io.IOException e) {
      throw new DecompressException(604, "Cannot open file \"" + getLocalFile() + "\" for reading.", e);
    }
  }

  /** A new temporary file name into the buffer. */
  protected void createTempFileName(PayloadBuilder name) throws DecompressException {
    try {
      File f = File.createTempFile("s3req", ".tmp");
      name.set(f.getAbsolutePath());
    } catch (java.io.IOException e) {
      throw new DecompressException(604, "Cannot create a temporary file.", e);
    }
  }

  /**
   * Writes the request file: the form fields and the attached data, then the given data (its first
   * length chars) or the stream.
   */
  protected void writeTempRequestFile(String path, boolean overwrite, PayloadBuilder data, int length,
      InputStream stream) throws DecompressException {
    try (java.io.OutputStream out = new java.io.FileOutputStream(path, !overwrite)) {
      out.write(this.formFields.getText().getBytes(StandardCharsets.ISO_8859_1));
      out.write(this.attachedData.getText().getBytes(StandardCharsets.ISO_8859_1));
      if (stream != null) {
        out.write(JsonUtil.readBytes(stream));
      } else {
        String text = data.getText();
        out.write(text.substring(0, Math.min(length, text.length())).getBytes(StandardCharsets.ISO_8859_1));
      }
    } catch (java.io.IOException e) {
      throw new DecompressException(604, "Cannot open file \"" + path + "\" for writing.", e);
    }
  }

  protected void removeFile(String path) {
    if (!JsonUtil.isNullOrEmpty(path)) {
      new File(path).delete();
    }
  }

  /** The bytes the request will send: the transfer stream is only read when it is sent. */
  private byte[] payload() throws java.io.IOException {
    if (this.uploadFile.length() > 0) {
      return Files.readAllBytes(new File(this.uploadFile).toPath());
    }
    return this.requestBody.getText().getBytes(StandardCharsets.ISO_8859_1);
  }

  /** The base64 MD5 of the payload into the buffer. */
  protected void computeContentMd5(PayloadBuilder md5) throws DecompressException {
    try {
      md5.set(Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(payload())));
    } catch (Exception e) {
      throw new DecompressException(0, JsonUtil.getMessage(e), e);
    }
  }

  /** The scheme, the bucket as a host name and the host of the service URL into the buffer. */
  protected void appendBucketUrl(PayloadBuilder url) {
    String s = getServiceUrl();
    int p = s.indexOf("://");
    url.set(p < 0 ? bucketName.getText() + "." + s
        : s.substring(0, p + 3) + bucketName.getText() + "." + s.substring(p + 3));
  }

  // ---- signing ----

  protected void addSignedHeader(String name, String value) {
    getHeaderNames().add(name);
    getExtraHeaders().add(value);
  }

  /** Headers a subclass signs and sends besides the operation's own; none by default. */
  protected void addExtraSignedHeaders() {
  }

  /** Hashes the payload first, so the signed headers can carry it. */
  protected void signRequestWithContent(PayloadBuilder headers, String method, String uri, long length,
      String contentMd5, String contentType) throws DecompressException {
    try {
      this.payloadHash.compute(payload());
    } catch (java.io.IOException e) {
      throw new DecompressException(604, "Cannot open file \"" + this.uploadFile + "\" for reading.", e);
    }
    signRequest(headers, method, uri);
  }

  /** Signs the request of the verb and resource (path with its query) with the header lines. */
  protected void signRequest(PayloadBuilder headers, String method, String uri) throws DecompressException {
    getHeaderNames().clear();
    getExtraHeaders().clear();
    SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
    f.setTimeZone(TimeZone.getTimeZone("GMT"));
    this.amzDate = f.format(new Date());
    addSignedHeader("x-amz-date", this.amzDate);
    addExtraSignedHeaders();

    String contentMd5 = "";
    String contentType = "";
    ArrayList<String> amz = new ArrayList<String>();
    for (String line : headers.getText().split("\r\n")) {
      int c = line.indexOf(':');
      if (c <= 0) {
        continue;
      }
      String name = line.substring(0, c).trim().toLowerCase(Locale.ENGLISH);
      String value = line.substring(c + 1).trim();
      if (name.equals("content-md5")) {
        contentMd5 = value;
      } else if (name.equals("content-type")) {
        contentType = value;
      } else if (name.startsWith("x-amz-")) {
        amz.add(name + ":" + value);
      }
    }
    for (int i = 0; i < getHeaderNames().size(); i++) {
      amz.add(getHeaderNames().get(i).toString().toLowerCase(Locale.ENGLISH) + ":" + getExtraHeaders().get(i));
    }
    Collections.sort(amz);
    StringBuilder toSign = new StringBuilder();
    toSign.append(method).append('\n').append(contentMd5).append('\n').append(contentType).append('\n')
        // the date line stays empty: x-amz-date carries it
        .append('\n');
    for (String h : amz) {
      toSign.append(h).append('\n');
    }
    toSign.append(canonicalResource(uri));
    try {
      Mac mac = Mac.getInstance("HmacSHA1");
      mac.init(new SecretKeySpec(this.secretAccessKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
      byte[] sig = mac.doFinal(toSign.toString().getBytes(StandardCharsets.UTF_8));
      this.authorization = "AWS " + this.accessKeyId + ":" + Base64.getEncoder().encodeToString(sig);
    } catch (Exception e) {
      throw new DecompressException(0, JsonUtil.getMessage(e), e);
    }
  }

  /** The path with the query parameters that are sub-resources, sorted; name-only ones by name. */
  private String canonicalResource(String uri) {
    int q = uri.indexOf('?');
    if (q < 0) {
      return uri;
    }
    ArrayList<String> kept = new ArrayList<String>();
    for (String p : uri.substring(q + 1).split("&")) {
      int eq = p.indexOf('=');
      String name = eq < 0 ? p : p.substring(0, eq);
      if (this.nameOnlyQueryParams.contains(name)) {
        kept.add(name);
      } else if (Arrays.asList(SUB_RESOURCES).contains(name)) {
        kept.add(p);
      }
    }
    Collections.sort(kept);
    return kept.isEmpty() ? uri.substring(0, q) : uri.substring(0, q) + "?" + String.join("&", kept);
  }

  // ---- sending ----

  /** Sends the signed request; a status of 300 or more fails with the service's message. */
  protected void sendRequest(String method, String url) throws DecompressException {
    applyRequestMethod(method);
    try {
      byte[] body = this.transferStream != null ? JsonUtil.readBytes(this.transferStream) : payload();
      HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(url))
          .method(this.requestVerb, body.length == 0 ? HttpRequest.BodyPublishers.noBody()
              : HttpRequest.BodyPublishers.ofByteArray(body));
      for (String line : this.requestHeaders.getText().split("\r\n")) {
        int c = line.indexOf(':');
        if (c > 0) {
          b.header(line.substring(0, c).trim(), line.substring(c + 1).trim());
        }
      }
      for (int i = 0; i < getHeaderNames().size(); i++) {
        b.header(getHeaderNames().get(i).toString(), getExtraHeaders().get(i).toString());
      }
      if (this.authorization.length() > 0) {
        b.header("Authorization", this.authorization);
      }
      HttpResponse<byte[]> r = HttpClient.newHttpClient().send(b.build(), HttpResponse.BodyHandlers.ofByteArray());
      this.statusCode = r.statusCode();
      this.responseBytes = r.body();
      this.responseBody = new String(r.body(), StandardCharsets.UTF_8);
    } catch (java.io.IOException e) {
      throw new DecompressException(0, JsonUtil.getMessage(e), e);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new DecompressException(0, "The request was interrupted.", e);
    }
    if (this.statusCode >= 300) {
      String message = this.responseBody;
      int s = message.indexOf("<Message>");
      int e = message.indexOf("</Message>");
      if (s >= 0 && e > s) {
        message = message.substring(s + 9, e);
      }
      throw new DecompressException(this.statusCode, "The service returned " + this.statusCode
          + (JsonUtil.isNullOrEmpty(message) ? "." : ": " + message));
    }
  }

  public String getResponseBody() {
    return this.responseBody;
  }

  /** The bytes of the last response, as received. */
  public byte[] getResponseBytes() {
    return this.responseBytes;
  }
}
