/*
 * Reads JSON text from a local file, a remote store, an HTTP or HTTPS URL, or inline text, and
 * passes it in chunks to up to two consumers, textListener and textWriter. execute chooses the
 * source from the URI. For HTTP it builds the query string or request body, adds an OAuth header
 * when asked, and sends the request. Network bytes arrive through onTransfer, are decoded by
 * parser and pass through emitText; a transfer end with id 1 calls finish. Consumer failures are
 * stored in lastError, not thrown. The cancelled flag is shared by execute, abort, cancel and
 * onTransfer, and stops further reading once set.
 */
package BelraNia;

import java.io.InputStream;

public class JsonOperation implements TransferListener, HttpEventListener{

  /**
   * The JSON data shape in which documents are returned.
   */
  public static final String MODE_DOCUMENT = "DOCUMENT";

  /**
   * The JSON data shape in which all child object fields are flattened into the same object.
   */
  public static final String MODE_FLATTENED_DOCUMENTS = "FLATTENEDDOCUMENTS";

  /**
   * The JSON data shape in which every table from nested objects are surfaced as separate tables in the model. Objects linked to a parent record are exposed as separate tables that are linked
   * using primary and foreign keys. All tables in this model are flattened (no nested tables).
   */
  public static final String MODE_RELATIONAL = "RELATIONAL";

  /**
   * ModelShapeTypes mapped to integers
   */
  public static final int SHAPE_DOCUMENT = 0;
  /**
   * Integer codes for the three model shapes, in the same order as the three MODE_ strings above.
   */
  public static final int SHAPE_FLATTENED = 1;
  public static final int SHAPE_RELATIONAL = 2;

  /**
   * The format in which to read a JSON resource.
   */

  /**
   * The JSON data is standard JSON.  Ex: { "arr" : [{"Col1":1,"col2":"test"},{"Col1":2,"col2":"test"}] }
   */
  public static final String FORMAT_JSON = "JSON";

  /**
   * The JSON data is sent as an array of rows.  Ex: [{"Col1":1,"col2":"test"},{"Col1":2,"col2":"test"}] }
   */
  public static final String FORMAT_JSON_ROWS = "JSONROWS";

  /**
   * The JSON data is delimited by line breaks
   */
  public static final String FORMAT_LDJSON = "LDJSON";

  /**
   * Output mode constants
   */
  public static final int OUTPUT_DOCUMENT = 0;
  /**
   * Integer codes for the three output modes, numbered the same way as the shape codes.
   */
  public static final int OUTPUT_FLATTENED = 1;
  public static final int OUTPUT_RELATIONAL = 2;

  /**
   * The format in which to write a JSON resource.
   */

  /**
   * The JSON data is standard JSON
   */
  public static final String FORMAT_OBJECTS = "OBJECTS";

  /**
   * The JSON data is sent with embedded value attributes
   */
  public static final String FORMAT_OBJECTS_WITH_VALUES = "OBJECTSWITHVALUES";

  public static final String NAMESPACE_DECLARATION = "<ns name=http://www.vendor.example/ns?JsonOps/v2/>";
  /**
   * The trailing # on uri marks an input that can take several values, as the description says.
   */
  public static final String URI_INPUT_SCHEMA = "<input name=uri#" + "    desc='The URI of the JSON resource to retrieve and parse.  Can be multiple values which will be read, parsed and merged together.'/>";
  public static final String TEXT_INPUT_SCHEMA = "<input name=text" + "    desc='JSON text.'/>";

  public static String PATH_SEPARATOR = "/";

  /**
   * Describes the HTTP connection inputs; nothing in this class reads it.
   */
  public static String CONNECTION_INPUT_SCHEMA =
  "<input name='timeout'           desc='The timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />" +
  "<input name='proxy_server'      desc='The IP address or host name of the proxy server used for the request.' source='proxy_server' />" +
  "<input name='proxy_auto'        desc='Whether or not the proxy should be detected from Windows system settings. This takes precedence over other proxy settings and is not available in Java.' source='proxy_auto' value='TRUE,FALSE' default='FALSE' />" +
  "<input name='proxy_port'        desc='The port number of the proxy server.' source='proxy_port' />" +
  "<input name='proxy_user'        desc='The user Id used to authenticate with the proxy server.' source='proxy_user' />" +
  "<input name='proxy_password'    desc='The password used to authenticate with the proxy server.' source='proxy_password' />" +
  "<input name='proxy_authscheme'  desc='The authentication scheme of the proxy server.'  values='BASIC,DIGEST,PROPRIETARY,NONE,NTLM,NEGOTIATE' def='BASIC' />" +
  "<input name='proxy_authtoken'   desc='The proxy authentication token.' />" +
  "<input name='proxy_ssltype'     desc='The SSL type of the proxy server.'  values='AUTO, ALWAYS, NEVER, TUNNEL' def='AUTO'/>" +

  "<input name='firewall_server'   desc='The IP address or host name of the firewall.' source='firewall_host' />" +
  "<input name='firewall_port'     desc='The port number of the firewall.' source='firewall_port' />" +
  "<input name='firewall_user'     desc='The user Id used to authenticate with the firewall.' source='firewall_user' />" +
  "<input name='firewall_password' desc='The password used to authenticate with the firewall.' source='firewall_password' />" +
  "<input name='firewall_type'     desc='The type of the firewall.' values='NONE,TUNNEL,SOCKS4,SOCKS5' source='firewall_type' default='NONE'/>" +
  "<input name=header:name#            desc='The name for each custom header to pass with the request.' />" +
  "<input name=header:value#           desc='The value for each custom header to pass with the request.' />" +
  "<input name='logfile'           desc='The file where exchanged/transferred data is logged.'/>" +
  "<input name=internalconfig#     desc='Sets an internal configuration setting.'/>" +
  "<input name='kerberoskdc'       desc='The KDC setting of Kerberos, available when authscheme is Negotiate. '/>" +
  "<input name='kerberosrealm'     desc='The Realm setting of Kerberos, available when authscheme is Negotiate. '/>";

  public static String OAUTH_INPUT_SCHEMA =
  "<input name='version' values='Disabled,1.0,2.0' default='Disabled' desc='The OAuth version. Use OAuth to authorize requests.'/>"+
  "<input name='token' desc='The access token for OAuth.'/>"+
  "<input name='token_secret' desc='The access token secret. OAuth 1.0 only.'/>"+
  "<input name='sign_method' values='HMAC-SHA1,PLAINTEXT' default='HMAC-SHA1' desc='The signature method used to calculate the signature for OAuth 1.0.' />"+
  "<input name='client_id' desc='The client Id. OAuth 1.0 only.'/>"+
  "<input name='client_secret' desc='The client secret. OAuth 1.0 only.'/>"+
  "<input name='other_options' desc='Other options to control the behavior of OAuth.'/>";

  /**
   * Set only for http and https URIs, and kept after execute so abort and cancel can reach it.
   */
  protected HttpConnection httpRequest = null;
  /**
   * Set only for remote-store URIs; abort closes it and sets it back to null.
   */
  protected RemoteFileClient fileRequest = null;
  /**
   * Receives every chunk first through parseSource, then finish at the end; it may be null.
   */
  protected JsonStream textListener;
  /**
   * Receives the same chunks through feed after textListener; it may be null.
   */
  protected JsonStreamRowParser textWriter;
  /**
   * One decoder per operation; onTransfer writes each network buffer into it and emits whatever
   * text it has ready.
   */
  protected ResponseDecoder parser = new ResponseDecoder();
  /**
   * Only the most recent failure from emitText, finish or onTransfer is kept, because later
   * failures overwrite it.
   */
  protected JsonException lastError = null;
  /**
   * Once set, the file read loop and onTransfer stop passing data on; execute clears it when it
   * starts.
   */
  private boolean cancelled = false;
  /**
   * When false, callers must call finish themselves; no path in execute or onEndTransfer calls it.
   */
  protected boolean finishOnEnd = true;




  /**
   * rootTableName holds the URI, and the method first clears cancelled so an instance can run
   * again after an earlier abort. Either the URI or the text input must be present; if both are
   * given, the URI wins and the text is ignored.
   */
  protected void execute(JsonContext context, String rootTableName) throws JsonException
  {
    // Read the context attributes.
    cancelled = false;
    String filelocation = context.getInput("filelocation");
    String text = context.getInput("text");
    String charset = context.getInput("charset");
    // The method defaults to GET and is uppercased, so "post" matches the POST branch below.
    String method = JsonUtil.valueOrDefault(context.getInput("method"), "GET");
    // Data encoding is on unless the input says otherwise.
    boolean encodePostData = JsonUtil.toBoolean(context.getInput("encodepostdata"), true);
    if (!JsonUtil.isNullOrEmpty(method)) {
      method = method.toUpperCase();
    }
    String version = context.getInput("version");

    if (JsonUtil.isNullOrEmpty(rootTableName) && JsonUtil.isNullOrEmpty(text)) {
      throw new ConnectorException("The uri or text attribute must be specified.");
    }

    StringBuffer params = null;
    String contentType = context.getInput("contenttype");

	if (!JsonUtil.isNullOrEmpty(rootTableName)) {

      // Only the http and https check uses the lowercased URI; the remote prefixes below are
      // compared with the URI as given.
      String lcUri = rootTableName.toLowerCase();

      boolean isHttp = false;
      boolean isRemote = false;
      boolean isFile = false;


      if (lcUri.startsWith("http://") || lcUri.startsWith("https://")) {
        JsonUtil.checkUrl(rootTableName);
        isHttp = true;
      }
      else if (rootTableName.startsWith("ftp://") || rootTableName.startsWith("ftps://") || rootTableName.startsWith("gdrive://")
        || rootTableName.startsWith("box://")  || rootTableName.startsWith("sp://")
        || rootTableName.startsWith("s3://")  || rootTableName.startsWith("dropbox://")) {
          isRemote=true;
      }
      else {
        // Any URI that is not HTTP or a listed remote scheme is treated as a local file path.
        isFile=true;
      }

      if (isFile) {
        // The path taken from the file URI is joined to the filelocation input, which acts as a
        // base folder.
        filelocation = JsonUtil.combinePath(filelocation, JsonUtil.fileUrlToPath(rootTableName));

        InputStream stream = null;
        try {
          byte[] b = new byte[1024 * 10];
          int bc = 0;

          stream = JsonUtil.getFileSystem(context).open(filelocation, "r", false);
          // A 3-byte pushback buffer lets the first bytes be inspected for a byte-order mark and
          // then returned to the stream.
          java.io.PushbackInputStream pin = new java.io.PushbackInputStream(stream, 3);
          int hc = 0;
          // A single read may return fewer than 3 bytes, so this loops until it has 3 bytes or the
          // file ends; a 2-byte file leaves hc at 2.
          while (hc < 3 && (bc = pin.read(b, hc, 3 - hc)) > 0) {
            hc += bc;
          }
          // The charset is detected once, from the first bytes of the file.
          if (JsonUtil.isNullOrEmpty(charset)) {
            charset = detectCharset(java.util.Arrays.copyOf(b, hc));
          }
          // Putting the bytes back means the reader decodes the file from its first byte, mark
          // included.
          pin.unread(b, 0, hc);
          java.io.Reader reader = new java.io.InputStreamReader(pin, charset);
          char[] c = new char[b.length];
          boolean first = true;
          // Chunks are emitted as they are decoded, so a consumer or another thread that cancels
          // stops the loop at the next chunk.
          while(!cancelled && (bc = reader.read(c, 0, c.length)) > 0) {
            // A decoded byte-order mark is U+FEFF; it is dropped from the first chunk only, so
            // consumers never see it.
            int off = (first && c[0] == '\uFEFF') ? 1 : 0;
            first = false;
            String text2 = new String(c, off, bc - off);
            emitText(text2);
          }

          if (finishOnEnd) {
            finish();
          }
        } catch(Exception ex) {
          // Any failure while opening, reading or finishing is wrapped in a ConnectorException.
          throw new ConnectorException(ex);
        } finally {
          try {
            if (stream != null) {
              stream.close();
            }
          } catch (Exception e) {}
        }
      }
      else {
          if (isRemote) {
              // The factory gets this object as its listener, so the remote transfer reports
              // through the callbacks below.
              fileRequest = RemoteRequestFactory.create(rootTableName, context.getSettings(), this);
          }else {
              httpRequest = new HttpConnection(context.getInputs());
              httpRequest.setListener(this);

              httpRequest.setUrl(rootTableName);
              // A verbosity of 3 or higher passes 0; any lower or missing value passes 100 * 1024
              // = 102400.
              httpRequest.setMaxLogSize(JsonUtil.toInt(context.getSettings().get("verbosity"), 0) >= 3 ? 0 : 100 * 1024);
              httpRequest.setAccept(JsonUtil.valueOrDefault(context.getInput("accept"), ""));

              String urlData = context.getInput("data");
              params = new StringBuffer();

              // When a data input is present, customurlparams and the paramname/paramvalue pairs
              // are ignored.
              if (JsonUtil.isNullOrEmpty(urlData)){
                if (!JsonUtil.isNullOrEmpty(context.getInput("customurlparams"))) {
                  params.append(context.getInput("customurlparams"));
                }

                // Names go in as given and values are encoded; for example names q and n with
                // values x and 1 give "q=x&n=1". OAuth versions 1.0 and 2.0 use percentEncode, and
                // any other version uses urlEncode.
                if (context.getInputCount("paramname") > 0) {
                  int pc = context.getInputCount("paramname");
                  // Names and values are matched by index, so their counts must be equal.
                  if (pc != context.getInputCount("paramvalue")) {
                    throw new ConnectorException("Mismatch between paramname and paramvalue parameters.");
                  }

                  for (int i = 0; i < pc; ++i) {
                    String paramname = context.getInputAt("paramname", i);
                    String paramvalue = context.getInputAt("paramvalue", i);
                    if (i > 0) {
                      params.append("&");
                    }

                    params.append(paramname);
                    params.append("=");
                    if (!JsonUtil.isNullOrEmpty(version) && (version.equals("1.0") || version.equals("2.0"))) {
                      params.append(OAuthUtil.percentEncode(paramvalue));
                    } else {
                      params.append(JsonUtil.urlEncode(paramvalue));
                    }
                  }
                }
              }
              if (method.equals("GET") || method.equals("DELETE")) {
                // add the parameter string
                if (params.length() > 0) {
                  if (rootTableName.indexOf('?') > 0) {
                    rootTableName += "&" + params.toString();
                  }
                  else {
                    rootTableName += "?" + params.toString();
                  }
                }
                // The URL is set a second time because the parameters may have changed it since
                // the first setUrl.
                httpRequest.setUrl(rootTableName);
              }
              else if (method.equals("POST") || method.equals("PUT")) {
                if (JsonUtil.isNullOrEmpty(contentType)) {
                  contentType = "application/x-www-form-urlencoded";
                }
                if (!JsonUtil.isNullOrEmpty(urlData)) {
                  if (!encodePostData || !contentType.equals("application/x-www-form-urlencoded")) {
                    params.append(urlData);
                  }
                  else {
                    if (!JsonUtil.isNullOrEmpty(version) && (version.equals("1.0") || version.equals("2.0"))) {
                      params.append(OAuthUtil.percentEncode(urlData));
                    }
                    else {
                      params.append(JsonUtil.urlEncode(urlData));
                    }
                  }
                }

                // Parameters built from customurlparams or the name/value pairs also end up in the
                // body here.
                httpRequest.setPostDataUrl(params.toString());
              }
              httpRequest.setContentType(contentType);
          }
      }

      // Set only when a failure is rethrown; the missing-response check is then skipped.
      boolean rethrowing = false;
      try {
        // The OAuth header is signed over the method and the final request URL, so it must be
        // added after the URL and body are set; post data joins the signature only when params is
        // not empty.
        if (isHttp && (httpRequest != null) && (!JsonUtil.isNullOrEmpty(version)) && (version.equals("1.0") || version.equals("2.0"))) {
          OAuthSettings oauth = OAuthSettings.fromContext(context);
          oauth.setContentType(contentType);
          if (params.length() > 0) {
            oauth.setPostData(httpRequest.getRequestBody());
          }

          httpRequest.addHeader("Authorization", OAuthUtil.buildAuthorizationHeader(oauth, method, httpRequest.getRequestUrl()));
        }

        if (isHttp) {
          httpRequest.send(method);
        }else if (isRemote) {
          fileRequest.transfer();
        }
      }
      catch (Exception ex) {
        // A failure after cancellation is dropped; otherwise the response status text, when there
        // is any, becomes the error message in place of the original exception.
        if (!cancelled) {
          rethrowing = true;
          if (isHttp && (httpRequest != null) && (httpRequest.getResponseStatus() != null) && !httpRequest.getResponseStatus().equals("")) {
            throw new ConnectorException(httpRequest.getResponseStatus());
          }
          throw new ConnectorException(ex);
        }
      } finally {
        // An HTTP request that ended without an exception but still has no response status is
        // treated as a failed call.
        if (!rethrowing && isHttp && httpRequest != null && httpRequest.getResponseStatus() == null) {
          abort();
          throw new ConnectorException("Unable to do a " + method + " on " + context.getInput("uri"));
        }
        // abort always runs, so the remote client is closed and cancelled is set after every
        // URI-based execute.
        abort();
      }
	}
	else {
      // Inline text goes to the consumers as one chunk.
      emitText(text);
      if (finishOnEnd) {
        finish();
      }
	}

  }

  /**
   * Sets cancelled, stops the HTTP request and closes the remote client. Because fileRequest is
   * set to null, a repeated call only cancels the HTTP request again.
   */
  protected void abort() {
    cancelled = true;
    if (httpRequest != null) {
      httpRequest.cancel();
    }
    if (fileRequest != null) {
    	fileRequest.close();
    	fileRequest = null;
    }
  }

  /**
   * Does nothing if already cancelled; otherwise it finishes the consumers so the data received so
   * far is completed, then cancels HTTP. Any failure is ignored.
   */
  public void cancel() {
    if (cancelled) {
      return;
    }
    try {
      cancelled = true;
      finish();

      if (httpRequest != null) {
        httpRequest.cancel();
      }
    } catch (Exception x) {}
  }

  /**
   * If textListener throws, textWriter misses that chunk, because both calls share one try block.
   */
  public void emitText(String text)
  {
    try {
      if (textListener != null) {
        textListener.parseSource(text);
      }

      if (textWriter != null) {
        textWriter.feed(text);
      }
    }
    catch (JsonException jx) {
      lastError = jx;
    }
  }

  /**
   * finish ends with abort, so any onTransfer chunks that arrive afterwards are ignored.
   */
  public void finish() {
    try {
      if (textListener != null)
        textListener.finish();

      if (textWriter != null) {
        textWriter.finish();
      }
    }
    catch (JsonException jx) {
      lastError = jx;
    }

    abort();
  }

/**
 * Only onEndTransfer and onTransfer do any work; every other listener callback in this class has
 * an empty body.
 */
@Override
public void onRevision(String name, boolean deleted, long revision, String value) {
}

@Override
public void onDirectoryEntry(String name, String value, boolean isdir, long lastmodified, String owner) {
}

@Override
public void onConnected(int id, String key) {
}

@Override
public void onDisconnected(int id, String key) {
}

@Override
public void onLogEntry(String name, int id, String key) {
}

@Override
public void onError(int id, String key) {
}

@Override
public void onEndTransfer(int id) {
	// Only an end reported with id 1 finishes the consumers, and only when finishOnEnd is set.
	if ((id == 1) && (finishOnEnd)) {

      finish();
    }
}

@Override
public void onNotice(int id, String key) {
}

@Override
public void onHeader(String name, String value) {
}

@Override
public void onRedirect(String path, boolean[] continuteraising) {
}

@Override
public void onServerAuthentication(byte[] dates, String owner, String group, String key, boolean[] continuteraising) {
}

@Override
public void onSslStatus(String value) {
}

@Override
public void onSetCookie(String key, String issued, String expires, String permitapproval, String cont, boolean continuteraising) {
}

@Override
public void onStartTransfer(int id) {
}

@Override
public void onStatus(String name, int id, String key) {
}

@Override
public void onLog(int id, String key, String value) {
}

@Override
public void onTransfer(int status, long offset, int bytesRead, byte[] buffer) {
    // Only status 1 is handled; each buffer is decoded and emitted at once, and a failure is
    // recorded in lastError because the callback cannot throw it.
    if (!cancelled && status == 1) {
      try {

        parser.write(buffer);
        String result = parser.readText();

        emitText(result);
      }
      catch (Exception ex) {
        lastError = new ConnectorException(ex);
      }
    }

}

  /**
   * Needs at least 3 bytes; fewer always gives utf-8, so a 2-byte file FF FE is read as utf-8.
   * With 3 or more bytes, FF FE 7B gives utf-16le, EF BB BF gives utf-8, and anything without a
   * mark gives utf-8.
   */
  private String detectCharset(byte[] bytes) throws JsonException {
    byte[] UTF8_BOM = new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
    byte[] UTF16LE_BOM = new byte[]{(byte) 0xFF, (byte) 0xFE};
    byte[] UTF16BE_BOM = new byte[]{(byte) 0xFE, (byte) 0xFF};
    if (bytes.length >= 3) {
      if (bytes[0] == UTF8_BOM[0] && bytes[1] == UTF8_BOM[1] && bytes[2] == UTF8_BOM[2]) {
        return "utf-8";
      }
      else if (bytes[0] == UTF16LE_BOM[0] && bytes[1] == UTF16LE_BOM[1]) {
        return "utf-16le";
      }
      else if (bytes[0] == UTF16BE_BOM[0] && bytes[1] == UTF16BE_BOM[1]) {
        return "utf-16be";
      }
      else {
        return "utf-8"; //default
      }
    }
    else {
      return "utf-8"; //default
    }
  }
}
