package BelraNia;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 HttpConnection is a generic HTTP client for connecting to HTTP services and extracting data. 
 <p>
 Use the properties of HttpConnection to fine-tune its behavior.
 </p>
 */
public class HttpConnection {

  // Default log levels.
  private static final int LEVEL_NONE = 0;

  private static final int LEVEL_INFO = 1;

  private static final int LEVEL_MAX = 5;

  private static final int LEVEL_DEBUG = 3;

  private static final int LEVEL_TRACE = 4;

  private static final int LEVEL_WARN = 2;

  // Client levels.
  private static final int LEVEL_BASIC = 1;

  private static final int LEVEL_DISABLED = 0;

  private static final int LEVEL_DETAILED = 2;

  // Default user agent string
  private static final String DEFAULT_USER_AGENT = "Sample Provider Engine - www.provider.example - Accepts: gzip";

  // Number of NextData sections already consumed from the test file.
  private static int nextDataIndex = 0;

  // The test file.
  private static String testFilePath = "";

  private NativeSession session = null;

  private HttpEngine engine = null;

  private ForwardingListener listener = null;

  private HttpEventListener eventListener = null;

  // the request url
  private String url;

  // the charset
  private String charset = "utf-8";

  // postData (x-www-form-urlencoded).
  private String postData = null;

  // postBytes.
  private byte[] postBytes = null;

  // the content encoding
  private String postFormat = "URL";

  // the response text
  private String responseText = null;

  // the response as bytes
  private byte[] responseBytes = null;

  // is the post encoded
  private boolean encodePostData = false;

  // the multipart/form-data content for the request
  private byte[] multipartBody = new byte[0];

  // boundary
  private String boundary = null;

  // closing boundary
  private byte[] closingBoundary = null;

  // the request headers
  private Hashtable requestHeaders = new Hashtable();

  // the parameters to submit
  private Hashtable formParams = new Hashtable();

  // the filename to write to
  private String localFile = "";

  // log file.
  private String logFile = null;

  private int verbosity = 1;

  // settable properties.
  private ArrayList<String> sensitiveParams = null;

  private boolean hideRequest = false;

  private boolean hideResponse = false;

  private String connectionId = null;

  private String testFile = null;

  private String generateTestFile = null;

  private String generateTestFileParams = null;

  // the SSL certificate
  private String sslCert = null;

  private String ifModifiedSince = null;

  private String authentication = null;

  private String protocolVersion = null;

  private String referer = null;

  private String accept = null;

  private String contentType = null;

  private int followRedirects = -1;

  private boolean keepAlive = false;

  private boolean resetHeaderOnException = false;

  // the cookies to submit
  private Hashtable<String, String> cookies = new Hashtable<>();

  private InputStream attachStream = null;

  private ConnectionProperties settings = null;

  // response properties
  private String statusDescription = "";

  private String httpVersion = "1.1";

  private int statusCode = 0;

  private Hashtable responseHeaders = new Hashtable();

  private Hashtable responseHeaderMap = new Hashtable();

  // the server certificate from the last SSL check
  private byte[] responseRawBytes = null;

  // the certificate issuer from the last SSL check
  private String responseContentType = "";

  // the certificate subject from the last SSL check
  private String responseEncoding = "";

  // error parsing
  private Vector<String> errorMessagePaths = null;

  private Vector<String> errorCodePaths = null;

  private Vector<JsonException2> errorRetryRules = null;

  private String errorMessageEncoding = null;

  private boolean retryOnCommonError = true;

  private String[] platformErrors = new String[0];

  private int[] retryStatusCodes = new int[0];

  private long transferDataLimit = 102400;

  // timeout set by setTimeout, in milliseconds; 0 when not set
  private long timeoutMillis = 0;

  private boolean isByteTestData = false;

  // Automatically release connections
  private boolean automaticallyRelease = true;

  // Connection configuration.
  private Vector<String> extraConfig;

  private ArrayList<LogChunk> requestLog;

  private ArrayList<LogChunk> responseLog;

  class LogChunk {
    public int length = 0;
    public boolean isRequest = true;
    public byte[] data = new byte[4096];
  }

  private static byte[] redactedMessage = null;

  /**
   Create a new HttpConnection configured with the supplied properties.
   
   @param props  The connection properties; "keepalive" selects whether sessions are kept alive.
   */
  public HttpConnection(ConnectionProperties props) throws JsonException  {
    this(props, JsonUtil.toBoolean(props.get("keepalive"), true));
  }

  public HttpConnection(ConnectionProperties props, boolean keepAliveValue)  {
    listener = new ForwardingListener(this);
    settings = props;
    keepAlive = keepAliveValue;
  }

  /**
   Cancel the request.
   
   Immediately cancels the current HTTP transfer 
   */
  public void cancel()  {
    if (engine != null) {
      engine.interrupt();
    }
  }

  /**
   Return the content type configured for the request.
   */
  public String getContentType()  {
    return contentType;
  }

  /**
   Retrieve the target URL from the specified parameters.
   @throws JsonException Thrown if the action is unsuccessful.
   */
  public void get() throws JsonException {
    execute("get");
  }

  /**
   Retrieve the specified URL.
   @param url   The URL to request.
   @throws JsonException Thrown if the action is unsuccessful.
   */
  public void getUrl(String url) throws JsonException {
    this.url = url;
    execute("get");
  }

  /**
   Submit a post request and return the content.
   @throws JsonException Thrown if the action is unsuccessful.
   */
  public void post() throws JsonException {
    execute("post");
  }

  /**
   Submit a post request to the specified URL.
   @param url   The URL to request.
   @throws JsonException Thrown if the action is unsuccessful.
   */
  public void postTo(String url) throws JsonException {
    this.url = url;
    execute("post");
  }

  /**
   Submit a put request and return the content.
   @throws JsonException Thrown if the action is unsuccessful.
   */
  public void put() throws JsonException {
    execute("put");
  }

  /**
   Submit a put request to the specified URL.
   @param url   The URL to request.
   @throws JsonException Thrown if the action is unsuccessful.
   */
  public void putTo(String url) throws JsonException {
    this.url = url;
    execute("put");
  }

  /**
   Submit a patch request and return the content.
   @throws JsonException Thrown if the action is unsuccessful.
   */
  public void patch() throws JsonException {
    execute("patch");
  }

  /**
   Submit a patch request to the specified URL.
   @param url   The URL to request.
   @throws JsonException Thrown if the action is unsuccessful.
   */
  public void patchTo(String url) throws JsonException {
    this.url = url;
    execute("patch");
  }

  /**
   Submit a delete request and return the content.
   @throws JsonException Thrown if the action is unsuccessful.
   */
  public void delete() throws JsonException {
    execute("delete");
  }

  /**
   Submit a delete request to the specified URL.
   @param url   The URL to request.
   @throws JsonException Thrown if the action is unsuccessful.
   */
  public void deleteTo(String url) throws JsonException {
    this.url = url;
    execute("delete");
  }

  /**
   Submit a head request and return any response headers .
   @throws JsonException Thrown if the action is unsuccessful.
   */
  public void head() throws JsonException {
    execute("head");
  }

  /**
   Submit a head request to the specified URL.
   @param url   The URL to request.
   @throws JsonException Thrown if the action is unsuccessful.
   */
  public void headTo(String url) throws JsonException {
    this.url = url;
    execute("head");
  }

  /**
   Upload the collected multipart/form-data content and return the content.
   @throws JsonException Thrown if the action is unsuccessful.
   */
  public void upload() throws JsonException {
    execute("upload");
  }

  /**
   Execute an HTTP request of the specified type.
   
   @param method The method to execute
   @throws JsonException Thrown if the action is unsuccessful.
   */
  public void send(String method) throws JsonException {
    execute(method);
  }

  /**
   Upload the collected content to the desired URL.
   @param url   The new target URL for upload.
   @throws JsonException Thrown if the action is unsuccessful.
   */
  public void uploadTo(String url) throws JsonException {
    this.url = url;
    execute("upload");
  }

  /**
   Add the local file at path as a file part with the given field name.
   @param name The field name in the multipart form.
   @param path The local file to upload; also used as the file name in the form.
   @throws JsonException Thrown if the action is unsuccessful.
   */
  public void uploadFile(String name, String path) throws JsonException {
    FileInputStream stream = null;
    try {
      // The path is also sent as the filename in the part headers, directory included.
      stream = new FileInputStream(path);
      addFilePart(name, path, JsonUtil.readBytes(stream));
    } catch (Exception e) {
      throw new ConnectorException("Unable to open the file.");
    } finally {
      try {
        if (stream != null) {
          stream.close();
        }
      } catch (Exception e) {}
    }
  }

  /**
   A part of a multi-part upload.
   @param name The name of the form field.
   @param fileName The name of the filename in the form.
   @param data The bytes of the file.
   @throws JsonException Thrown if the action is unsuccessful.
   */
  public void addFilePart(String name, String fileName, byte[] data) throws JsonException {
    // A part is added as "\r\n", the part headers, the raw data, then "\r\n--boundary". The
    // closing "--" is only added when the request is sent.
    String partText = "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"\r\n" + "Content-Type: application/octet-stream\r\n\r\n";
    int pos = multipartBody.length;
    // The boundary has to exist before closingBoundary is copied below. A boundary created here is
    // reused for every later part and by executeRequest.
    if (JsonUtil.isNullOrEmpty(boundary)) {
      generateBoundary();
    }
    byte[] body = JsonUtil.getBytes(partText, charset);
    // copyOf grows the array and keeps the old bytes. The two extra bytes hold the leading CRLF.
    multipartBody = copyOf(multipartBody, multipartBody.length + body.length + 2);
    multipartBody[pos] = '\r';
    multipartBody[pos + 1] = '\n';
    copyInto(body, multipartBody, pos + 2);
    pos = multipartBody.length;
    multipartBody = copyOf(multipartBody, multipartBody.length + data.length);
    copyInto(data, multipartBody, pos);
    pos = multipartBody.length;
    multipartBody = copyOf(multipartBody, multipartBody.length + closingBoundary.length + 2);
    multipartBody[pos] = '\r';
    multipartBody[pos + 1] = '\n';
    copyInto(closingBoundary, multipartBody, pos + 2);
  }

  /**
   Add a form parameter name and value to the form for submission.
   @param name The parameter name
   @param value The parameter value
   */
  public void addFormField(String name, String value)  {
    this.formParams.put(name, value);
  }

  /**
   Add a form field name and value to the form.
   @param name The field name
   @param value The value.
   */
  public void addFormBytes(String name, byte[] value)  {
    this.formParams.put(name, value);
  }

  /** 
   Add a header to the request.
   @param name The name of the header to add.
   @param value The value to set.
   */
  public void addHeader(String name, String value)  {
    this.requestHeaders.put(name, value);
  }

  /**
   Set a cookie.
   @param name The name of the cookie.
   @param value The new value of the cookie.
   */
  public void addCookie(String name, String value)  {
    cookies.put(name, value);
  }

  /**
   Clear all cookies.
   */
  public void clearCookies()  {
    cookies.clear();
    if (engine != null) {
      engine.clearCookies();
    }
  }

  public int getCookieCount()  {
    return cookies.size();
  }

  /**
   Add an internal configuration parameter.
   @param config The internal configuration parameter.
   @throws JsonException Thrown if the action is unsuccessful.
   */
  public String addInternalConfig(String config) throws JsonException {
    // Only SpnegoSecurityData settings are sent to the engine immediately, which forces
    // configuration. Everything else is queued in extraConfig and applied by applyInternalConfig
    // when the engine is built.
    if (config.startsWith("SpnegoSecurityData")) {
      ensureConfigured();
      if (JsonUtil.equalsIgnoreCase(config, "SpnegoSecurityData")) {
        engine.setUrl(url);
        engine.setContentType(contentType);
      } else if (JsonUtil.equalsIgnoreCase(config, "SpnegoSecurityData=Kerberos")) {
        engine.setUrl(url);
        engine.setContentType(contentType);
      }
      return engine.config(config);
    } else {
      if (extraConfig == null) {
        extraConfig = new Vector<>();
      }
      extraConfig.add(config);
      return "";
    }
  }

  /**
   Closes this HttpConnection and all the resources it holds.
   */
  public void close()  {
    // close() releases the session even when automaticallyRelease left it held after a request.
    responseText = null;
    responseBytes = null;
    eventListener = null;
    engine = null;
    closeAttachStream();
    if (session != null) {
      HttpSessionPool.getInstance().release(session);
      session = null;
    }
  }

  private void reset()  {
    close();
  }

  private void closeAttachStream()  {
    if (attachStream != null) {
      try {
        attachStream.close();
      } catch (Exception e) {}
      attachStream = null;
    }
  }

  /**
   The text retrieved from the URL.
   @return The response text.
   */
  public String getResponseText() throws JsonException {
    // The response is read lazily from the engine, or kept by execute() when it releases the
    // engine, or set from a test file.
    if (responseBytes == null) {
      if (engine != null) {
        responseBytes = engine.getTransferredData();
      }
    }
    if (responseText == null) {
      if (responseBytes != null) {
        String charset;
        String contentTypeHeader = getContentTypeHeader();
        // The charset named in the Content-Type header is used first. If the header has none, or
        // decoding with it throws, the configured charset (default utf-8) is used.
        charset = extractCharset(contentTypeHeader);
        if (!JsonUtil.isNullOrEmpty(charset)) {
          try {
            responseText = JsonUtil.decode(responseBytes, charset);
          } catch (Exception ignored) {
            responseText = JsonUtil.decode(responseBytes, this.charset);
          }
        } else {
          responseText = JsonUtil.decode(responseBytes, this.charset);
        }
      }
    }
    return responseText;
  }

  /** 
   The bytes retrieved from the URL.
   @return The response bytes.
   */
  public byte[] getResponseBytes()  {
    if (responseBytes == null) {
      if (engine != null) {
        responseBytes = engine.getTransferredData();
      }
    }
    return responseBytes;
  }

  /** 
   The cookies set by the response.
   @return The cookies as a hashtable.
   */
  public Hashtable getResponseHeaders()  {
    return responseHeaders;
  }

  /**
   The parsed response headers.
   @return The response headers keyed by lowercase name.
   */
  public Hashtable getResponseHeaderMap()  {
    parseResponseHeaders();
    return responseHeaderMap;
  }

  /**
   The issuer reported by the last server certificate check.
   @return The certificate issuer.
   */
  public String getResponseContentType()  {
    return responseContentType;
  }

  /**
   The subject reported by the last server certificate check.
   @return The certificate subject.
   */
  public String getResponseEncoding()  {
    return responseEncoding;
  }

  /**
   The Content-Type header returned from the response.
   @return the content type header, if any.
   */
  public String getContentTypeHeader()  {
    parseResponseHeaders();
    Object headername = responseHeaderMap.get("content-type");
    if (headername instanceof String) {
      return (String) headername;
    } else {
      return null;
    }
  }

  /**
   The current status line.
   @return The status line.
   */
  public String getStatusLine()  {
    StringBuffer statusLine;
    statusLine = new StringBuffer();
    statusLine.append("HTTP/");
    statusLine.append(httpVersion);
    statusLine.append(" ");
    statusLine.append(statusCode);
    statusLine.append(" ");
    statusLine.append(statusDescription);
    return statusLine.toString();
  }

  /**
   The status line of the response, or null while none has arrived: before the request, after a
   url that is not valid, or after a failed connection (whose socket error code is no status).
   @return The status line, or null.
   */
  public String getResponseStatus()  {
    return statusCode > 0 && statusCode < 1000 ? getStatusLine() : null;
  }

  /**
   The current status code.
   @return The status code.
   */
  public int getStatusCode()  {
    return statusCode;
  }

  /**
   Indicates if there is a current http transaction.
   @return True if there is a current transaction.
   */
  public boolean isTransferring()  {
    if (engine != null) {
      return engine.getTransferState() == 1;
    } else {
      return false;
    }
  }

  /**
   The headers sent on the last request.
   @return The request headers.
   */
  public Hashtable getRequestHeaders()  {
    return requestHeaders;
  }

  /**
   The url of the last request.
   @return The request url.
   */
  public String getRequestUrl()  {
    return url;
  }

  /**
   The body content of the last request.
   @return The request content.
   */
  public String getRequestBody()  {
    // With no postData set, the reported body is the form fields as a query string. The order of
    // the fields follows Hashtable enumeration.
    if ((postData == null || postData.equals("")) && formParams.size() > 0) {
      return buildQueryString(formParams);
    } else {
      return postData;
    }
  }

  /**
   Access the path to the file that the HTTPConnection download was written to.
   @return The download path being written to.
   */
  public String getLocalFile()  {
    return localFile;
  }

  /**
   A file to attach to the body of the request.
   @param path The file to attach to the message body.
   @throws JsonException Thrown if the action is unsuccessful.
   */
  public void attachFile(String path) throws JsonException {
    try {
      attachStream(new java.io.FileInputStream(path));
    } catch (Exception e) {
      throw new ConnectorException("Unable to open the file.");
    }
  }

  /**
   A stream to attach to the body of the request.
   @param stream The stream to attach to the message body.
   @throws JsonException Thrown if the action is unsuccessful.
   */
  public void attachStream(InputStream stream) throws JsonException {
    // A null stream leaves any earlier attached stream in place.
    if (stream != null) {
      attachStream = stream;
    }
  }

  /**
   Set content we want to send in the body of the request.
   @param p The content data we want to send, or a file:// path whose bytes are sent.
   @throws JsonException Thrown if the action is unsuccessful.
   */
  public void setPostDataUrl(String p) throws JsonException {
    postData = p;
     // Handle file://. 
    if (!JsonUtil.isNullOrEmpty(postData) && postData.startsWith("file://")) {
      try (FileInputStream in = new FileInputStream(postData.substring("file://".length()))) {
        setPostBytes(JsonUtil.readBytes(in));
      } catch (Exception ex) {
        throw new ConnectorException(ex);
      } finally {
        postData = "";
      }
    }
  }

  /**
   The bytes to send in the body of the request.
   @param postData The byte data we want to send.
   @throws JsonException Thrown if the action is unsuccessful.
   */
  public void setPostBytes(byte[] postData) throws JsonException {
    postBytes = postData;
  }

  /**
   Assign a reference to the current object that will handle events raised during the request.
   @param listener The listener handler for events.
   */
  public void setListener(HttpEventListener listener)  {
    eventListener = listener;
  }

  /**
   Set the URL of the next request without sending it.
   @param url The URL to request.
   */
  public void setUrl(String url)  {
    this.url = url;
  }

  /**
   Set the Accept header of the request.
   @param accept The accepted media types.
   */
  public void setAccept(String accept)  {
    this.accept = accept;
  }

  /**
   Set the content type of the request body.
   @param contentType The content type.
   */
  public void setContentType(String contentType)  {
    this.contentType = contentType;
  }

  /**
   Set the request timeout in milliseconds; it replaces the "timeout" property (seconds).
   @param millis The timeout.
   */
  public void setTimeout(long millis)  {
    this.timeoutMillis = millis;
  }

  /**
   Set how many response bytes are kept in memory (and so in the log); 0 keeps them all.
   @param size The limit in bytes.
   */
  public void setMaxLogSize(long size)  {
    this.transferDataLimit = size;
  }

  /**
   @return If connection is keep alive.
   */
  public boolean isKeepAlive()  {
    return keepAlive;
  }

  /**
   Apply the error handling settings from the supplied properties.
   @param settings The current settings for the connection.
   @throws JsonException
   */
  public void setSettings(ConnectionProperties settings) throws JsonException {
    applyErrorRules(settings);
  }

  /**
   @return True if we are encoding the post data.
   */
  public boolean isEncodingPostData()  {
    return encodePostData;
  }

  /**
   Extract a charset name from the supplied content type header.
   This method will return an empty string if the input content type header does not contain a charset.
   @param contentTypeValue The contenttype header value.
   @return The extracted charset, or "" if no charset is specified.
   */
  public static String extractCharset(String contentTypeValue)  {
    // For example, "text/html; Charset=ISO-8859-1" gives "ISO-8859-1". A part like "charset=a=b"
    // splits into three pieces and is ignored, and the result is then "".
    String charset = "";
    // This compares references, so only null is reliably excluded here. An empty value still
    // splits to a single empty part and returns "".
    if (contentTypeValue != null && contentTypeValue != "") {
      String[] parts = contentTypeValue.split(";");
      for (int i = 0; i < parts.length; i++) {
        String header = parts[i].trim();
        if (header.toLowerCase().startsWith("charset")) {
          String[] charsetParts = header.split("=");
          if (charsetParts.length == 2) {
            return charsetParts[1].trim();
          }
        }
      }
    }
    return charset;
  }

  /**
   * nextDataIndex is static, so all instances share the position within the test file. Switching
   * to another test file path starts again from the first section.
   */
  public static void resetTestCounter()  {
    nextDataIndex = 0;
  }

  /**
   Read the url to be used to connect 
   @param props ConnectionProperties to read from.
   @throws JsonException 
   */
  private String readUrl(ConnectionProperties props) throws JsonException {
    String u = props.get("url");
    // A missing url is allowed here, and initialize() then keeps the url already set on the
    // instance. The scheme check ignores case.
    if (u != null && !u.toLowerCase().startsWith("http://") && !u.toLowerCase().startsWith("https://")) {
      throw new JsonException("HttpException", "The url must begin with http:// or https://");
    }
    return u;
  }

  /**
   Apply authentication properties.
   @param props ConnectionProperties to read from.
   */
  private void applyAuth(ConnectionProperties props) throws JsonException {
    String user = props.get("user");
    String password = props.get("password");
    String authScheme = props.get("authscheme");
    String kerberosSPN = props.get("kerberosspn");
    String kerberosRealm = props.get("kerberosrealm");
    String kerberosKDC = props.get("kerberoskdc");
    String kerberosToken = props.get("kerberostoken");
    String kerberosKeytabFile = props.get("kerberosKeytabFile");
    // Unrecognised authscheme values leave the engine's scheme unchanged. The Kerberos KDC and
    // realm are only passed on with "negotiate", while the SPN, token and keytab are always passed
    // when present.
    if (!JsonUtil.isNullOrEmpty(authScheme)) {
      if (authScheme.equalsIgnoreCase("basic")) {
        engine.setAuthScheme(0);
      } else if (authScheme.equalsIgnoreCase("digest")) {
        engine.setAuthScheme(1);
      } else if (authScheme.equalsIgnoreCase("proprietary")) {
        engine.setAuthScheme(2);
      } else if (authScheme.equalsIgnoreCase("none")) {
        engine.setAuthScheme(3);
      } else if (authScheme.equalsIgnoreCase("ntlm")) {
        engine.setAuthScheme(4);
      } else if (authScheme.equalsIgnoreCase("negotiate")) {
        engine.setAuthScheme(5);
        if (!JsonUtil.isNullOrEmpty(kerberosKDC)) {
          engine.config("KerberosKDC=" + kerberosKDC);
        }
        if (!JsonUtil.isNullOrEmpty(kerberosRealm)) {
          engine.config("KerberosRealm=" + kerberosRealm);
        }
      }
    }
    if (!JsonUtil.isNullOrEmpty(kerberosSPN)) {
      engine.config("KerberosSPN=\"" + kerberosSPN + "\"");
    }
    if (!JsonUtil.isNullOrEmpty(kerberosToken)) {
      engine.config("KerberosToken=\"" + kerberosToken + "\"");
    }
    if (!JsonUtil.isNullOrEmpty(kerberosKeytabFile)) {
      engine.config("KerberosKeytabFile=\"" + kerberosKeytabFile + "\"");
    }
    if (!JsonUtil.isNullOrEmpty(user)) {
      engine.setUser(user);
    }
    if (!JsonUtil.isNullOrEmpty(password)) {
      engine.setPassword(password);
    }
  }

  /**
   Apply logging properties.
   @param props ConnectionProperties to read from.
   */
  private void applyLogging(ConnectionProperties props) throws JsonException {
    if (!JsonUtil.isNullOrEmpty(props.get("verbosity"))) {
      logFile = props.get("logfile");
      verbosity = JsonUtil.toInt(props.get("verbosity"), 1);
      hideRequest = JsonUtil.toBoolean(props.get("hiderequestfromlogfile"), false);
      hideResponse = JsonUtil.toBoolean(props.get("hideresponsefromlogfile"), false);
      connectionId = props.get("connectionid");
      // verbosity 1 maps to engine LogLevel 0, 2 to 1, 3 to 2, and anything higher to 3. See
      // toLogLevelIndex.
      engine.config("LogLevel=" + toLogLevelIndex(verbosity));

      // Body capture into requestLog and responseLog only happens at verbosity 3 and above.
      // logTransfer and flushLog check the same threshold.
      if (verbosity >= 3) {
        requestLog = new ArrayList<>();
        responseLog = new ArrayList<>();
      }
      if (redactedMessage == null) {
        redactedMessage = JsonUtil.toBytes("Request may contain sensitive data and has been redacted.");
      }
      String sensitiveParamsList = props.get("sensitiveurlparams");
      String authScheme = props.get("authscheme");
      if (!JsonUtil.isNullOrEmpty(sensitiveParamsList)) {
        sensitiveParams = new ArrayList<>(Arrays.asList(JsonUtil.split(sensitiveParamsList, true, ",")));
        // With basic auth, the Authorization header is redacted too, but only when a
        // sensitiveurlparams list is also configured.
        if (authScheme != null && authScheme.equalsIgnoreCase("basic")) {
          sensitiveParams.add("Authorization");
        }
      }
    }
  }

  /**
   Apply properties that translate to the engine's internal config.
   @param props ConnectionProperties to read from.
   */
  private void applyInternalConfig(ConnectionProperties props) throws JsonException {
    if (props.count("internalconfig") > 0) {
      int configCount = props.count("internalconfig");
      for (int i = 0; i < configCount; i++) {
        engine.config(props.getAt("internalconfig", i));
      }
    }
    String recordToFile = props.get("recordtofile");
    if (!JsonUtil.isNullOrEmpty(recordToFile)) {
      engine.config("RecordToFile=\"" + recordToFile + "\"");
    }
    // UseInternalSecurityAPI wins over UseManagedSecurityAPI when both are set.
    if (JsonUtil.toBoolean(props.get("UseInternalSecurityAPI"), false)) {
      engine.config("UseInternalSecurityAPI=true");
    } else if (JsonUtil.toBoolean(props.get("UseManagedSecurityAPI"), false)) {
      engine.config("UseManagedSecurityAPI=true");
    }
    if (JsonUtil.toBoolean(props.get("UsePlatformHTTP"), false)) {
      engine.config("UsePlatformHTTPClient=true");
      engine.config("KeepAlive=True");
    }
    if (!JsonUtil.isNullOrEmpty(props.get("SSLEnabledProtocols"))) {
      engine.config("SSLEnabledProtocols=" + props.get("SSLEnabledProtocols"));
    }
    if (JsonUtil.toBoolean(props.get("PreAuthenticate"), false)) {
      engine.config("PreAuthenticate=true");
    }
    if (!JsonUtil.isNullOrEmpty(props.get("PostDataAfterNegotiate"))) {
      engine.config("PostDataAfterNegotiate=" + JsonUtil.toBoolean(props.get("PostDataAfterNegotiate"), true));
    }

    // The values queued by addInternalConfig are applied after the property-based config, so they
    // override it.
    if (extraConfig != null) {
      for (int i = 0; i < extraConfig.size(); i++) {
        engine.config(extraConfig.get(i));
      }
    }

    if (!JsonUtil.isNullOrEmpty(props.get("automaticallyRelease"))) {
      automaticallyRelease = JsonUtil.toBoolean(props.get("automaticallyRelease"), true);
    }
  }

  /**
   Apply the error rules.
   @param props ConnectionProperties to read from.
   */
  private void applyErrorRules(ConnectionProperties props) throws JsonException {
    if (props != null) {
      if (!JsonUtil.isNullOrEmpty(props.get("retrystatuscodes"))) {
        // Each listed code must parse as an integer. An entry that does not parse fails the whole
        // configuration call.
        String[] codes = JsonUtil.split(props.get("retrystatuscodes"), true, ",");
        retryStatusCodes = new int[codes.length];
        for (int i = 0; i < codes.length; i++) {
          retryStatusCodes[i] = Integer.parseInt(codes[i]);
        }
      }
      if (props.count("errormessagepath") > 0) {
        errorMessagePaths = new Vector<>();
        for (int i = 0; i < props.count("errormessagepath"); i++) {
          errorMessagePaths.add(props.getAt("errormessagepath", i));
        }
      }
      if (props.count("errorcodepath") > 0) {
        errorCodePaths = new Vector<>();
        for (int i = 0; i < props.count("errorcodepath"); i++) {
          errorCodePaths.add(props.getAt("errorcodepath", i));
        }
      }
      // Retry rules are only built when errorretrypath and errorretryvalue occur the same number
      // of times. Rule i pairs the i-th of each. retrymatch selects CONTAINS, and any other value
      // means EQUALS.
      if (props.count("errorretrypath") > 0 && 
          props.count("errorretryvalue") > 0 && 
          props.count("errorretrypath") == props.count("errorretryvalue")) {
        String retryMatchOperation = "EQUALS";
        if (!JsonUtil.isNullOrEmpty(props.get("retrymatch"))) {
          if (JsonUtil.equalsIgnoreCase(props.get("retrymatch"), "CONTAINS")) {
            retryMatchOperation = "CONTAINS";
          }
        }
        errorRetryRules = new Vector<>();
        for (int i = 0; i < props.count("errorretrypath"); i++) {
          JsonException2 retryRule = new JsonException2("");
          retryRule.setFieldValue(props.getAt("errorretrypath", i));
          retryRule.setFieldName(props.getAt("errorretryvalue", i));
          if (props.count("errormaxreqretries") > i) {
            retryRule.setLine(JsonUtil.toInt(props.getAt("errormaxreqretries", i), -1));
          }
          if (props.count("errorretrywaittime") > i) {
            retryRule.setColumn(JsonUtil.toInt(props.getAt("errorretrywaittime", i), -1));
          }
          retryRule.setOperator(retryMatchOperation);
          errorRetryRules.add(retryRule);
        }
      }
      if (!JsonUtil.isNullOrEmpty(props.get("errormessageencoding"))) {
        errorMessageEncoding = props.get("errormessageencoding");
      }
    }
  }

  /**
   Discover and apply custom headers.
   @param props ConnectionProperties to read from.
   */
  private void applyHeaders(ConnectionProperties props) throws JsonException {
    if (props.count("header:name") > 0) {
      int headerCount = props.count("header:name");
      // Headers are paired by index, so the two lists must have the same count. A duplicate name
      // keeps the last value.
      if (headerCount != props.count("header:value")) {
        throw new ConnectorException("Mismatch between header:name and header:value parameters");
      }
      for (int i = 0; i < headerCount; i++) {
        String headerName = props.getAt("header:name", i);
        String headerValue = props.getAt("header:value", i);
        this.requestHeaders.put(headerName, headerValue);
      }
    }
  }

  /**
   Apply proxy properties.
   @param props ConnectionProperties to read from.
   @throws JsonException
   */
  private void applyProxy(ConnectionProperties props) throws JsonException {
    int proxy_port = -1;
    String proxy_user = null;
    String proxy_password_ = null;
    String proxy_authtoken = null;
    String proxy_authscheme = null;
    String proxy_sslprotocol = "auto";
    String proxy_exceptions = null;
    String proxy_server = props.get("proxy_server");
    String autoDetect = props.get("proxy_auto");
    // proxy_auto set to true, in any case, turns off the explicit proxy settings entirely.
    if (JsonUtil.isNullOrEmpty(autoDetect)) {
      autoDetect = "false";
    } else {
      autoDetect = autoDetect.toLowerCase();
    }
    if (!JsonUtil.isNullOrEmpty(proxy_server) && !autoDetect.equals("true")) {
      // proxy_port falls back to 0 when it is missing or not numeric.
      proxy_port = JsonUtil.toInt(props.get("proxy_port"), 0);
      proxy_user = props.get("proxy_user");
      proxy_password_ = props.get("proxy_password");
      proxy_authtoken = props.get("proxy_authtoken");
      proxy_authscheme = props.get("proxy_authscheme");
      proxy_exceptions = props.get("proxy_exceptions");
      String sslType = props.get("proxy_ssltype");
      if (sslType != null) {
        proxy_sslprotocol = sslType;
      }
    }
    if (!JsonUtil.isNullOrEmpty(proxy_server) && !autoDetect.equals("true")) {
      engine.setProxy(proxy_server, proxy_port);
      if (!JsonUtil.isNullOrEmpty(proxy_authscheme)) {
        if (proxy_authscheme.equalsIgnoreCase("basic")) {
          engine.setProxyAuthScheme(0);
        } else if (proxy_authscheme.equalsIgnoreCase("digest")) {
          engine.setProxyAuthScheme(1);
        } else if (proxy_authscheme.equalsIgnoreCase("proprietary")) {
          engine.setProxyAuthScheme(2);
        } else if (proxy_authscheme.equalsIgnoreCase("none")) {
          engine.setProxyAuthScheme(3);
        } else if (proxy_authscheme.equalsIgnoreCase("ntlm")) {
          engine.setProxyAuthScheme(4);
        } else if (proxy_authscheme.equalsIgnoreCase("negotiate")) {
          engine.setProxyAuthScheme(5);
        }
      }
      if (!JsonUtil.isNullOrEmpty(proxy_user)) {
        engine.setProxyUser(proxy_user);
      }
      if (!JsonUtil.isNullOrEmpty(proxy_password_)) {
        engine.setProxyPassword(proxy_password_);
      }
      if (!JsonUtil.isNullOrEmpty(proxy_authtoken)) {
        engine.config("ProxyAuthorization=" + proxy_authtoken);
      }
      if (proxy_sslprotocol.equalsIgnoreCase("auto")) {
        engine.setProxySsl(0);
      } else if (proxy_sslprotocol.equalsIgnoreCase("always")) {
        engine.setProxySsl(1);
      } else if (proxy_sslprotocol.equalsIgnoreCase("never")) {
        engine.setProxySsl(2);
      } else if (proxy_sslprotocol.equalsIgnoreCase("tunnel")) {
        engine.setProxySsl(3);
      }

      if (!JsonUtil.isNullOrEmpty(proxy_exceptions)) {
        engine.config("ProxyExceptionsList=" + proxy_exceptions);
      }
    }
  }

  /**
   Apply properties necessary to configure an HTTP firewall.
   @param props ConnectionProperties to read from.
   @throws JsonException
   */
  private void applyFirewall(ConnectionProperties props) throws JsonException {
    String firewall_user = null;
    String firewall_password = null;
    String firewall_type = null;
    String firewall_server = props.get("firewall_server");
    if (!JsonUtil.isNullOrEmpty(firewall_server)) {
      int firewall_port = JsonUtil.toInt(props.get("firewall_port"), 0);
      firewall_user = props.get("firewall_user");
      firewall_password = props.get("firewall_password");
      // firewall_type defaults to "", which matches none of the types below and leaves the
      // engine's type as it was after resetFirewall().
      firewall_type = JsonUtil.valueOrDefault(props.get("firewall_type"), "");
      engine.resetFirewall();
      engine.setFirewallHost(firewall_server);
      engine.setFirewallPort(firewall_port);
      if (!JsonUtil.isNullOrEmpty(firewall_user)) {
        engine.setFirewallUser(firewall_user);
        engine.setFirewallPassword(firewall_password);
      }
      if (firewall_type.equalsIgnoreCase("none")) {
        engine.setFirewallType(0);
      } else if (firewall_type.equalsIgnoreCase("tunnel")) {
        engine.setFirewallType(1);
      } else if (firewall_type.equalsIgnoreCase("socks4")) {
        engine.setFirewallType(2);
      } else if (firewall_type.equalsIgnoreCase("socks5")) {
        engine.setFirewallType(3);
      }
    }
  }

  /**
   Apply generic options from properties.
   @param props ConnectionProperties to read from.
   @throws JsonException
   */
  private void applyOptions(ConnectionProperties props) throws JsonException {
    if (!JsonUtil.isNullOrEmpty(props.get("localfile"))) {
      localFile = props.get("localfile");
    }
    if (!JsonUtil.isNullOrEmpty(props.get("attachfile"))) {
      try {
        closeAttachStream();
        attachStream = new java.io.FileInputStream(props.get("attachfile"));
      } catch (Exception e) {
        throw new ConnectorException("Unable to open the file.");
      }
    }
    if (!JsonUtil.isNullOrEmpty(props.get("charset"))) {
      charset = props.get("charset");
    }
    if (!JsonUtil.isNullOrEmpty(props.get("followredirects"))) {
      // followRedirects stays at -1 when the property is absent, and executeRequest then keeps the
      // engine default of 1 from applyDefaults.
      if (JsonUtil.toBoolean(props.get("followredirects"), false)) {
        this.followRedirects = 1;
      } else {
        this.followRedirects = 0;
      }
    }
    if (!JsonUtil.isNullOrEmpty(props.get("authentication"))) {
      authentication = props.get("authentication");
    } else {
      authentication = "";
    }
    if (!JsonUtil.isNullOrEmpty(props.get("protocolversion"))) {
      // "1" is accepted as "1.0". Any other unknown value fails configuration rather than falling
      // back.
      if (props.get("protocolversion").equals("1.0") || props.get("protocolversion").equals("1")) {
        protocolVersion = "1.0";
      } else if (props.get("protocolversion").equals("1.1")) {
        protocolVersion = "1.1";
      } else if (props.get("protocolversion").equals("2.0")) {
        protocolVersion = "2.0";
      } else {
        throw new ConnectorException("Unknown HTTP Protocol version: " + props.get("protocolversion"));
      }
    } else {
      protocolVersion = "1.1";
    }
    if (!JsonUtil.isNullOrEmpty(props.get("referer"))) {
      referer = props.get("referer");
    }
    if (!JsonUtil.isNullOrEmpty(props.get("contentencoding"))) {
      postFormat = props.get("contentencoding");
    } else {
      postFormat = "URL";
    }
    if (!JsonUtil.isNullOrEmpty(props.get("ifmodifiedsince"))) {
      ifModifiedSince = props.get("ifmodifiedsince");
    }
    if (!JsonUtil.isNullOrEmpty(props.get("accept"))) {
      accept = props.get("accept");
    }
    if (!JsonUtil.isNullOrEmpty(props.get("contenttype"))) {
      contentType = props.get("contenttype");
    }
    if (!JsonUtil.isNullOrEmpty(props.get("resetHeaderOnException"))) {
      resetHeaderOnException = JsonUtil.toBoolean(props.get("resetHeaderOnException"), false);
    }
    if (!JsonUtil.isNullOrEmpty(props.get("hidingrequest"))) {
      hideRequest = JsonUtil.toBoolean(props.get("hidingrequest"), false);
    }
    if (!JsonUtil.isNullOrEmpty(props.get("hidingreponse"))) {
      hideResponse = JsonUtil.toBoolean(props.get("hidingreponse"), false);
    }
    if (!JsonUtil.isNullOrEmpty(props.get("retryoncommonerror"))) {
      retryOnCommonError = JsonUtil.toBoolean(props.get("retryoncommonerror"), true);
    }
    if (!JsonUtil.isNullOrEmpty(props.get("platformerrors"))) {
      platformErrors = JsonUtil.split(props.get("platformerrors"), ";");
    }
    if (!JsonUtil.isNullOrEmpty(props.get("encodingpostdata"))) {
      encodePostData = JsonUtil.toBoolean(props.get("encodingpostdata"), false);
    }
    // A value that does not parse sets the limit to 0 rather than keeping the default of 102400.
    if (!JsonUtil.isNullOrEmpty(props.get("TransferDataLimit"))) {
      transferDataLimit = JsonUtil.toInt(props.get("TransferDataLimit"), 0);
    }
    String charset = props.get("charset");
    if (!JsonUtil.isNullOrEmpty(charset)) {
      this.charset = charset;
    }
    // Init sensitive params, needed for testing.
    if (sensitiveParams == null) {
      sensitiveParams = new ArrayList<>();
    }
    testFile = props.get("__httptestfile");
    if (!JsonUtil.isNullOrEmpty(testFile)) {
      if (!testFile.equals(testFilePath)) {
        resetTestCounter();
      }
      testFilePath = testFile;
    }
    isByteTestData = JsonUtil.toBoolean(props.get("__httpTestFileIsByteData"), isByteTestData);
    generateTestFile = props.get("__genhttptestfile");
    generateTestFileParams = props.get("__genhttptestfileparams");
  }

  /**
   Apply properties necessary to configure SSL.
   @param props ConnectionProperties to read from.
   @throws JsonException
   */
  private void applySsl(ConnectionProperties props) throws JsonException {
    String cert = props.get("sslcert");
    sslCert = cert;
    if (!JsonUtil.isNullOrEmpty(props.get("localhost"))) {
      engine.setLocalHost(props.get("localhost"));
    }
    if (!JsonUtil.isNullOrEmpty(props.get("SSLClientCert"))) {
      String clientCertType = props.get("SSLClientCertType");
      String clientCertStore = props.get("SSLClientCert");
      String clientCertPwd = "";
      String clientCertSubject = "*";
      if (!JsonUtil.isNullOrEmpty(props.get("SSLClientCertPassword"))) {
        clientCertPwd = props.get("SSLClientCertPassword");
      }
      if (!JsonUtil.isNullOrEmpty(props.get("SSLClientCertSubject"))) {
        clientCertSubject = props.get("SSLClientCertSubject");
      }
      int clientCert = CertificateUtils.certStoreType(clientCertType);
      // certStoreType returns -1 for an unrecognised SSLClientCertType, and that is rejected
      // before the engine sees it.
      if (clientCert == -1) {
        throw new ConnectorException("The OAuthJWTCertType value '" + props.get("SSLClientCertType") + "' is invalid.");
      }
      engine.setSslCert(clientCert, clientCertStore, clientCertPwd, clientCertSubject);
    }
  }

  /**
   Prepare a reusable session for the HTTP request.
   @param props ConnectionProperties to read from.
   @throws Exception
   */
  private NativeSession createSession(ConnectionProperties props) throws Exception {
    String user = props.get("user");
    String certstore = null;
    String subject = null;
    if (!JsonUtil.isNullOrEmpty(props.get("SSLClientCert"))) {
      certstore = props.get("SSLClientCert");
      subject = "*";
      if (!JsonUtil.isNullOrEmpty(props.get("SSLClientCertSubject"))) {
        subject = props.get("SSLClientCertSubject");
      }
    }
    String sessId = HttpSessionPool.sessionKey(url, user, certstore, subject);
    return HttpSessionPool.getInstance().acquire(sessId, keepAlive);
  }

  /**
   Apply default values to configuration properties.
   @param props ConnectionProperties to read from.
   @throws JsonException
   */
  private void applyDefaults(ConnectionProperties props) throws JsonException {
    // The limit is 0 during configuration. The configured transferDataLimit is set just before
    // each request.
    engine.setTransferDataLimit(0L);
    engine.config("SynchronizeEvents=false");
    engine.config("OutBufferSize=0x10100");
    engine.config("InBufferSize=0x10100");
    engine.config("SSLIncludeCertChain=True");
    if (JsonUtil.isNullOrEmpty(props.get("useragent"))) {
      engine.config("UserAgent=" + DEFAULT_USER_AGENT);
    } else {
      engine.config("UserAgent=" + props.get("useragent"));
    }
    engine.config("HTTPVersion=1.1");
    engine.setDefaultsEnabled(true);
    engine.setFollowRedirects(1);
    engine.setTimeout(60);
    engine.config("AllowNTLMFallback=True");
  }

  /**
   Initialize the request.
   @throws JsonException
   */
  private void initialize(ConnectionProperties props) throws JsonException {
    try {
      if (JsonUtil.isNullOrEmpty(url)) {
        String u = readUrl(props);
        if (u != null && u.length() > 0) {
          url = u;
        }
      }

      // The session must exist before the engine because the engine is created from it. Sessions
      // are keyed on url, user and client certificate, so the url has to be resolved above first.
      session = createSession(props);
      engine = session.createEngine(listener);
      
      // Defaults are applied first so that the header, SSL, auth, logging and option steps below
      // can override them.
      applyDefaults(props);
      applyHeaders(props);
      applyErrorRules(props);
      applySsl(props);
      applyAuth(props);
      applyLogging(props);
      applyOptions(props);
      
      // The loop runs to the larger of the two counts, so a name without a value, or a value
      // without a name, still produces an entry from whatever getAt returns for the missing index.
      int cookieCount = props.count("cookiename");
      if (cookieCount < props.count("cookievalue")) {
        cookieCount = props.count("cookievalue");
      }
      for (int i = 0; i < cookieCount; i++) {
        cookies.put(props.getAt("cookiename", i), props.getAt("cookievalue", i));
      }
      // This runs after applyDefaults, replacing its fixed 60-second timeout with the "timeout"
      // property (default 60).
      engine.setTimeout(JsonUtil.toInt(props.get("timeout"), 60));
      if (timeoutMillis > 0) {
        engine.setTimeout((int) Math.max(1, timeoutMillis / 1000));
      }

      applyProxy(props);
      applyFirewall(props);
      applyInternalConfig(props);
    } catch (Exception e) {
      throw new ConnectorException(JsonUtil.getMessage(e));
    }
  }

  /**
   Configure the HTTP request if necessary.
   @throws JsonException
   */
  private void ensureConfigured() throws JsonException {
    // The engine is built lazily on first use. Charset and the hide flags are saved first because
    // initialize() reapplies the stored properties (applyOptions, applyLogging), which would
    // overwrite values already set on this instance. A saved charset that is empty does not
    // replace the one loaded from the properties.
    if (engine == null) {
      // Initialize from the stored settings, keeping the charset and hide flags already set.
      String saveCharSet = charset;
      boolean saveHideReq = hideRequest;
      boolean saveHideResp = hideResponse;
      initialize(settings);
      if (!JsonUtil.isNullOrEmpty(saveCharSet)) {
        charset = saveCharSet;
      }
      hideRequest = saveHideReq;
      hideResponse = saveHideResp;
    }
  }

  /**
   Execute an HTTP request of the specified type.
   
   @param method The method to execute
   @throws JsonException Thrown if the action is unsuccessful.
   */
  private void execute(String method) throws JsonException {
    // Whatever the outcome, the event listener is cleared after the request. When
    // automaticallyRelease is set, the session also goes back to ConnectionManager and the engine
    // is dropped, so the next call builds a fresh engine through ensureConfigured().
    try {
      executeRequest(method);
    } finally {
      eventListener = null;
      if (session != null && automaticallyRelease) {
        getResponseBytes();
        HttpSessionPool.getInstance().release(session);
        session = null;
        engine = null;
      }
    }
  }

  /**
   Execute an HTTP request of the specified type.
   
   @param method The method to execute
   @throws JsonException Thrown if the action is unsuccessful.
   */
  private void executeRequest(String method) throws JsonException {
    // When a test file is configured, no network request is made. The request is checked against
    // the file and the response is taken from it instead.
    if (!JsonUtil.isNullOrEmpty(settings.get("__httptestfile"))) {
      testFile = settings.get("__httptestfile");
      validateAgainstTestFile(method);
      return;
    }
    // Response state is cleared before each live request so that parseResponseHeaders() reparses,
    // since it only fills an empty map.
    responseText = null;
    responseBytes = null;
    responseHeaders = new Hashtable();
    responseHeaderMap = new Hashtable();
    ensureConfigured();
    engine.setUrl(url);
    if (!JsonUtil.isNullOrEmpty(ifModifiedSince)) {
      engine.setIfModifiedSince(ifModifiedSince);
    }
    if (attachStream != null) {
      engine.setAttachedStream(attachStream);
    }
    // setup the last of the request parameters
    if (followRedirects != -1) {
      engine.setFollowRedirects(followRedirects);
    }
    if (!JsonUtil.isNullOrEmpty(authentication)) {
      engine.setAuthorization(authentication);
    }
    if (!JsonUtil.isNullOrEmpty(protocolVersion)) {
      engine.setHttpVersion(protocolVersion);
    }
    if (!JsonUtil.isNullOrEmpty(referer)) {
      engine.setReferer(referer);
    }
    if (!JsonUtil.isNullOrEmpty(accept)) {
      engine.setAccept(accept);
    }
    if (!JsonUtil.isNullOrEmpty(contentType)) {
      engine.setContentType(contentType);
    }
    // Clear only if there are args.
    Enumeration c = cookies.keys();
    if (cookies.size() > 0) {
      engine.clearCookies();
    }
    while (c.hasMoreElements()) {
      String name = (String) c.nextElement();
      engine.addCookie(name, cookies.get(name));
    }
    // A "querystring" content encoding turns a post into a GET, with the form fields URL-encoded
    // onto the url, for example "a=1&b=x%20y".
    if (method.equalsIgnoreCase("post")) {
      String contentEncoding = postFormat;
      if (!JsonUtil.isNullOrEmpty(contentEncoding)) {
        if (contentEncoding.equalsIgnoreCase("querystring")) {
          method = "get";
          String q = buildQueryString(formParams);
          engine.setUrl(url + "?" + q);
        }
      }
    }
    if (requestHeaders != null && requestHeaders.size() > 0) {
      StringBuffer headerString;
      headerString = new StringBuffer();
      for (Enumeration e = requestHeaders.keys(); e.hasMoreElements();) {
        String name = (String) e.nextElement();
        String value = (String) requestHeaders.get(name);
        headerString.append(name);
        headerString.append(": ");
        if (JsonUtil.isNullOrEmpty(value)) {
          headerString.append("\"\"");
        } else {
          headerString.append(value);
        }
        headerString.append("\r\n");
      }
      // Each header is written as "name: value\r\n", and the last CRLF is cut off. An empty value
      // is sent as a literal "" so the header line is not left without a value.
      engine.setOtherHeaders(headerString.toString().substring(0, headerString.length() - 2));
    } else {
      engine.setOtherHeaders("");
    }
    // postBytes takes precedence over postData. postData is only converted with the current
    // charset when no bytes were supplied.
    byte[] content = postBytes;
    if (content == null) {
      content = JsonUtil.getBytes(postData, charset);
    }
    if (method.equalsIgnoreCase("patch")) {
      engine.setHttpMethod("PATCH");
      engine.setPostData(content);
    } else if (method.equalsIgnoreCase("put")) {
      engine.setHttpMethod("PUT");
      engine.setPostData(content);
    } else if (method.equalsIgnoreCase("post")) {
      String contentEncoding = postFormat;
      if (contentEncoding.equalsIgnoreCase("querystring")) {
        String q = buildQueryString(formParams);
        engine.setUrl(url + "?" + q);
        engine.setHttpMethod("GET");
      } else if (contentEncoding.equalsIgnoreCase("multipartformdata")) {
        if (JsonUtil.isNullOrEmpty(boundary)) {
          generateBoundary();
        }
        engine.setHttpMethod("POST");
        engine.setContentType("multipart/form-data; boundary=\"" + boundary + "\"");
        // The multipart body starts with "--boundary". Each field then adds "\r\n", its part
        // headers, a blank line, the value, "\r\n--boundary". A final "--" turns the last
        // delimiter into the closing "--boundary--".
        byte[] fullBody = copyOf(new byte[0], closingBoundary.length);
        copyInto(closingBoundary, fullBody, 0);
        if (formParams != null && formParams.size() > 0) {
          String s = buildMultipartFields(formParams);
          byte[] b = JsonUtil.getBytes(s, charset);
          int pos = fullBody.length;
          fullBody = copyOf(fullBody, fullBody.length + b.length);
          copyInto(b, fullBody, pos);
        }
        byte[] b = { '-', '-' };
        int pos = fullBody.length;
        fullBody = copyOf(fullBody, fullBody.length + b.length);
        copyInto(b, fullBody, pos);
        engine.setPostData(fullBody);
      } else {
        engine.setHttpMethod("POST");
        // With no explicit body, the form fields become an x-www-form-urlencoded body. The content
        // type is only defaulted when none was set.
        if (content == null || content.length == 0) {
          String q = buildQueryString(formParams);
          content = JsonUtil.getBytes(q, charset);
        }
        if (JsonUtil.isNullOrEmpty(engine.getContentType())) {
          engine.setContentType("application/x-www-form-urlencoded");
        }
        engine.setPostData(content);
      }
    } else if (method.equalsIgnoreCase("get")) {
      engine.setLocalFile(localFile);
      engine.setHttpMethod("GET");
      engine.setPostData(content);
    } else if (method.equalsIgnoreCase("delete")) {
      engine.setHttpMethod("DELETE");
      engine.setPostData(content);
    } else if (method.equalsIgnoreCase("upload")) {
      // The upload body is the same as the multipartformdata post, plus the file parts collected
      // by addFilePart, which each already end in "\r\n--boundary".
      if (JsonUtil.isNullOrEmpty(boundary)) {
        generateBoundary();
      }
      engine.setHttpMethod("POST");
      engine.setContentType("multipart/form-data; boundary=\"" + boundary + "\"");
      byte[] fullBody = copyOf(new byte[0], closingBoundary.length);
      copyInto(closingBoundary, fullBody, 0);
      if (formParams != null && formParams.size() > 0) {
        String s = buildMultipartFields(formParams);
        byte[] b = JsonUtil.getBytes(s, charset);
        int pos = fullBody.length;
        fullBody = copyOf(fullBody, fullBody.length + b.length);
        copyInto(b, fullBody, pos);
      }
      if (multipartBody != null && multipartBody.length > 0) {
        int pos = fullBody.length;
        fullBody = copyOf(fullBody, fullBody.length + multipartBody.length);
        copyInto(multipartBody, fullBody, pos);
      }
      byte[] b = { '-', '-' };
      int pos = fullBody.length;
      fullBody = copyOf(fullBody, fullBody.length + b.length);
      copyInto(b, fullBody, pos);
      engine.setPostData(fullBody);
    }
    engine.setTransferDataLimit(transferDataLimit);
    boolean releaseOnFail = false;
    // Only the url written to the log file is redacted. The request itself uses the unredacted
    // engine url.
    String ret = engine.getUrl();
    try {
      if (!JsonUtil.isNullOrEmpty(logFile)) {
        ret = redact(engine.getUrl());
        if (!JsonUtil.isNullOrEmpty(connectionId)) {
          LoggerFactory.getLogger(logFile).logFormat(2, "[Connection: {0}]\t[Request] {1} {2}", 
              new String[] { this.connectionId, method.toUpperCase(), ret });
        } else {
          LoggerFactory.getLogger(logFile).logFormat(2, "[Request] {0} {1}", 
              new String[] { method.toUpperCase(), ret });
        }
      }
      // Methods other than get, head and put are sent through post(), which uses the HTTP method
      // set on the engine above (PATCH, DELETE, POST).
      if (method.equalsIgnoreCase("get")) {
        engine.get(engine.getUrl());
      } else if (method.equalsIgnoreCase("head")) {
        engine.head(engine.getUrl());
      } else if (method.equalsIgnoreCase("put")) {
        engine.put(engine.getUrl());
      } else {
        engine.post(engine.getUrl());
      }
      // Headers are parsed straight after a successful transfer so they are cached before the
      // engine can be released in execute().
      parseResponseHeaders();
    } catch (Exception ex) {
      String err = JsonUtil.getMessage(ex);
      releaseOnFail = true;
      handleError(err, true, ex);
    } finally {
      // The response line is logged in finally so failed requests are logged too, reading the
      // status the engine holds at that point.
      if (!JsonUtil.isNullOrEmpty(logFile)) {
        if (!JsonUtil.isNullOrEmpty(connectionId)) {
          LoggerFactory.getLogger(logFile).logFormat(2, "[Connection: {0}]\t[Response] {1}, {2} Bytes Transferred", 
              new String[] { connectionId, engine.getStatusLine(), engine.config("BytesTransferred") });
        } else {
          LoggerFactory.getLogger(logFile).logFormat(2, "[Response] {0}, {1} Bytes Transferred", 
              new String[] { engine.getStatusLine(), engine.config("BytesTransferred") });
        }
      }
      if (!JsonUtil.isNullOrEmpty(generateTestFile)) {
        writeTestFile(engine, method);
      }
      // Headers are reset only after a failed transfer, and only when resetHeaderOnException was
      // set from the properties.
      if (releaseOnFail) {
        if (resetHeaderOnException) {
          engine.resetHeaders();
        }
      }
    }
  }

  /**
   Handle errors from the request.
  
   @param message      The contents of the error message.
   @param doreadbody   Whether to read the response body as the response text.
   @param ex           The exception raised by the request, if any.
   @throws JsonException
   */
  private void handleError(String message, boolean doreadbody, Exception ex) throws JsonException {
    // The status codes and connection failures below are raised as JsonException2 carrying the
    // status code, before the response body is read. Only the rest fall through to the detailed
    // ConnectorException.
    if (retryOnCommonError) {
      if (statusCode == 429) {
        throw new JsonException2("429", message);
      }
      if (statusCode == 502) {
        throw new JsonException2("502", "Bad Gateway");
      }
      if (statusCode == 503) {
        throw new JsonException2("503", "Service Unavailable");
      }
      if (statusCode == 504) {
        throw new JsonException2("504", "Gateway Timeout");
      }
      if (statusCode == 524) {
        throw new JsonException2("524", "A Timeout Occurred");
      }
      // Broken connection
      if (message.equals("Action impossible while not connected.") && 
          statusDescription.equals("Could not establish connection.") && 
          statusCode == 32000) { throw new JsonException2(statusCode + "", statusDescription); }
      // Connection timeout
      if (message.startsWith("System error: Connection timed out")) {
        throw new JsonException2(statusCode + "", statusDescription);
      }
      // Connection reset
      if (message.startsWith("System error: Connection reset")) {
        throw new JsonException2(statusCode + "", statusDescription);
      }
      // These DecompressException codes are also treated as retryable: 10035, 10052, 10054 and
      // 10060.
      if (ex != null && ex instanceof DecompressException) {
        if (((DecompressException) ex).getCode() == 10035 || 
            ((DecompressException) ex).getCode() == 10052 || 
            ((DecompressException) ex).getCode() == 10054 || 
            ((DecompressException) ex).getCode() == 10060) { throw new JsonException2(statusCode + "", statusDescription); }
      }
      // Configured retry status codes
      for (int platformErrorSize = 0; platformErrorSize < retryStatusCodes.length; platformErrorSize++) {
        if (retryStatusCodes[platformErrorSize] == statusCode) {
          throw new JsonException2(statusCode + "", statusDescription);
        }
      }
    }
    // Platform error substrings are checked even when retryOnCommonError is false. Any configured
    // fragment found in the message raises JsonException2.
    for (int platformErrorSize = 0; platformErrorSize < platformErrors.length; platformErrorSize++) {
      if (message.contains(platformErrors[platformErrorSize])) {
        throw new JsonException2(statusCode + "", message);
      }
    }
    // doreadbody is false when called from the test-file path, where responseText has already been
    // filled from the file.
    if (doreadbody) {
      responseText = JsonUtil.decode(engine.getTransferredData(), charset);
    }
    // The error text is built from the response body. An explicit errorMessageEncoding takes
    // precedence over the response Content-Type when reading that body.
    String informedMessage = ErrorMessageBuilder.build(responseText, 
        !JsonUtil.isNullOrEmpty(errorMessageEncoding) ? errorMessageEncoding : getContentTypeHeader(), 
        "500", 
        message, 
        errorMessagePaths, 
        errorCodePaths, 
        errorRetryRules);
    throw new ConnectorException(informedMessage);
  }

  /**
   Parse the returned [key]: value pairs from the headers.
  
   */
  private void parseResponseHeaders()  {
    // Parsing happens only while the map is empty, so repeated getters reuse the first result.
    // onRedirect clears the map so the final response is the one cached.
    if (responseHeaderMap.size() == 0 && engine != null && !JsonUtil.isNullOrEmpty(engine.getTransferredHeaders())) {
      // cache the response headers
      String[] aResponseHeaders = JsonUtil.split(engine.getTransferredHeaders(), "\r\n");
      for (int i = 0; i < aResponseHeaders.length; i++) {
        String aResponseHeader = aResponseHeaders[i];
        // The name ends at the first ": ", so a value that itself contains ": " stays whole. Lines
        // without ": ", such as the status line, are skipped.
        if (aResponseHeader.indexOf(": ") > -1) {
          String value = aResponseHeader.substring(aResponseHeader.indexOf(": ") + 2);
          String header = aResponseHeader.substring(0, aResponseHeader.indexOf(": "));
          // Set-Cookie is left out here because onSetCookie collects cookies into responseHeaders.
          if (!header.equalsIgnoreCase("Set-Cookie")) {
            // Processed elsewhere, cache as lowercase.
            responseHeaderMap.put(header.toLowerCase(), value);
          }
        }
      }
    }
  }

  /**
   Remove detected sensitive params.
   @param message The raw log message
  
   @return The redacted string.
   */
  private String redact(String message)  {
    return redactSensitive(message, false);
  }

  /**
   Redact the message.
   @param message The raw log message
   @param attempt Redaction flag passed through to the redaction helper.
   */
  private String redactSensitive(String message, boolean attempt)  {
    ArrayList params = new ArrayList();
    params.addAll(sensitiveParams);
    return JsonUtil.redact(params, message, engine.getContentType(), attempt);
  }

  /**
   Generate a multi-part boundary and its delimiter bytes.
   
   @throws ConnectorException
   */
  private void generateBoundary() throws ConnectorException {
    // The timestamp in milliseconds makes the boundary differ between instances. closingBoundary
    // is "--" plus the boundary, encoded in the current charset.
    boundary = "####RSSBus.IHttpService." + new Date().getTime() + ".RSSBus.IHttpService####";
    closingBoundary = JsonUtil.getBytes("--" + boundary, charset);
  }

  private void writeTestFile(HttpEngine response, String method) throws JsonException {
    boolean exists = false;
    String prevContents = "";
    if (new File(generateTestFile).exists()) {
      exists = true;
      try { prevContents = JsonUtil.readFile(generateTestFile); } catch (java.io.IOException e) { throw new ConnectorException(e); }
    }
    String lineSeparator = "\r\n";
    // An existing file is split on its own line ending. If it has neither CRLF nor LF, nothing is
    // written.
    if (prevContents.indexOf("\r\n") <= -1) {
      if (prevContents.indexOf("\n") > -1) {
        lineSeparator = "\n";
      } else if (exists) {
        return;
      }
    }
    // The generated file, lines start at 1.
    int workingLine = 1;
    int nextDataLine = 1;
    String[] currentFileLines = new String[0];
    if (exists) {
      currentFileLines = JsonUtil.split(prevContents, lineSeparator);
    }
    StringBuilder newFileString = new StringBuilder();
    for (int i = 0; i < currentFileLines.length; i++) {
      // This follows the NextData chain to the last metadata line, which is the one with no
      // NextData. It then gets a NextData pointing at the section appended now.
      if (workingLine == nextDataLine) {
        String[] b = JsonUtil.split(currentFileLines[i], "|");
        for (int j = 0; j < b.length; j++) {
          String tmp = b[j].trim();
          if (tmp.toLowerCase().startsWith("nextdata=")) {
            nextDataLine = Integer.parseInt(tmp.substring(9));
          }
        }
      }
      if (workingLine == nextDataLine) {
        // The new section starts after the existing lines and two blank separator lines. For
        // example, a 10-line file gives NextData=13.
        newFileString.append(currentFileLines[i] + " | NextData=" + (currentFileLines.length + 3) + lineSeparator);
      } else {
        newFileString.append(currentFileLines[i] + lineSeparator);
      }
      workingLine++;
    }
    boolean validateStatusCode = false;
    boolean validateResponseHeaders = false;
    boolean validateResponseLines = false;
    boolean validateRequest = false;
    boolean validateUrl = false;
    boolean validateMethod = false;
    boolean validateCase = false;
    boolean validateOrder = false;
    boolean encodeRequest = false;
    boolean encodeResponse = false;
    String[] params = new String[0];
    if (!JsonUtil.isNullOrEmpty(generateTestFileParams)) {
      params = JsonUtil.split(generateTestFileParams.toLowerCase(), ",");
    }
    // With no params given, the request body and response body are recorded.
    if (params.length == 0) {
      validateRequest = true;
      validateResponseLines = true;
    }
    for (int i = 0; i < params.length; i++) {
      if (params[i].equals("statuscode")) {
        validateStatusCode = true;
      } else if (params[i].equals("responseheaders")) {
        validateResponseHeaders = true;
      } else if (params[i].equals("responselines")) {
        validateResponseLines = true;
      } else if (params[i].equals("requestlines")) {
        validateRequest = true;
      } else if (params[i].equals("validateurl")) {
        validateUrl = true;
      } else if (params[i].equals("validatehttpmethod")) {
        validateMethod = true;
      } else if (params[i].equals("ignoreorder")) {
        validateOrder = true;
      } else if (params[i].equals("caseinsensitive")) {
        validateCase = true;
      } else if (params[i].equals("encoderequest")) {
        encodeRequest = true;
      } else if (params[i].equals("encoderesponse")) {
        encodeResponse = true;
      } else if (!JsonUtil.isNullOrEmpty(params[i])) {
        throw new ConnectorException("Unknown GenerateHTTPTestFileParam: " + params[i]);
      }
    }
    StringBuilder metaDataLine = new StringBuilder();
    StringBuilder metaDataFinal = new StringBuilder();
    // After the loop, workingLine is one past the last existing line. Adding 2 makes it the
    // 1-based line of the new metadata line.
    if (exists) {
      // Add space for testdata fields.
      workingLine += 2;
    }
    if (validateMethod) {
      if (metaDataLine.length() > 0) {
        metaDataLine.append(" | ");
      }
      metaDataLine.append("ValidateHTTPMethod=" + method.toUpperCase());
    }
    // Request Content
    if (validateRequest) {
      String reqContent = "";
      if (encodeRequest) {
        if (postBytes != null) {
          reqContent = JsonUtil.base64Encode(postBytes);
        } else {
          reqContent = JsonUtil.base64EncodeText(postData);
        }
      } else {
        reqContent = JsonUtil.decode(postBytes, charset);
        if (JsonUtil.isNullOrEmpty(reqContent)) {
          reqContent = postData;
        }
      }
      if (JsonUtil.valueOrDefault(reqContent, "").trim().length() > 0 && !hideRequest) {
        // Each recorded block is preceded by two separators, so it starts two lines below. For
        // example, with metadata on line 13, a 3-line request gives RequestLines=15,17.
        workingLine += 2;
        if (metaDataLine.length() > 0) {
          metaDataLine.append(" | ");
        }
        currentFileLines = JsonUtil.split(JsonUtil.valueOrDefault(reqContent, ""), false, lineSeparator);
        metaDataLine.append("RequestLines=" + workingLine + "," + (workingLine + currentFileLines.length - 1));
        metaDataFinal.append(lineSeparator + lineSeparator);
        metaDataFinal.append(JsonUtil.valueOrDefault(reqContent, ""));
        workingLine += currentFileLines.length - 1;
        String type = "TEXT";
        if (JsonUtil.valueOrDefault(reqContent, "").trim().startsWith("<")) {
          type = "XML";
        } else if (JsonUtil.valueOrDefault(reqContent, "").trim().startsWith("{") || 
            JsonUtil.valueOrDefault(reqContent, "").trim().startsWith("[")) {
          type = "JSON";
        }
        if (metaDataLine.length() > 0) {
          metaDataLine.append(" | ");
        }
        metaDataLine.append("ValidateRequest=" + type);
        if (encodeRequest) {
          metaDataLine.append(" | ");
          metaDataLine.append("EncodeRequest");
        }
      } else {
        if (metaDataLine.length() > 0) {
          metaDataLine.append(" | ");
        }
        // A request that is empty or hidden is recorded as -1,-1 so the validator skips it.
        metaDataLine.append("RequestLines=" + -1 + "," + (-1));
      }
    }
    // Status Code Validation
    if (validateStatusCode) {
      String[] t = JsonUtil.split(response.getStatusLine(), true, " ");
      if (t.length >= 2) {
        if (metaDataLine.length() > 0) {
          metaDataLine.append(" | ");
        }
        metaDataLine.append("StatusCode=" + t[1]);
      }
    }
    // Response Header Validation
    if (validateResponseHeaders && !hideResponse) {
      workingLine += 2;
      if (metaDataLine.length() > 0) {
        metaDataLine.append(" | ");
      }
      String headers = response.getTransferredHeaders().trim();
      currentFileLines = JsonUtil.split(headers, lineSeparator);
      metaDataLine.append("ResponseHeaders=" + workingLine + "," + (workingLine + currentFileLines.length - 1));
      metaDataFinal.append(lineSeparator + lineSeparator);
      metaDataFinal.append(headers);
      workingLine += currentFileLines.length - 1;
    }
    // Response Content Validation
    if (validateResponseLines && !hideResponse) {
      workingLine += 2;
      if (metaDataLine.length() > 0) {
        metaDataLine.append(" | ");
      }
      String respCon = "";
      if (encodeResponse) {
        respCon = JsonUtil.base64Encode(response.getTransferredData());
      } else {
        respCon = JsonUtil.bytesToString(response.getTransferredData());
      }
      // Line endings are normalised to CRLF first so the line count used for ResponseLines matches
      // the text that is written.
      respCon = JsonUtil.replace(respCon, "\r\n", "\n");
      respCon = JsonUtil.replace(respCon, "\n", "\r\n");
      currentFileLines = JsonUtil.split(respCon, lineSeparator);
      metaDataLine.append("ResponseLines=" + workingLine + "," + (workingLine + currentFileLines.length - 1));
      if (encodeResponse) {
        metaDataLine.append(" | ");
        metaDataLine.append("EncodeResponse");
      }
      metaDataFinal.append(lineSeparator + lineSeparator);
      metaDataFinal.append(respCon);
      workingLine += currentFileLines.length - 1;
    }
    if (validateOrder) {
      if (metaDataLine.length() > 0) {
        metaDataLine.append(" | ");
      }
      metaDataLine.append("IgnoreOrder");
    }
    if (validateCase) {
      if (metaDataLine.length() > 0) {
        metaDataLine.append(" | ");
      }
      metaDataLine.append("CaseInsensitive");
    }
    if (validateUrl) {
      if (metaDataLine.length() > 0) {
        metaDataLine.append(" | ");
      }
      // "|" separates metadata fields, so it is escaped as %7C in the url. The validator turns it
      // back.
      metaDataLine.append("ValidateURL=" + JsonUtil.replace(response.getUrl(), "|", "%7C"));
    }
    if (exists) {
      newFileString.append(lineSeparator + lineSeparator);
    }
    newFileString.append(metaDataLine.toString()).append(metaDataFinal.toString());
    JsonUtil.deleteFile(generateTestFile);
    try { JsonUtil.writeFile(newFileString.toString(), generateTestFile); } catch (java.io.IOException e) { throw new ConnectorException(e); }
  }

  private void validateAgainstTestFile(String method) throws JsonException {
    String currFileString; try { currFileString = JsonUtil.readFile(testFile); } catch (java.io.IOException e) { throw new ConnectorException(e); }
    String lineSeparator = "\r\n";
    // Byte test data always uses CRLF. A text file with no line breaks at all gets "", and then no
    // metadata is read.
    if (!isByteTestData) {
      if (currFileString.indexOf("\r\n") <= -1) {
        if (currFileString.indexOf("\n") > -1) {
          lineSeparator = "\n";
        } else {
          lineSeparator = "";
        }
      }
    }
    String requestStringType = "xml";
    int responseHeaderStart = -1;
    int responseHeaderEnd = -1;
    int requestLineStart = -1;
    int requestLineEnd = -1;
    int responseLineStart = -1;
    int responseLineEnd = -1;
    String statusCode = "";
    String validUrl = "";
    String validMethod = "";
    boolean validateCase = true;
    boolean validateOrder = false;
    boolean encodeRequest = false;
    boolean encodeResponse = false;
    String[] currentFileLines = JsonUtil.split(currFileString, false, lineSeparator);
    StringBuilder toCompare = new StringBuilder();
    StringBuilder responseContent = new StringBuilder();
    try {
      boolean validateRequest = false;
      // Read from the HTTP_Test_File.
      if (lineSeparator.length() > 0) {
        // MetaData Line.
        int workingLine = 0;
        String[] metaDataLine = new String[0];
        int nextDataLoops = 0;
        while (true) {
          if (workingLine < currentFileLines.length) {
            metaDataLine = JsonUtil.split(currentFileLines[workingLine], "|");
            for (int i = 0; i < metaDataLine.length; i++) {
              metaDataLine[i] = JsonUtil.replace(metaDataLine[i], "%7C", "|");
            }
            // The NextData chain is followed nextDataIndex times to reach the section for this
            // call. NextData values are 1-based, hence the -1.
            if (nextDataIndex > 0 && nextDataLoops != nextDataIndex) {
              if (currentFileLines[workingLine].toLowerCase().contains("nextdata=")) {
                for (int i = 0; i < metaDataLine.length; i++) {
                  String piece = metaDataLine[i].trim();
                  if (piece.toLowerCase().startsWith("nextdata=")) {
                    workingLine = Integer.parseInt(piece.substring(9)) - 1;
                    nextDataLoops++;
                    break;
                  }
                }
                continue;
              }
            }
            break;
          } else {
            throw new ConnectorException("The working line: " + workingLine + " is greater than file lines.");
          }
        }
        // Check if we are done with all the "tests".
        if (nextDataLoops != nextDataIndex || !currentFileLines[workingLine].toLowerCase().contains("nextdata=")) {
          // New test.
          resetTestCounter();
        } else {
          nextDataIndex++;
        }
        for (int i = 0; i < metaDataLine.length; i++) {
          metaDataLine[i] = metaDataLine[i].trim();
          if (metaDataLine[i].toLowerCase().startsWith("requestlines=")) {
            metaDataLine[i] = metaDataLine[i].substring(13);
            if (metaDataLine[i].indexOf(",") > 0 && metaDataLine[i].indexOf(",") < metaDataLine[i].length()) {
              requestLineStart = Integer.parseInt(metaDataLine[i].substring(0, metaDataLine[i].indexOf(",")));
              requestLineEnd = Integer.parseInt(metaDataLine[i].substring(metaDataLine[i].indexOf(",") + 1));
            }
          } else if (metaDataLine[i].toLowerCase().startsWith("responselines=")) {
            metaDataLine[i] = metaDataLine[i].substring(14);
            if (metaDataLine[i].indexOf(",") > 0 && metaDataLine[i].indexOf(",") < metaDataLine[i].length()) {
              responseLineStart = Integer.parseInt(metaDataLine[i].substring(0, metaDataLine[i].indexOf(",")));
              responseLineEnd = Integer.parseInt(metaDataLine[i].substring(metaDataLine[i].indexOf(",") + 1));
            }
          } else if (metaDataLine[i].toLowerCase().startsWith("responseheaders=")) {
            metaDataLine[i] = metaDataLine[i].substring(16);
            if (metaDataLine[i].indexOf(",") > 0 && metaDataLine[i].indexOf(",") < metaDataLine[i].length()) {
              responseHeaderStart = Integer.parseInt(metaDataLine[i].substring(0, metaDataLine[i].indexOf(",")));
              responseHeaderEnd = Integer.parseInt(metaDataLine[i].substring(metaDataLine[i].indexOf(",") + 1));
            }
          } else if (metaDataLine[i].toLowerCase().startsWith("validaterequest=")) {
            requestStringType = metaDataLine[i].substring(16);
          } else if (metaDataLine[i].toLowerCase().equals("caseinsensitive")) {
            validateCase = false;
          } else if (metaDataLine[i].toLowerCase().equals("ignoreorder")) {
            validateOrder = true;
          } else if (metaDataLine[i].toLowerCase().equals("encoderequest")) {
            encodeRequest = true;
          } else if (metaDataLine[i].toLowerCase().equals("encoderesponse")) {
            encodeResponse = true;
          } else if (metaDataLine[i].toLowerCase().startsWith("statuscode=")) {
            statusCode = metaDataLine[i].substring(11);
          } else if (metaDataLine[i].toLowerCase().startsWith("validateurl=")) {
            validUrl = metaDataLine[i].substring(12);
          } else if (metaDataLine[i].toLowerCase().startsWith("validatehttpmethod=")) {
            validMethod = metaDataLine[i].substring(19);
          }
        }
      }
      if (!JsonUtil.isNullOrEmpty(validUrl)) {
        // Split into parameters.
        Vector testParams = new Vector();
        Vector urlParams = new Vector();
        String testUrl = validUrl;
        String urlVal = url;
        // Urls are compared without their query strings. Parameters are then compared after
        // decoding, as an unordered set of the same size.
        if (validUrl.indexOf('?') > 0) {
          if (validUrl.length() > validUrl.indexOf('?')) {
            // Pull out parameters.
            String[] values = JsonUtil.split(validUrl.substring(validUrl.indexOf('?') + 1), "&");
            testParams = JsonUtil.toVector(values);
            for (int i = 0; i < testParams.size(); i++) {
              String val = (String) testParams.get(i);
              testParams.set(i, JsonUtil.urlDecode(val));
            }
            testUrl = validUrl.substring(0, validUrl.indexOf('?'));
          }
        }
        if (urlVal.indexOf('?') > 0) {
          if (urlVal.length() > urlVal.indexOf('?')) {
            // Pull out parameters.
            String[] values = JsonUtil.split(urlVal.substring(urlVal.indexOf('?') + 1), "&");
            urlParams = JsonUtil.toVector(values);
            for (int i = 0; i < urlParams.size(); i++) {
              String val = (String) urlParams.get(i);
              urlParams.set(i, JsonUtil.urlDecode(val));
            }
            urlVal = urlVal.substring(0, urlVal.indexOf('?'));
          }
        }
        // Double check to see that we are actually calling to the correct place.
        if (!JsonUtil.urlDecode(urlVal).equals(JsonUtil.urlDecode(testUrl))) {
          throw new ConnectorException("The submitted url does not match the expected url.\r\nSubmitted " + url + ".\r\nExpected " + validUrl);
        }
        if (urlParams.size() != testParams.size()) {
          throw new ConnectorException("The number of submitted parameters does not match the expected parameters.\r\nSubmitted " + url + ".\r\nExpected " + validUrl);
        }
        // Now compare values.
        StringBuilder missingParams = new StringBuilder();
        for (int i = 0; i < testParams.size(); i++) {
          if (!urlParams.contains(testParams.get(i))) {
            missingParams.append((missingParams.length() > 0 ? "&" : "") + testParams.get(i));
          }
        }
        if (missingParams.length() > 0) {
          throw new ConnectorException("The submitted parameters do not match the expected parameters.\r\nMissing parameters include " + missingParams.toString() + ".");
        }
      }
      if (!JsonUtil.isNullOrEmpty(validMethod)) {
        if (!validMethod.equalsIgnoreCase(method)) {
          throw new ConnectorException("The submitted method does not match the expected method." + " Submitted " + method + ". Expected " + validMethod + ".");
        }
      }
      // Collect the expected request.
      if (requestLineEnd > -1 || requestLineStart > -1) {
        validateRequest = true;
        // Ranges are 1-based and inclusive. The start must be at least 1, the end at least the
        // start, and the end no more than the number of lines.
        if (requestLineEnd <= requestLineStart - 1) {
          validateRequest = false;
        } else if (requestLineStart - 1 <= -1) {
          validateRequest = false;
        } else if (requestLineEnd > currentFileLines.length) {
          validateRequest = false;
        }
        if (!validateRequest) {
          throw new ConnectorException("There is a problem with the test. Please make sure the RequestLines are set properly.");
        }
        for (int i = requestLineStart - 1; i < requestLineEnd; i++) {
          toCompare.append(currentFileLines[i]);
          if (!isByteTestData) {
            toCompare.append("\r\n");
          }
        }
      }
      // Set the response headers
      if (responseHeaderEnd > -1 || responseHeaderStart > -1) {
        if (responseHeaderEnd <= responseHeaderStart - 1 || responseHeaderStart - 1 <= -1 
            || responseHeaderEnd > currentFileLines.length) {
          throw new ConnectorException("There is a problem with the test. Please make sure the ResponseHeaders are set properly.");
        }
        for (int i = responseHeaderStart - 1; i < responseHeaderEnd; i++) {
          String header = currentFileLines[i];
          try {
            String key = header.substring(0, header.indexOf(": "));
            String value = header.substring(header.indexOf(": ") + 2);
            // Cache lowercase.
            responseHeaderMap.put(key.toLowerCase(), value);
            // Make available via the engine for usage in the next check.
            if (engine != null) {
              engine.setResponseHeader(key.toLowerCase(), value);
            }
          } catch (Exception e) {
            throw new ConnectorException("There is a problem with the test. Please make sure the ResponseHeaders are specified properly.");
          }
        }
      }
      if (responseLineEnd > -1 || responseLineStart > -1) {
        boolean validateResponse = true;
        if (responseLineEnd <= responseLineStart - 1) {
          validateResponse = false;
        } else if (responseLineStart - 1 <= -1) {
          validateResponse = false;
        } else if (responseLineEnd > currentFileLines.length) {
          validateResponse = false;
        }
        if (!validateResponse) {
          throw new ConnectorException("There is a problem with the test. Please make sure the ResponseLines are set properly.");
        }
        for (int i = responseLineStart - 1; i < responseLineEnd; i++) {
          responseContent.append(currentFileLines[i]);
          if (!isByteTestData) {
            responseContent.append("\r\n");
          }
        }
      }
      String testCompare = toCompare.toString();
      // Validate the request.
      if (validateRequest) {
        // When postData is null, postBytes is converted to a string so all comparisons below work
        // on text.
        if (JsonUtil.isNullOrEmpty(postData) && postBytes == null) {
          throw new ConnectorException("Component failed to submit postdata when postdata was expected.");
        } else if (JsonUtil.isNullOrEmpty(postData) && this.postBytes != null) {
          postData = JsonUtil.bytesToString(postBytes);
        }
        // Check for a URL post.
        if (requestStringType.toLowerCase().equals("url")) {
          testCompare = JsonUtil.urlDecode(testCompare.trim());
          postData = JsonUtil.urlDecode(postData.trim());
          requestStringType = "text";
        }
        if (requestStringType.toLowerCase().equals("xml")) {
          XmlElement compXml = new XmlElement();
          XmlElement aggregatedXml = new XmlElement();
          compXml.config("ResolveXPathOnSet=false");
          aggregatedXml.config("ResolveXPathOnSet=false");
          compXml.setInput(postData);
          aggregatedXml.setInput(testCompare);
          compXml.setXPath("/[1]");
          aggregatedXml.setXPath("/[1]");
          validateXml(compXml, aggregatedXml, validateCase, validateOrder);
        } else if (requestStringType.toLowerCase().equals("json")) {
          JsonElement compXml = new JsonElement();
          JsonElement aggregatedXml = new JsonElement();
          compXml.setInput(postData);
          aggregatedXml.setInput(testCompare);
          compXml.setXPath("/");
          aggregatedXml.setXPath("/");
          validateJson(compXml, aggregatedXml, validateCase, validateOrder);
        } else if (requestStringType.toLowerCase().equals("ndjson")) {
          String[] jsonLines = JsonUtil.split(postData, true, "\n");
          String[] jsonAggregatedLines = JsonUtil.split(testCompare, true, "\n");
          if (jsonLines.length != jsonAggregatedLines.length) {
            throw new ConnectorException("Unable to validate NDJSON request.  The number of submitted lines does not match the number of lines in the file.");
          }
          for (int i = 0; i < jsonLines.length; i++) {
            JsonElement compXml = new JsonElement();
            JsonElement aggregatedXml = new JsonElement();
            compXml.setInput(jsonLines[i]);
            aggregatedXml.setInput(jsonAggregatedLines[i]);
            compXml.setXPath("/");
            aggregatedXml.setXPath("/");
            validateJson(compXml, aggregatedXml, validateCase, validateOrder);
          }
        } else if (requestStringType.toLowerCase().equals("text")) {
          String requestText = "";
          if (encodeRequest) {
            if (postBytes != null) {
              requestText = JsonUtil.base64Encode(postBytes);
            } else {
              requestText = JsonUtil.base64EncodeText(postData.trim());
            }
          } else {
            requestText = JsonUtil.decode(postBytes, charset);
            if (JsonUtil.isNullOrEmpty(requestText)) {
              requestText = postData.trim();
            }
          }
          // Simple compare.
          if (!isByteTestData) {
            testCompare = testCompare.trim();
          }
          if (!testCompare.equals(requestText)) {
            throw new ConnectorException("The submitted request text does not match the expected request text.\r\nSubmitted: " + requestText + ".\r\nExpected: " + testCompare.trim());
          }
        } else {
          throw new ConnectorException("Unable to validate a request of type " + requestStringType + ". Only XML, JSON, NDJSON, URL and TEXT are currently supported.");
        }
      }
      this.responseText = responseContent.toString();
      if (encodeResponse) {
        responseBytes = JsonUtil.base64Decode(this.responseText);
      } else {
        responseBytes = JsonUtil.toBytes(this.responseText);
      }
      // If they are listening to this event, transfer the data in chunks.
      if (eventListener != null) {
        int bytesTransferred = 0;
        // Listeners get the response in chunks of up to 1024 bytes. For example, 2500 bytes arrive
        // as 1024, 1024 and 452, followed by onEndTransfer.
        while (bytesTransferred < responseBytes.length) {
          int oldbytes = bytesTransferred;
          bytesTransferred += bytesTransferred + 1024 < responseBytes.length ? 1024 : responseBytes.length - bytesTransferred;
          byte[] buffer = new byte[bytesTransferred - oldbytes];
          for (int j = 0; j < buffer.length; j++) {
            buffer[j] = responseBytes[oldbytes + j];
          }
          eventListener.onTransfer(1, bytesTransferred - oldbytes, 10, buffer);
        }
        eventListener.onEndTransfer(1);
      }
      // Status Code.
      if (!JsonUtil.isNullOrEmpty(statusCode)) {
        // A status code that does not parse becomes 200. Any code not starting with "2" goes
        // through the same error handling as a live request.
        this.statusCode = JsonUtil.toInt(statusCode, 200);
        if (!statusCode.startsWith("2")) {
          handleError("HTTP protocol error: " + statusCode, false, null);
        }
      }
    } catch (JsonException2 e) {
      throw e;
    } catch (Exception e) {
      // Any validation failure resets the shared counter so the next test starts at the first
      // section.
      resetTestCounter();
      throw new JsonException("Validate HTTP Request", e.getMessage());
    }
  }

  /**
   Validate the xml from the test file with that from the actual transmission. 
   
   @param submitted  The submitted xml
   @param expected   The expected xml from the test file
   @param validateCase   Whether names and prefixes are compared case-sensitively.
   @param validateOrder  Whether child elements may appear in a different order.
   */
  private void validateXml(XmlElement submitted, XmlElement expected, boolean validateCase, boolean validateOrder) throws JsonException {
    // Check the top level element.
    if (!validateCase && !expected.getElementName().toLowerCase().equals(submitted.getElementName().toLowerCase()) || 
        validateCase && !expected.getElementName().equals(submitted.getElementName())) {
      throw new ConnectorException("Element names do not match. Expected " + expected.getElementName() + " but found " + submitted.getElementName());
    }
    if (!validateCase && !expected.getPrefix().toLowerCase().equals(submitted.getPrefix().toLowerCase()) || 
        validateCase && !expected.getPrefix().equals(submitted.getPrefix())) {
      throw new ConnectorException("Prefixes do not match. For element " + expected.getElementName() + " expected prefix " + expected.getPrefix() + " but found " + submitted.getPrefix());
    }
    // Count the children
    if (expected.getChildCount() != submitted.getChildCount()) {
      throw new ConnectorException("Children count does not match for element " + expected.getElementName() + ".");
    }
    // Count the attributes
    if (expected.getAttributeCount() != submitted.getAttributeCount()) {
      throw new ConnectorException("Attribute count does not match for element " + expected.getElementName() + ".");
    }
    // Now do depth-first checks of attributes match
    for (int i = 0; i < expected.getAttributeCount(); i++) {
      // Check the attribute names.
      if (validateCase && !expected.getAttributeName(i).equals(submitted.getAttributeName(i)) || 
          !validateCase && !expected.getAttributeName(i).toLowerCase().equals(submitted.getAttributeName(i).toLowerCase())) {
        throw new ConnectorException("Attributes do not match for element " + expected.getElementName() + ". Expected attribute named " + expected.getAttributeName(i) + " but instead found " + submitted.getAttributeName(i) + ".");
      }
      // Check the prefixes.
      if (validateCase && !expected.getAttributePrefix(i).equals(submitted.getAttributePrefix(i)) || 
          !validateCase && !expected.getAttributePrefix(i).toLowerCase().equals(submitted.getAttributePrefix(i).toLowerCase())) {
        throw new ConnectorException("Attribute prefixes do not match for element " + expected.getElementName() + " attribute " + expected.getAttributeName(i) + ". Expected prefix " + expected.getAttributePrefix(i) + " but instead found " + submitted.getAttributePrefix(i) + ".");
      }
      // Now check the values.
      if (!expected.getAttributeValue(i).equals(submitted.getAttributeValue(i))) {
        throw new ConnectorException("Attribute values do not match for element " + expected.getElementName() + " attribute " + expected.getAttributeName(i) + ". Expected value " + expected.getAttributeValue(i) + " but instead found " + submitted.getAttributeValue(i) + ".");
      }
    }
    // Now check the element values; "*" matches any value.
    if (!expected.getText().equals("*") && !expected.getText().equals(submitted.getText())) {
      throw new ConnectorException("Element values do not match. Expected element " + expected.getElementName() + " to have value " + expected.getText() + ", but instead found " + submitted.getText() + ".");
    }
    // Now we can recurse anything deeper than the top level.
    for (int i = 0; i < expected.getChildCount(); i++) {
      String parentPath = expected.getXPath();
      String submittedParentPath = submitted.getXPath();
      expected.setXPath(parentPath + "/[" + (i + 1) + "]");
      int submittedCount = submitted.getChildCount();
      submitted.setXPath(submittedParentPath + "/[" + (i + 1) + "]");
      // if there is a mismatch, try and find it.
      if (validateOrder && !JsonUtil.equalsIgnoreCase(submitted.getElementName(), expected.getElementName())) {
        boolean foundIt = false;
        for (int k = 0; k < submittedCount; k++) {
          submitted.setXPath(submittedParentPath + "/[" + (k + 1) + "]");
          if (JsonUtil.equalsIgnoreCase(submitted.getElementName(), expected.getElementName())) {
            // Found it
            foundIt = true;
            break;
          }
        }
        if (!foundIt) {
          throw new ConnectorException("Element name not found in submitted xml. Expected " + expected.getElementName() + " but could not find it.");
        }
      }
      validateXml(submitted, expected, validateCase, validateOrder);
      // The XPaths are restored after each child because the same element objects are moved
      // through the tree as cursors.
      expected.setXPath(parentPath);
      submitted.setXPath(submittedParentPath);
    }
  }

  private void logTransfer(int direction, byte[] buffer) {
    if (verbosity >= 3) {
      if (direction == 0) {
        if (hideRequest) {
          appendLog(requestLog, redactedMessage, false);
        } else {
          byte[] postBuf = engine.getPostData();
          appendLog(requestLog, postBuf, false);
        }
      } else if (direction == 1) {
        if (!hideResponse) {
          appendLog(responseLog, buffer, false);
        }
      }
    }
  }

  private void logRequest() {
    if (verbosity >= 3) {
      StringBuilder msg = new StringBuilder();
      msg.append("[Connection: ").append(JsonUtil.isNullOrEmpty(connectionId) ? "Unknown Connection" : connectionId).append("]\t").append("[Request]\r\n[HTTP Headers]\r\n");
      msg.append("HTTP Auth Scheme: ").append(engine.getAuthScheme()).append("\r\n");
      msg.append("User: ").append(engine.getUser()).append("\r\n");
      msg.append("Password: ").append(engine.getPassword().replaceAll(".", "*")).append("\r\n");
      if (engine.getAuthScheme() == 4 && JsonUtil.isNullOrEmpty(engine.getUser()) && JsonUtil.isNullOrEmpty(engine.getPassword())) {
        msg.append("NTLM: User and password were not specified, using credentials from the credential cache.\r\n");
        if (statusCode == 401) {
          msg.append("NTLM: The server requested authentication but credentials were not specified and none were found in credential cache.\r\n");
        }
      }
      if (engine.getAuthScheme() == 5) {
        msg.append("\r\nKerberos: ").append(engine.config("KerberosLog")).append("\r\n");
      }
      appendLog(requestLog, msg.toString().getBytes(), true);
    }
  }

  private void logResponse() {
    if (verbosity >= 3) {
      StringBuilder msg = new StringBuilder();
      msg.append("[Connection: ").append(JsonUtil.isNullOrEmpty(connectionId) ? "Unknown Connection" : connectionId).append("]\t").append("[Response]\r\n[HTTP Headers]\r\n");
      msg.append(engine.getStatusLine()).append("\r\n");
      msg.append(engine.getTransferredHeaders());
      appendLog(responseLog, msg.toString().getBytes(), true);
    }
  }

  private void appendLog(ArrayList<LogChunk> arr, byte[] data, boolean isRequest) {
    // Request-side data always starts a new chunk, while header text (isRequest true) is appended
    // to the last chunk. For example, 5000 bytes fill one 4096-byte chunk and put 904 bytes in the
    // next.
    if (arr.size() == 0 || !isRequest) {
      arr.add(new LogChunk());
    }
    int pos = 0;
    int remaining = data.length;
    while (remaining > 0) {
      LogChunk tail = arr.get(arr.size() - 1);
      tail.isRequest = isRequest;
      int limit = Math.min(tail.data.length - tail.length, data.length - pos);
      System.arraycopy(data, pos, tail.data, tail.length, limit);
      remaining -= limit;
      tail.length += limit;
      if (remaining > 0) {
        arr.add(new LogChunk());
        pos += limit;
      }
    }
  }

  private void flushLog(int direction) {
    if (verbosity >= 3) {
      if (direction == 0) {
        StringBuilder staticRequestBuffer = new StringBuilder();
        StringBuilder requestBuffer = new StringBuilder();
        for (int i = 0; i < requestLog.size(); i++) {
          LogChunk chunk = requestLog.get(i);
          if (chunk.isRequest) {
            requestBuffer.append(JsonUtil.decodeRange(chunk.data, 0, chunk.length));
          } else {
            staticRequestBuffer.append(JsonUtil.decodeRange(chunk.data, 0, chunk.length));
          }
        }
        // Request bodies are redacted only when encodePostData is set. Response bodies are always
        // redacted. Header text is logged as collected.
        if (encodePostData) {
          requestBuffer.append(redactSensitive(staticRequestBuffer.toString(), true));
        } else {
          requestBuffer.append(staticRequestBuffer.toString());
        }
        LoggerFactory.getLogger(logFile).log(LEVEL_DEBUG, requestBuffer.toString());
      } else if (direction == 1) {
        StringBuilder staticResponseBuffer = new StringBuilder();
        StringBuilder responseBuffer = new StringBuilder();
        for (int i = 0; i < responseLog.size(); i++) {
          LogChunk chunk = responseLog.get(i);
          if (chunk.isRequest) {
            responseBuffer.append(JsonUtil.decodeRange(chunk.data, 0, chunk.length));
          } else {
            staticResponseBuffer.append(JsonUtil.decodeRange(chunk.data, 0, chunk.length));
          }
        }
        responseBuffer.append(redactSensitive(staticResponseBuffer.toString(), true));
        LoggerFactory.getLogger(logFile).log(LEVEL_DEBUG, responseBuffer.toString());
      }
    }
  }

  /**
   Validate the json from the test file with that from the actual transmission. 
   
   @param submitted  The submitted json.
   @param expected   The expected json from the test file
   @param validateCase   Whether names are compared case-sensitively.
   @param validateOrder  Whether child elements may appear in a different order.
   */
  private void validateJson(JsonElement submitted, JsonElement expected, boolean validateCase, boolean validateOrder) throws JsonException {
    // Check the top level element.
    if (!validateCase && !expected.getElementName().toLowerCase().equals(submitted.getElementName().toLowerCase()) || 
        validateCase && !expected.getElementName().equals(submitted.getElementName())) {
      throw new ConnectorException("Element names do not match. Expected " + expected.getElementName() + " but found " + submitted.getElementName());
    }
    // Count the children
    if (expected.getChildCount() != submitted.getChildCount()) {
      throw new ConnectorException("Children count does not match for element " + expected.getElementName() + ".");
    }
    // Now check the element values by position.
    if (!expected.getText().equals(submitted.getText())) {
      throw new ConnectorException("Element values do not match. Expected element " + expected.getElementName() + " to have value " + expected.getText() + ", but instead found " + submitted.getText() + ".");
    }
    // Now we can recurse anything deeper than the top level.
    for (int i = 0; i < expected.getChildCount(); i++) {
      String parentPath = expected.getXPath();
      String submittedParentPath = submitted.getXPath();
      expected.setXPath(parentPath + "/[" + (i + 1) + "]");
      submitted.setXPath(submittedParentPath + "/[" + (i + 1) + "]");
      // if there is a mismatch, try and find it.
      if (validateOrder && (!submitted.getElementName().equalsIgnoreCase(expected.getElementName()) || submitted.getElementName().equals("") && expected.getElementName().equals("") && 
          !JsonUtil.equalsIgnoreCase(submitted.getText(), expected.getText()))) {
        submitted.setXPath(submittedParentPath);
        int submittedCount = submitted.getChildCount();
        for (int k = 0; k < submittedCount; k++) {
          submitted.setXPath(submittedParentPath + "/[" + (k + 1) + "]");
          if (submitted.getElementName().equalsIgnoreCase(expected.getElementName())) {
            if (JsonUtil.equalsIgnoreCase(submitted.getText(), expected.getText())) {
              // Found it
              break;
            }
            if (k == submittedCount - 1) {
              throw new ConnectorException("Element values do not match. Expected element " + expected.getElementName() + " to have value " + expected.getText() + ", but instead found " + submitted.getText() + ".");
            }
          }
          // try the next one.
          submitted.setXPath(submittedParentPath);
        }
      }
      // Reset the position to recurse deeper.
      validateJson(submitted, expected, validateCase, validateOrder);
      expected.setXPath(parentPath);
      submitted.setXPath(submittedParentPath);
    }
  }

  private String buildMultipartFields(Hashtable formParams) throws JsonException {
    StringBuffer tmpParams = new StringBuffer();
    Enumeration enumeration = formParams.keys();
    while (enumeration.hasMoreElements()) {
      String fieldName = (String) enumeration.nextElement();
      Object FieldValue = formParams.get(fieldName);
      // byte[] values are sent base64 encoded, marked with Content-Transfer-Encoding. Each field
      // ends in "\r\n--boundary".
      String fieldTemplate = "Content-Disposition: form-data; name=\"" + fieldName + "\"\r\n" + (FieldValue instanceof byte[] ? "Content-Transfer-Encoding: base64\r\n" : "") + "\r\n";
      if (JsonUtil.isNullOrEmpty(boundary)) {
        generateBoundary();
      }
      tmpParams.append("\r\n");
      tmpParams.append(fieldTemplate);
      tmpParams.append(FieldValue instanceof byte[] ? JsonUtil.base64Encode((byte[]) FieldValue) : (String) FieldValue);
      tmpParams.append("\r\n");
      tmpParams.append(JsonUtil.decode(closingBoundary, charset));
    }
    return tmpParams.toString();
  }

  private static String buildQueryString(Hashtable formParams)  {
    StringBuffer params = new StringBuffer();
    Enumeration enumeration = formParams.keys();
    while (enumeration.hasMoreElements()) {
      String key = (String) enumeration.nextElement();
      Object value = formParams.get(key);
      if (params.length() > 0) {
        params.append("&");
      }
      params.append(key);
      params.append("=");
      try {
        // String values are URL-encoded and byte[] values are base64 encoded. A value that fails
        // to encode leaves "key=" in the output.
        params.append(value instanceof byte[] ? JsonUtil.base64Encode((byte[]) value) : JsonUtil.urlEncode((String) value));
      } catch (ConnectorException ignored) {}
    }
    return params.toString();
  }

  /**
   * The result has exactly length bytes: it is truncated, or padded with zeros.
   */
  private static byte[] copyOf(byte[] origin, int length) {
    byte[] bytes = new byte[length];
    int limit = length < origin.length ? length : origin.length;
    for (int i = 0; i < limit; i++) {
      bytes[i] = origin[i];
    }
    return bytes;
  }

  /**
   * Copying stops at the end of the destination, so bytes that do not fit are dropped without an
   * error.
   */
  private static void copyInto(byte[] origin, byte[] bufferdest, int destPos) {
    int available = bufferdest.length - destPos;
    int limit = available < origin.length ? available : origin.length;
    for (int i = 0; i < limit; i++) {
      bufferdest[destPos + i] = origin[i];
    }
  }

  private static int toLogLevelIndex(int severity)  {
    if (severity <= LEVEL_BASIC) {
      return LEVEL_NONE;
    }
    if (severity == LEVEL_DETAILED) {
      return LEVEL_INFO;
    }
    if (severity == LEVEL_DEBUG) {
      return LEVEL_WARN;
    }
    return 3;
  }

  /**
   * Engine log source 0 or below maps to severity 1, 1 to 2, 2 to 3, and anything higher to 4.
   */
  private static int toLogSeverity(int index)  {
    if (index <= LEVEL_DISABLED) return LEVEL_INFO;
    if (index == LEVEL_BASIC) return LEVEL_WARN;
    if (index == LEVEL_DETAILED) return LEVEL_DEBUG;
    return LEVEL_TRACE;
  }

  class ForwardingListener implements HttpEventListener {
    private HttpConnection owner;

    public ForwardingListener(HttpConnection owner) {
      this.owner = owner;
    }

    @Override
    public void onConnected(int statusCode, String statusMessage)  {
      if (owner.eventListener != null) owner.eventListener.onConnected(statusCode, statusMessage);
      owner.statusCode = statusCode;
      owner.statusDescription = statusMessage;
    }

    @Override
    public void onConnectionStatus(String message, int lines, String prefix)  {
      if (owner.eventListener != null) owner.eventListener.onConnectionStatus(message, lines, prefix);
    }

    @Override
    public void onDisconnected(int code, String message)  {
      if (owner.eventListener != null) owner.eventListener.onDisconnected(code, message);
    }

    @Override
    public void onEndTransfer(int direction)  {
      if (owner.eventListener != null) owner.eventListener.onEndTransfer(direction);
      owner.flushLog(direction);
    }

    @Override
    public void onError(int statusCode, String statusMessage)  {
      if (owner.eventListener != null) owner.eventListener.onError(statusCode, statusMessage);
      // When JsonUtil.keepStatusOnError() is true, an error event does not overwrite the status
      // from the response.
      if (!JsonUtil.keepStatusOnError()) {
        owner.statusCode = statusCode;
        owner.statusDescription = statusMessage;
      }
    }

    @Override
    public void onHeader(String header, String value)  {
      if (owner.eventListener != null) owner.eventListener.onHeader(header, value);
    }

    @Override
    public void onRedirect(String cookiePath, boolean[] store)  {
      if (owner.eventListener != null) owner.eventListener.onRedirect(cookiePath, store);
      // When a redirect is followed mid-transfer, the cached headers are dropped so that only the
      // final response's headers are kept.
      if (owner.isTransferring()) {
        store[0] = true;
        owner.responseHeaderMap.clear();
        owner.responseHeaders.clear();
      }
    }

    @Override
    public void onSetCookie(String cookie, String value, String expires, String domain,
        String path, boolean secure)  {
      if (owner.eventListener != null) owner.eventListener.onSetCookie(cookie, value, expires, domain, path, secure);
      String cookiestr = value;
      if (!JsonUtil.isNullOrEmpty(expires)) {
        cookiestr += "; expires=" + expires;
      }
      if (!JsonUtil.isNullOrEmpty(domain)) {
        cookiestr += "; domain=" + domain;
      }
      if (!JsonUtil.isNullOrEmpty(path)) {
        cookiestr += "; path=" + path;
      }
      if (secure) {
        cookiestr += "; secure";
      }
      // A repeated cookie name turns its entry into a Vector holding every value in arrival order.
      if (owner.responseHeaders.containsKey(cookie)) {
        if (owner.responseHeaders.get(cookie) instanceof Vector) {
          ((Vector) owner.responseHeaders.get(cookie)).add(cookiestr);
        } else {
          Vector aValues = new Vector();
          aValues.add((String) owner.responseHeaders.get(cookie));
          aValues.add(cookiestr);
          owner.responseHeaders.remove(cookie);
          owner.responseHeaders.put(cookie, aValues);
        }
      } else {
        owner.responseHeaders.put(cookie, cookiestr);
      }
    }

    @Override
    public void onStatus(String statusParams, int statusCode, String statusMessage)  {
      if (owner.eventListener != null) owner.eventListener.onStatus(statusParams, statusCode, statusMessage);
      // statusParams holds the HTTP version reported for the response, which getStatusLine() uses.
      owner.httpVersion = statusParams;
      owner.statusCode = statusCode;
      owner.statusDescription = statusMessage;
    }

    @Override
    public void onStartTransfer(int direction)  {
      if (owner.eventListener != null) owner.eventListener.onStartTransfer(direction);
      // Transfer starting
      if (direction == 0) {
        owner.logRequest();
      } else if (direction == 1) {
        owner.logResponse();
      }
    }

    @Override
    public void onTransfer(int direction, long total, int bytesTransferred,
        byte[] buffer)  {
      if (owner.eventListener != null) owner.eventListener.onTransfer(direction, total, bytesTransferred, buffer);
      owner.logTransfer(direction, buffer);
    }

    @Override
    public void onSslStatus(String msg)  {
      if (owner.eventListener != null) owner.eventListener.onSslStatus(msg);
    }

    @Override
    public void onServerAuthentication(byte[] certBuffer, String subject, String issuer,
        String thumb, boolean[] accept)  {
      try {
        // If verification throws, the certificate is rejected. The listener sees the decision and
        // may still change accept[0].
        accept[0] = CertificateUtils.verifyServerCert(owner.sslCert, owner.logFile, certBuffer, accept[0]);
      } catch (Throwable t) {
        accept[0] = false;
      }
      if (owner.eventListener != null) owner.eventListener.onServerAuthentication(certBuffer, subject, issuer, thumb, accept);
      // These fields keep the certificate data: responseContentType holds the issuer and
      // responseEncoding holds the subject.
      owner.responseRawBytes = certBuffer;
      owner.responseContentType = issuer;
      owner.responseEncoding = subject;
    }

    @Override
    public void onLog(int source, String msg, String type)  {
      // Only Kerberos messages are logged here, and only when a log file is configured.
      if (!JsonUtil.isNullOrEmpty(owner.logFile) && type != null && type.equalsIgnoreCase("Kerberos")) {
        if (!JsonUtil.isNullOrEmpty(owner.connectionId)) {
          LoggerFactory.getLogger(owner.logFile).logFormat(toLogSeverity(source), "[Connection: {0}]\t{1}", new String[] { owner.connectionId, msg });
        } else {
          LoggerFactory.getLogger(owner.logFile).log(toLogSeverity(source), msg);
        }
      }
    }
  }
}
