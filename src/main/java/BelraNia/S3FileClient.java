package BelraNia;

import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The file client of an s3:// URI: s3://bucket/path/file.json, or the link form of the s3link
 * formatter, s3://bucket.s3.amazonaws.com/path?SharedKey=secret&amp;AccessKey=key. The access and
 * secret keys come from the AccessKey / SecretKey settings (the link's own keys first), the
 * endpoint from the Region setting. Requests go path-style (/bucket/key), signed (unsigned without
 * an access key) and sent by S3BaseClient as the Wasabi client sends its own; a folder is listed
 * with prefix and delimiter.
 */
public class S3FileClient extends CloudFileClient {

  /** The Region setting's names and the AWS region each one is. */
  private static final String[][] REGIONS = { { "NORTHERNVIRGINIA", "us-east-1" }, { "OHIO", "us-east-2" },
      { "NORTHERNCALIFORNIA", "us-west-1" }, { "OREGON", "us-west-2" }, { "CENTRAL", "ca-central-1" },
      { "IRELAND", "eu-west-1" }, { "FRANKFURT", "eu-central-1" }, { "LONDON", "eu-west-2" },
      { "PARIS", "eu-west-3" }, { "SINGAPORE", "ap-southeast-1" }, { "SYDNEY", "ap-southeast-2" },
      { "SEOUL", "ap-northeast-2" }, { "TOKYO", "ap-northeast-1" }, { "OSAKA-LOCAL", "ap-northeast-3" },
      { "MUMBAI", "ap-south-1" }, { "SAOPAULO", "sa-east-1" }, { "BEIJING", "cn-north-1" },
      { "NINGXIA", "cn-northwest-1" }, { "GOVCLOUD", "us-gov-west-1" } };

  private final Requester requester;
  private final String serviceUrl;

  public S3FileClient(String uri, ConnectionProperties settings, TransferListener listener) {
    super(uri, settings, listener);
    String accessKey = setting("AccessKey");
    String secretKey = setting("SecretKey");
    int query = uri.indexOf('?');
    if (query >= 0) {
      for (String pair : uri.substring(query + 1).split("&")) {
        int eq = pair.indexOf('=');
        String name = eq < 0 ? pair : pair.substring(0, eq);
        String value = eq < 0 ? "" : JsonUtil.urlDecode(pair.substring(eq + 1));
        if (name.equalsIgnoreCase("AccessKey")) {
          accessKey = value;
        } else if (name.equalsIgnoreCase("SharedKey")) {
          secretKey = value;
        }
      }
    }
    setRemotePath(getRemotePath());
    this.requester = new Requester(accessKey, secretKey);
    String region = "us-east-1";
    for (String[] r : REGIONS) {
      if (r[0].equalsIgnoreCase(setting("Region")) || r[1].equalsIgnoreCase(setting("Region"))) {
        region = r[1];
      }
    }
    this.serviceUrl = endpoint(region.equals("us-east-1") ? "https://s3.amazonaws.com"
        : "https://s3." + region + ".amazonaws.com" + (region.startsWith("cn-") ? ".cn" : ""));
  }

  /** The path bucket/key; the link form names the bucket as the host bucket.s3.amazonaws.com. */
  @Override
  public void setRemotePath(String path) {
    String p = path.indexOf('?') < 0 ? path : path.substring(0, path.indexOf('?'));
    int slash = p.indexOf('/');
    String host = slash < 0 ? p : p.substring(0, slash);
    int s3 = host.indexOf(".s3.");
    if (s3 > 0 && host.endsWith(".amazonaws.com")) {
      p = host.substring(0, s3) + (slash < 0 ? "" : p.substring(slash));
    }
    super.setRemotePath(p);
  }

  /** The resource /bucket/key of the path bucket/key, the key URL-encoded. */
  private static String resource(String path) {
    PayloadBuilder b = new PayloadBuilder();
    b.appendChar('/');
    b.appendEncoded(path.startsWith("/") ? path.substring(1) : path);
    return b.getText();
  }

  @Override
  protected byte[] download(String path) throws JsonException {
    return requester.get(serviceUrl, resource(path));
  }

  @Override
  protected void list(String path) throws JsonException {
    String p = path.startsWith("/") ? path.substring(1) : path;
    int slash = p.indexOf('/');
    String bucket = slash < 0 ? p : p.substring(0, slash);
    String prefix = slash < 0 ? "" : p.substring(slash + 1);
    if (prefix.length() > 0 && !prefix.endsWith("/")) {
      prefix += "/";
    }
    String marker = "";
    boolean more = true;
    while (more) {
      String query = "?delimiter=%2F&prefix=" + JsonUtil.urlEncode(prefix)
          + (marker.length() > 0 ? "&marker=" + JsonUtil.urlEncode(marker) : "");
      String xml = new String(requester.get(serviceUrl, resource(bucket) + query), java.nio.charset.StandardCharsets.UTF_8);
      for (String key : elements(xml, "Key")) {
        marker = key;
        if (key.length() > prefix.length()) {
          addEntry(key.substring(prefix.length()), false);
        }
      }
      for (String folder : elements(xml, "Prefix")) {
        if (folder.length() > prefix.length()) {
          marker = folder.compareTo(marker) > 0 ? folder : marker;
          addEntry(folder.substring(prefix.length(), folder.length() - 1), true);
        }
      }
      more = "true".equals(elements(xml, "IsTruncated").isEmpty() ? "" : elements(xml, "IsTruncated").get(0));
    }
  }

  /** The texts of the elements of the name in the XML, entities decoded. */
  private static List<String> elements(String xml, String name) {
    List<String> values = new java.util.ArrayList<String>();
    Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
    while (m.find()) {
      values.add(m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
          .replace("&apos;", "'").replace("&amp;", "&"));
    }
    return values;
  }

  /** Signs and sends the GET requests of the client through the S3 base client. */
  private static final class Requester extends S3BaseClient {
    private final Vector headerNames = new Vector();
    private final Vector composeParts = new Vector();
    private final Vector extraHeaders = new Vector();

    private final boolean anonymous;

    /** Without an access key the requests go unsigned, as anonymous requests to public buckets. */
    Requester(String accessKey, String secretKey) {
      super(accessKey, secretKey);
      this.anonymous = accessKey.length() == 0;
    }

    byte[] get(String serviceUrl, String resource) throws JsonException {
      try {
        prepareRequest(true);
        requestHeaders.clear();
        setHttpMethod("GET");
        if (!anonymous) {
          signRequest(requestHeaders, "GET", resource);
        }
        sendRequest("GET", serviceUrl + resource);
        return getResponseBytes();
      } catch (DecompressException ex) {
        throw new JsonException("Connection", ex.getMessage(), ex);
      }
    }

    @Override
    protected Vector getHeaderNames() {
      return headerNames;
    }

    @Override
    protected Vector getComposeParts() {
      return composeParts;
    }

    @Override
    protected Vector getExtraHeaders() {
      return extraHeaders;
    }

    @Override
    protected RequestParams createRequestParams() {
      return new RequestParams();
    }

    @Override
    protected ClientHeaderFactory createHeaderFactory() {
      return new ObjectKeyEntry();
    }

    @Override
    protected ClientHandlerFactory createHandlerFactory() {
      return new ResponseHandler();
    }
  }
}
