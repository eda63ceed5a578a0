/*
 * Implements the java.sql.Driver entry point for JSON data. A static initializer registers an
 * instance with DriverManager, and acceptsURL recognises the jsonUrlPrefix and cdataUrlPrefix URL
 * families. connect normalizes the caller's property names and fills a table of defaults; it skips
 * that step when DriverRegistry already holds settings for the same URL tail. It then overlays the
 * key/value pairs parsed from that tail, asks DriverRegistry to build the settings object, and
 * wraps the result in a JSONConnection. getPropertyInfo describes the supported properties to
 * tools, preferring values parsed from the URL over the caller's Properties, and returns a fixed,
 * shorter list for the cloudhub-prefixed URL forms.
 */
package cdata.jdbc.json;

import BelraNia.BaseDriver;
import BelraNia.JsonDriverConnection;
import BelraNia.JdbcException;
import BelraNia.DriverRegistry;
import BelraNia.Environment;
import BelraNia.LicenseKeys;
import BelraNia.Messages;
import BelraNia.PathResolver;
import BelraNia.PropertySink;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

public class JSONDriver extends BaseDriver implements Driver {
  /**
   * The prefixes are compared against a lower-cased copy of the URL, so they must stay lower case.
   * The text after the matched prefix becomes the settings string passed to PathResolver.resolve
   * and used as the registry lookup key.
   */
  private static final String cdataUrlPrefix = "jdbc:cdata:json:";
  private static final String jsonUrlPrefix = "jdbc:json:";
  /**
   * acceptsURL does not accept these two forms, so connect returns null for them. getPropertyInfo
   * checks for them so it can return the fixed list from getCloudhubPropertyInfo.
   */
  private static final String cloudhubCdataUrlPrefix = "cloudhub:jdbc:cdata:json:";
  private static final String cloudhubJsonUrlPrefix = "cloudhub:jdbc:json:";
  private static final String driverName = "JDBC Driver";
  /**
   * A config URL also starts with cdataUrlPrefix. connect and getPropertyInfo therefore test this
   * longer prefix first; with the order reversed, isConfigFile would stay false and the word
   * config would be left inside the settings string.
   */
  private static final String cdataConfigUrlPrefix = "jdbc:cdata:json:config:";
  
  static{
    // Runs once, when the class is loaded. Loading the class is therefore enough to make a driver
    // instance visible to DriverManager. The language is set before the instance is created and
    // registered.
    Messages.setLanguage("en");
    try{
		// An exception thrown during registration is caught and dropped. Class loading still
		// completes, but the driver is then not listed with DriverManager.
		DriverManager.registerDriver(new JSONDriver());
    }catch(Exception e){ }
  }
  public JSONDriver() throws SQLException {
  }
  /**
   * Creates a temporary instance only to pass its Class to LicenseKeys.checkMachineKey. A null
   * result is turned into the empty string, so callers get a non-null String unless the call
   * throws.
   */
  public static String getRTK() throws Exception { 
	  JSONDriver dummy = new JSONDriver();
	  String rtk = LicenseKeys.checkMachineKey(17, dummy.getClass(), new int[1]);
	  if(rtk == null) {
	    rtk = "";
	  }
	  return rtk;
  }
  /**
   * Maps the integer result of LicenseKeys.verifyRuntimeKey to a boolean. A result of 0 gives true
   * and any other result gives false. The second argument is passed as null.
   */
  public static boolean checkRTK(String key) { 
    if (LicenseKeys.verifyRuntimeKey(17, null, key) == 0) {
    	return true; 
    }
    return false;
  }
  /**
   * Case-insensitive prefix test; a null URL returns false instead of throwing. Config URLs pass
   * because cdataConfigUrlPrefix begins with cdataUrlPrefix, so "JDBC:JSON:Location=x" and a
   * config URL are both accepted. The cloudhub forms are rejected.
   */
  public boolean acceptsURL(String url) throws SQLException {
    return url != null && (url.toLowerCase().startsWith(cdataUrlPrefix) || url.toLowerCase().startsWith(jsonUrlPrefix));
  }
  /**
   * Convenience overload outside the java.sql.Driver interface. The Properties passed on are
   * empty, so only the built-in defaults and the settings parsed from the URL reach the
   * connection.
   */
  public Connection connect(String url) throws SQLException {
    return connect(url, new Properties());
  }

  /**
   * Returns a new list on each call, so a caller may change it without affecting later calls. In
   * connect these names are added to the property table with an empty-string default.
   * getPropertyInfo does not describe them, so tools never see them, although connect accepts
   * them.
   */
  private static ArrayList<String> getExtraPropertyNames() {
    ArrayList<String> extraPropertyNames = new ArrayList<String>();
    extraPropertyNames.add("allowreadonlycolumnsinupdate");
    extraPropertyNames.add("booleanasbit");
    extraPropertyNames.add("cachecommandtimeout");
    extraPropertyNames.add("cacheoptions");
    extraPropertyNames.add("cacheprovider");
    extraPropertyNames.add("cachestatusconnection");
    extraPropertyNames.add("cachestatusprovider");
    extraPropertyNames.add("cachetransactionsize");
    extraPropertyNames.add("charset");
    extraPropertyNames.add("checkpromptmode");
    extraPropertyNames.add("clientculture");
    extraPropertyNames.add("connecttimeout");
    extraPropertyNames.add("contentbidiformatstr");
    extraPropertyNames.add("convertdatetimetogmt");
    extraPropertyNames.add("culture");
    extraPropertyNames.add("defaultcolumnsize");
    extraPropertyNames.add("defaultdecimalprecision");
    extraPropertyNames.add("defaultdecimalscale");
    extraPropertyNames.add("defaultdomain");
    extraPropertyNames.add("defaulttimestampscale");
    extraPropertyNames.add("directquerylimit");
    extraPropertyNames.add("driver");
    extraPropertyNames.add("enableforeignkeydetection");
    extraPropertyNames.add("enablemultipesyncs");
    extraPropertyNames.add("encalgo");
    extraPropertyNames.add("enciv");
    extraPropertyNames.add("enckey");
    extraPropertyNames.add("enckeylen");
    extraPropertyNames.add("excludeembeddedschemas");
    extraPropertyNames.add("executestoredprocforschema");
    extraPropertyNames.add("hideconnectionstringinlog");
    extraPropertyNames.add("ignoretypeerrors");
    extraPropertyNames.add("ignoretypes");
    extraPropertyNames.add("includedualtable");
    extraPropertyNames.add("includesubdirectories");
    extraPropertyNames.add("limitkeysize");
    extraPropertyNames.add("logprefix");
    extraPropertyNames.add("maptoint");
    extraPropertyNames.add("maptolongvarchar");
    extraPropertyNames.add("maptowvarchar");
    extraPropertyNames.add("maximumcolumnsize");
    extraPropertyNames.add("maxprecision");
    extraPropertyNames.add("maxthreads");
    extraPropertyNames.add("metadatabidiformatstr");
    extraPropertyNames.add("minimumdatetime");
    extraPropertyNames.add("oauthtokenleasetime");
    extraPropertyNames.add("odadriverclass");
    extraPropertyNames.add("odajndiname");
    extraPropertyNames.add("odapassword");
    extraPropertyNames.add("odapropertyconfigid");
    extraPropertyNames.add("odaurl");
    extraPropertyNames.add("odauser");
    extraPropertyNames.add("preferreddateformats");
    extraPropertyNames.add("preloaddatalocation");
    extraPropertyNames.add("prompt");
    extraPropertyNames.add("querycache");
    extraPropertyNames.add("replaceinvaliddateswithnull");
    extraPropertyNames.add("replaceinvalidtypeswithnull");
    extraPropertyNames.add("replicateignoredeletederrors");
    extraPropertyNames.add("replicateinterval");
    extraPropertyNames.add("replicatestartdate");
    extraPropertyNames.add("returnschema");
    extraPropertyNames.add("schemacacheduration");
    extraPropertyNames.add("selectmethod");
    extraPropertyNames.add("setbigstringtryclob");
    extraPropertyNames.add("sslcert");
    extraPropertyNames.add("supportaccesslinkedmode");
    extraPropertyNames.add("throwskeynotfound");
    extraPropertyNames.add("uppercaseidentifiers");
    extraPropertyNames.add("url");
    extraPropertyNames.add("usecacheinaccesslinkedmode");
    extraPropertyNames.add("username");
    extraPropertyNames.add("validatestoredprocedureparameters");
    
    return extraPropertyNames;
  }
  
  /**
   * Steps: reject foreign URLs, then split off the settings text after the prefix. Next, build a
   * defaults table from the caller's Properties unless the registry already caches these settings,
   * and overlay the parsed URL settings. Finally, pass the merged table to
   * DriverRegistry.createSettings and wrap the result in a JSONConnection. After the URL is
   * accepted, failures from resolution onward surface as JdbcException.
   */
  public Connection connect(String url, Properties props) throws SQLException {
    //This method should return null if the url is not accepted.
    if(!acceptsURL(url)){ return null; }
		
	// The merged table passed to createSettings, keyed by normalized lower-case names. Its values
	// are Strings, or InputStream objects that addPropertyToTable passes through unchanged.
	Hashtable<String, String> connectProps = new Hashtable<String, String>();
    Set<String> keys = new HashSet<String>();
    keys.add("accesskey");
    keys.add("authscheme");
    keys.add("autocache");
    keys.add("backwardscompatibilitymode");
    keys.add("batchsize");
    keys.add("cacheconnection");
    keys.add("cachedriver");
    keys.add("cachelocation");
    keys.add("cachemetadata");
    keys.add("cachequeryresult");
    keys.add("callbackurl");
    keys.add("connectionlifetime");
    keys.add("connectonopen");
    keys.add("customheaders");
    keys.add("customurlparams");
    keys.add("datamodel");
    keys.add("datasource");
    keys.add("firewallpassword");
    keys.add("firewallport");
    keys.add("firewallserver");
    keys.add("firewalltype");
    keys.add("firewalluser");
    keys.add("flattenarrays");
    keys.add("flattenobjects");
    keys.add("generateschemafiles");
    keys.add("includefiles");
    keys.add("initiateoauth");
    keys.add("jsonformat");
    keys.add("jsonpath");
    keys.add("location");
    keys.add("logfile");
    keys.add("maxlogfilesize");
    keys.add("maxrows");
    keys.add("oauthaccesstoken");
    keys.add("oauthaccesstokensecret");
    keys.add("oauthaccesstokenurl");
    keys.add("oauthauthorizationurl");
    keys.add("oauthclientid");
    keys.add("oauthclientsecret");
    keys.add("oauthgranttype");
    keys.add("oauthparams");
    keys.add("oauthrefreshtoken");
    keys.add("oauthrefreshtokenurl");
    keys.add("oauthrequesttokenurl");
    keys.add("oauthsettingslocation");
    keys.add("oauthverifier");
    keys.add("oauthversion");
    keys.add("offline");
    keys.add("other");
    keys.add("password");
    keys.add("poolidletimeout");
    keys.add("poolmaxsize");
    keys.add("poolminsize");
    keys.add("poolwaittime");
    keys.add("proxyauthscheme");
    keys.add("proxyautodetect");
    keys.add("proxyexceptions");
    keys.add("proxypassword");
    keys.add("proxyport");
    keys.add("proxyserver");
    keys.add("proxyssltype");
    keys.add("proxyuser");
    keys.add("pseudocolumns");
    keys.add("readonly");
    keys.add("region");
    keys.add("rowscandepth");
    keys.add("rtk");
    keys.add("secretkey");
    keys.add("sslservercert");
    keys.add("supportenhancedsql");
    keys.add("tables");
    keys.add("timeout");
    keys.add("uri");
    keys.add("useconnectionpooling");
    keys.add("user");
    keys.add("verbosity");
    keys.add("views");
    
    ArrayList<String> extraPropertyNames = getExtraPropertyNames();
    for (String propertyName : extraPropertyNames) {
    	keys.add(propertyName);
    }
    
    // settings stays empty when the URL is exactly a prefix. For example, "jdbc:json:" fails the
    // length test and leaves the empty string. The config branch has no length test, so a URL
    // equal to cdataConfigUrlPrefix also yields the empty string, with isConfigFile set to true.
    String settings = "";
    boolean isConfigFile = false;
    // The lower-cased copy is used only for the test. The substring is taken from the original
    // URL, so the settings keep their case. Example: cdataConfigUrlPrefix followed by
    // "C:/cfg/a.txt" gives settings "C:/cfg/a.txt" and isConfigFile true.
    if(url.toLowerCase().startsWith(cdataConfigUrlPrefix)) {
      settings = url.substring(cdataConfigUrlPrefix.length());  
      isConfigFile = true;
    }
    else if(url.toLowerCase().startsWith(cdataUrlPrefix) && url.length() > cdataUrlPrefix.length()){
      settings = url.substring(cdataUrlPrefix.length());
    }else if(url.toLowerCase().startsWith(jsonUrlPrefix) && url.length() > jsonUrlPrefix.length()){
      settings = url.substring(jsonUrlPrefix.length());
    }

    // Holds the caller's properties under normalized names and is later given to the connection
    // through setDriver. It stays empty when the registry already has settings for this URL tail,
    // because the loop that fills it is skipped.
    Properties cachedProps = new Properties();
    
    // Build the property table only when no cached settings exist for these settings
    JsonDriverConnection connectionSettings = null;
    // The lookup key is the settings string alone. URLs that share a tail but use different
    // prefixes, such as jsonUrlPrefix plus "Location=a" and cdataUrlPrefix plus "Location=a",
    // produce the same key. When the lookup returns non-null, connectProps receives no defaults
    // and no caller values, only the URL settings parsed further down.
    if (DriverRegistry.getInstance().getCachedSettings(settings) == null) {
      // normalize the supplied property names
      for (Object propKey : props.keySet()) {
        // The key is cast to String outside the try block. A non-String key in the caller's
        // Properties therefore throws ClassCastException directly, not as a JdbcException.
        String key = (String)propKey;
        // Spaces and underscores are stripped, then the key is lower-cased, so "Data Source",
        // "data_source" and "DATASOURCE" all become "datasource". If several caller keys normalize
        // to the same name, the one visited last wins, and Hashtable iteration order is not
        // defined.
        String lowerKey = key.replace(" ", "").replace("_", "").toLowerCase();
        keys.add(lowerKey);
        cachedProps.put(lowerKey, props.get(key));
      }
      // Each call below looks up the normalized key in cachedProps and stores the value, or the
      // literal default when absent, under that same key; the display-name argument is not stored.
      // Example: with no timeout entry, connectProps gets timeout -> "60". A caller value of
      // Integer 30 is stored as "30" through toString.
      addPropertyToTable(connectProps, "AccessKey", cachedProps, "accesskey", "");
      addPropertyToTable(connectProps, "AuthScheme", cachedProps, "authscheme", "NONE");
      addPropertyToTable(connectProps, "AutoCache", cachedProps, "autocache", "false");
      addPropertyToTable(connectProps, "BackwardsCompatibilityMode", cachedProps, "backwardscompatibilitymode", "false");
      addPropertyToTable(connectProps, "BatchSize", cachedProps, "batchsize", "0");
      addPropertyToTable(connectProps, "CacheConnection", cachedProps, "cacheconnection", "");
      addPropertyToTable(connectProps, "CacheDriver", cachedProps, "cachedriver", "");
      addPropertyToTable(connectProps, "CacheLocation", cachedProps, "cachelocation", "");
      addPropertyToTable(connectProps, "CacheMetadata", cachedProps, "cachemetadata", "false");
      addPropertyToTable(connectProps, "CacheQueryResult", cachedProps, "cachequeryresult", "false");
      addPropertyToTable(connectProps, "CallbackURL", cachedProps, "callbackurl", "");
      addPropertyToTable(connectProps, "ConnectionLifeTime", cachedProps, "connectionlifetime", "0");
      addPropertyToTable(connectProps, "ConnectOnOpen", cachedProps, "connectonopen", "false");
      addPropertyToTable(connectProps, "CustomHeaders", cachedProps, "customheaders", "");
      addPropertyToTable(connectProps, "CustomUrlParams", cachedProps, "customurlparams", "");
      // Document is the first of the three data models that getPropertyInfo offers as choices.
      addPropertyToTable(connectProps, "DataModel", cachedProps, "datamodel", "Document");
      addPropertyToTable(connectProps, "DataSource", cachedProps, "datasource", "");
      addPropertyToTable(connectProps, "FirewallPassword", cachedProps, "firewallpassword", "");
      addPropertyToTable(connectProps, "FirewallPort", cachedProps, "firewallport", "");
      addPropertyToTable(connectProps, "FirewallServer", cachedProps, "firewallserver", "");
      addPropertyToTable(connectProps, "FirewallType", cachedProps, "firewalltype", "NONE");
      addPropertyToTable(connectProps, "FirewallUser", cachedProps, "firewalluser", "");
      addPropertyToTable(connectProps, "FlattenArrays", cachedProps, "flattenarrays", "");
      addPropertyToTable(connectProps, "FlattenObjects", cachedProps, "flattenobjects", "true");
      addPropertyToTable(connectProps, "GenerateSchemaFiles", cachedProps, "generateschemafiles", "Never");
      addPropertyToTable(connectProps, "IncludeFiles", cachedProps, "includefiles", "JSON,TXT");
      addPropertyToTable(connectProps, "InitiateOAuth", cachedProps, "initiateoauth", "OFF");
      addPropertyToTable(connectProps, "JSONFormat", cachedProps, "jsonformat", "JSON");
      addPropertyToTable(connectProps, "JSONPath", cachedProps, "jsonpath", "");
      addPropertyToTable(connectProps, "Location", cachedProps, "location", "");
      addPropertyToTable(connectProps, "Logfile", cachedProps, "logfile", "");
      addPropertyToTable(connectProps, "MaxLogFileSize", cachedProps, "maxlogfilesize", "100MB");
      // The default "-1" is stored as text. getPropertyInfo reports the same "-1" when neither the
      // URL nor the caller gives maxrows.
      addPropertyToTable(connectProps, "MaxRows", cachedProps, "maxrows", "-1");
      addPropertyToTable(connectProps, "OAuthAccessToken", cachedProps, "oauthaccesstoken", "");
      addPropertyToTable(connectProps, "OAuthAccessTokenSecret", cachedProps, "oauthaccesstokensecret", "");
      addPropertyToTable(connectProps, "OAuthAccessTokenURL", cachedProps, "oauthaccesstokenurl", "");
      addPropertyToTable(connectProps, "OAuthAuthorizationURL", cachedProps, "oauthauthorizationurl", "");
      addPropertyToTable(connectProps, "OAuthClientId", cachedProps, "oauthclientid", "");
      addPropertyToTable(connectProps, "OAuthClientSecret", cachedProps, "oauthclientsecret", "");
      addPropertyToTable(connectProps, "OAuthGrantType", cachedProps, "oauthgranttype", "CODE");
      addPropertyToTable(connectProps, "OAuthParams", cachedProps, "oauthparams", "");
      addPropertyToTable(connectProps, "OAuthRefreshToken", cachedProps, "oauthrefreshtoken", "");
      addPropertyToTable(connectProps, "OAuthRefreshTokenURL", cachedProps, "oauthrefreshtokenurl", "");
      addPropertyToTable(connectProps, "OAuthRequestTokenURL", cachedProps, "oauthrequesttokenurl", "");
      // The default is stored as this literal text. Nothing in this class expands the %APPDATA%
      // token inside it.
      addPropertyToTable(connectProps, "OAuthSettingsLocation", cachedProps, "oauthsettingslocation", "%APPDATA%\\CData\\JSON Data Provider\\OAuthSettings.txt");
      addPropertyToTable(connectProps, "OAuthVerifier", cachedProps, "oauthverifier", "");
      addPropertyToTable(connectProps, "OAuthVersion", cachedProps, "oauthversion", "Disabled");
      addPropertyToTable(connectProps, "Offline", cachedProps, "offline", "false");
      addPropertyToTable(connectProps, "Other", cachedProps, "other", "");
      addPropertyToTable(connectProps, "Password", cachedProps, "password", "");
      addPropertyToTable(connectProps, "PoolIdleTimeout", cachedProps, "poolidletimeout", "");
      addPropertyToTable(connectProps, "PoolMaxSize", cachedProps, "poolmaxsize", "100");
      addPropertyToTable(connectProps, "PoolMinSize", cachedProps, "poolminsize", "1");
      addPropertyToTable(connectProps, "PoolWaitTime", cachedProps, "poolwaittime", "");
      addPropertyToTable(connectProps, "ProxyAuthScheme", cachedProps, "proxyauthscheme", "BASIC");
      addPropertyToTable(connectProps, "ProxyAutoDetect", cachedProps, "proxyautodetect", "True");
      addPropertyToTable(connectProps, "ProxyExceptions", cachedProps, "proxyexceptions", "");
      addPropertyToTable(connectProps, "ProxyPassword", cachedProps, "proxypassword", "");
      addPropertyToTable(connectProps, "ProxyPort", cachedProps, "proxyport", "80");
      addPropertyToTable(connectProps, "ProxyServer", cachedProps, "proxyserver", "");
      addPropertyToTable(connectProps, "ProxySSLType", cachedProps, "proxyssltype", "AUTO");
      addPropertyToTable(connectProps, "ProxyUser", cachedProps, "proxyuser", "");
      addPropertyToTable(connectProps, "PseudoColumns", cachedProps, "pseudocolumns", "");
      addPropertyToTable(connectProps, "Readonly", cachedProps, "readonly", "false");
      addPropertyToTable(connectProps, "Region", cachedProps, "region", "NORTHERNVIRGINIA");
      addPropertyToTable(connectProps, "RowScanDepth", cachedProps, "rowscandepth", "100");
      // A caller-supplied runtime key is copied like any other property. checkRTK is not called
      // anywhere in connect.
      addPropertyToTable(connectProps, "RTK", cachedProps, "rtk", "");
      addPropertyToTable(connectProps, "SecretKey", cachedProps, "secretkey", "");
      addPropertyToTable(connectProps, "SSLServerCert", cachedProps, "sslservercert", "");
      addPropertyToTable(connectProps, "SupportEnhancedSQL", cachedProps, "supportenhancedsql", "true");
      addPropertyToTable(connectProps, "Tables", cachedProps, "tables", "");
      addPropertyToTable(connectProps, "Timeout", cachedProps, "timeout", "60");
      addPropertyToTable(connectProps, "URI", cachedProps, "uri", "");
      addPropertyToTable(connectProps, "UseConnectionPooling", cachedProps, "useconnectionpooling", "False");
      addPropertyToTable(connectProps, "User", cachedProps, "user", "");
      addPropertyToTable(connectProps, "Verbosity", cachedProps, "verbosity", "1");
      addPropertyToTable(connectProps, "Views", cachedProps, "views", "");
      
      // Adds the extra names with an empty default. The names in getExtraPropertyNames are already
      // lower case, so toLowerCase leaves them unchanged. A caller value under any spelling that
      // normalizes to one of them, such as "Use_Cache_In_Access_Linked_Mode", is picked up.
      for (String propertyName : extraPropertyNames) {
        addPropertyToTable(connectProps, propertyName, cachedProps, propertyName.toLowerCase(), "");
      }
      
    }

    // This part runs whether or not the registry had cached settings. Everything up to the return
    // is inside the try. A failure in path resolution, parsing, settings creation or connection
    // setup is therefore reported as a JdbcException.
    String dataStoreLocation = "";
    try {
      dataStoreLocation = PathResolver.resolve(settings);
      // The parsed values are trimmed and their keys normalized like the caller's keys. They are
      // put into connectProps after the defaults, so a URL setting overrides both the default and
      // a caller value for the same name. Example: if the parsed table maps Timeout to " 120 "
      // while props had timeout=30, connectProps ends with timeout -> "120".
      Hashtable cachedConfigProps = Environment.parseSettings(dataStoreLocation);
      for (Object propKey : cachedConfigProps.keySet()) {
        String key = (String)propKey;
        // The value is cast to String. A parsed value of another type raises ClassCastException,
        // which the catch below turns into a JdbcException.
        String val = ((String)cachedConfigProps.get(key)).trim();
        String lowerKey = key.replace(" ", "").replace("_", "").toLowerCase();
        keys.add(lowerKey.toLowerCase());
        connectProps.put(lowerKey, val);
      }
      // This local hides the field of the same name inside the try block. createSettings receives
      // "Driver Config" for cdataConfigUrlPrefix URLs and "JDBC Driver" for the others.
      String driverName = (isConfigFile) ? "Driver Config" : "JDBC Driver";
      // The result of createSettings is cast to JsonDriverConnection, so a different type ends in
      // the catch below. The connection then gets this driver, the normalized caller properties
      // and the original URL with its prefix, in that order, before it is returned.
      connectionSettings = (JsonDriverConnection)DriverRegistry.getInstance().createSettings(driverName, dataStoreLocation, connectProps);
      JSONConnection connection = new JSONConnection(connectionSettings);
      connection.setDriver(this, cachedProps);
      connection.setUrl(url);
      return connection;
    } catch (Exception e) {
      // Only the message is carried over; the original exception is not attached as a cause.
      throw new JdbcException(e.getMessage());
    }
  }
  
  /**
   * Together with getMinorVersion this reports version 0.0 to DriverManager clients.
   */
  public int getMajorVersion(){
    return 0;
  }
  public int getMinorVersion(){
    return 0;
  }
  /**
   * Builds the property descriptions that tools request through java.sql.Driver. A listed property
   * takes its value from a setting parsed from the URL tail if there is one. Otherwise it uses the
   * caller's Properties under the all-lower-case key, and otherwise the literal default, which
   * matches the default connect stores for that key. URL settings whose names are not in the list
   * below are left out of the result.
   */
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties props) throws SQLException{
    // A null Properties is replaced so the getProperty calls below can run. The caller's object is
    // not touched.
    if (props == null) {
      props = new Properties();
    }
    // Uses the same prefix order as connect. A cloudhub-prefixed URL returns early with fixed
    // values, and any other unmatched URL leaves settings empty.
    String settings = "";
    if(url.toLowerCase().startsWith(cdataConfigUrlPrefix)) {
      settings = url.substring(cdataConfigUrlPrefix.length());
    }else if(url.toLowerCase().startsWith(cdataUrlPrefix) && url.length() > cdataUrlPrefix.length()){
      settings = url.substring(cdataUrlPrefix.length());
    }else if(url.toLowerCase().startsWith(jsonUrlPrefix) && url.length() > jsonUrlPrefix.length()){
      settings = url.substring(jsonUrlPrefix.length());
    }else if (url.toLowerCase().startsWith(cloudhubCdataUrlPrefix) || url.toLowerCase().startsWith(cloudhubJsonUrlPrefix)) {
      return getCloudhubPropertyInfo();
    }

    // Stays empty unless the URL is in the jsonUrlPrefix or cdataUrlPrefix family. For other URLs
    // every listed property falls back to the caller's Properties or its default.
    Hashtable connectProps = new Hashtable();
    // This test ignores case, like the one above, so a URL such as "JDBC:JSON:..." also gets its
    // parsed settings.
    if(url != null && (url.toLowerCase().startsWith(jsonUrlPrefix) || url.toLowerCase().startsWith(cdataUrlPrefix))) {
      try {
        // Resolution and parsing match connect, and errors are thrown as JdbcException at once
        // rather than falling back to defaults. For a URL that is exactly a prefix, such as
        // "jdbc:json:", the empty settings string is still resolved and parsed.
        String dataStoreLocation = PathResolver.resolve(settings);
        connectProps = Environment.parseSettings(dataStoreLocation);
      } catch (Exception e) {
        throw new JdbcException(e.getMessage());
      }
    }

    // Maps lower-cased URL keys to ConnectionProperty objects that carry the original key and the
    // trimmed value. Description and choices stay null and required stays false until a matching
    // block below fills them in.
    Hashtable cachedConfigProps = new Hashtable();
    for (Object propKey : connectProps.keySet()) {
      String key = (String)propKey;
      String val = ((String)connectProps.get(key)).trim();
      // Spaces are removed and the key is lower-cased. The lookups below use all-lower-case
      // names, so a URL key matches in any case (for example "location" or "Location").
      String lowerKey = key.replace(" ", "").toLowerCase();
      // Unlike connect, underscores are kept here. A URL key "Max_Rows" becomes "max_rows",
      // matches no block below, and is left out of the result.
      cachedConfigProps.put(lowerKey, new ConnectionProperty(key, val, false, null, null));
    }

    // Scratch variables shared by the blocks below. prop ends up pointing either at the
    // ConnectionProperty taken from the URL table or at a newly built one, and that object is what
    // gets listed.
    List<ConnectionProperty> connectionProperties = new ArrayList<ConnectionProperty>();
    String name = "";
    String desc = "";
    String[] choices = {};
    String[] tempChoices;
    boolean required = false;
    String propKey = "";
    String value = "";
    ConnectionProperty prop = null;
       // Pattern of the blocks below: value is read from props under the all-lower-case key only,
       // so a caller entry named "AccessKey" is not seen here although connect would accept it. If
       // the URL settings contain the key, that URL entry is reused with its own value and is
       // given the canonical name, description, required flag and choices.
       name = "AccessKey";
    value = props.getProperty("accesskey", "").toString();
    desc = "Your AWS account access key. This value is accessible from your AWS security credentials page.";
    // Splitting the empty string yields one empty element, so length is 1 and choices becomes
    // null, meaning no fixed list is offered. By the same test, a list with exactly one entry
    // would also give null.
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    // Reported as required, as are SecretKey, Region, DataSource and Location. Nothing here checks
    // that a value is actually present.
    required = true;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // Required with an empty default. If neither the URL nor props supplies it, tools see a
       // required property whose value is the empty string.
       name = "SecretKey";
    value = props.getProperty("secretkey", "").toString();
    desc = "Your AWS account secret key. This value is accessible from your AWS security credentials page.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = true;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // The default NORTHERNVIRGINIA is also the first entry of the choice list built below.
       name = "Region";
    value = props.getProperty("region", "NORTHERNVIRGINIA").toString();
    desc = "The hosting region for your Amazon Web Services.";
    // This list splits into many entries, so length != 1 and choices keeps the whole array. The
    // value is not checked against it, so a URL value outside the list is still reported as given.
    tempChoices = "NORTHERNVIRGINIA,OHIO,NORTHERNCALIFORNIA,OREGON,CENTRAL,IRELAND,FRANKFURT,LONDON,PARIS,SINGAPORE,SYDNEY,SEOUL,TOKYO,OSAKA-LOCAL,MUMBAI,SAOPAULO,BEIJING,NINGXIA,GOVCLOUD".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = true;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // The default "JSON,TXT" contains a comma but is used as the value and is not split.
       // tempChoices comes from the empty string, so no choice list is reported.
       name = "IncludeFiles";
    value = props.getProperty("includefiles", "JSON,TXT").toString();
    desc = "Comma-separated list of file extensions to include into the set of the files modeled as tables.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // Defaults are text, so "false" is reported as a string. It matches what connect stores
       // under backwardscompatibilitymode.
       name = "BackwardsCompatibilityMode";
    value = props.getProperty("backwardscompatibilitymode", "false").toString();
    desc = "Set BackwardsCompatibilityMode to true to use the JSON functionality and features available in the 2017 version.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // The default "0" is reported as text and is not parsed or range-checked here.
       name = "BatchSize";
    value = props.getProperty("batchsize", "0").toString();
    desc = "The maximum size of each batch operation to submit.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // The default "0" matches connect's connectionlifetime default. The value is reported
       // without interpretation.
       name = "ConnectionLifeTime";
    value = props.getProperty("connectionlifetime", "0").toString();
    desc = "The maximum lifetime of a connection in seconds. Once the time has elapsed, the connection object is disposed.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       name = "ConnectOnOpen";
    value = props.getProperty("connectonopen", "false").toString();
    desc = "Species whether to connect to the JSON when the connection is opened.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // Splitting gives three choices (Document, FlattenedDocuments, Relational), so the array is
       // kept. The default Document is the first of them.
       name = "DataModel";
    value = props.getProperty("datamodel", "Document").toString();
    desc = "Specifies the data model to use when parsing JSON documents and generating the database metadata.";
    tempChoices = "Document,FlattenedDocuments,Relational".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // The default is the empty string rather than a number. connect stores the same empty
       // string under flattenarrays when nothing is given.
       name = "FlattenArrays";
    value = props.getProperty("flattenarrays", "").toString();
    desc = "By default, nested arrays are returned as strings of JSON. The FlattenArrays property can be used to flatten the elements of nested arrays into columns of their own. Set FlattenArrays to the number of elements you want to return from nested arrays.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // The default "true" matches connect. A URL value such as "false" replaces it in the report
       // because the URL entry is reused.
       name = "FlattenObjects";
    value = props.getProperty("flattenobjects", "true").toString();
    desc = "Set FlattenObjects to true to flatten object properties into columns of their own. Otherwise, objects nested in arrays are returned as strings of JSON.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // "JSON,JSONRows,LDJSON" splits into three entries, so tools receive a three-item choice
       // list with JSON as the default.
       name = "JSONFormat";
    value = props.getProperty("jsonformat", "JSON").toString();
    desc = "Specifies the format of the JSON document.";
    tempChoices = "JSON,JSONRows,LDJSON".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // The default "-1" is reported as text, the same value connect writes under maxrows.
       name = "MaxRows";
    value = props.getProperty("maxrows", "-1").toString();
    desc = "Limits the number of rows returned rows when no aggregation or group by is used in the query.  This helps avoid performance issues at design time.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // Reported with an empty default and no choice list. Whatever the URL or props hold for
       // other is passed through as one string.
       name = "Other";
    value = props.getProperty("other", "").toString();
    desc = "Hidden properties needed only in specific use cases.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // An empty default, like connect's poolidletimeout. An empty string is reported, not a
       // number.
       name = "PoolIdleTimeout";
    value = props.getProperty("poolidletimeout", "").toString();
    desc = "The allowed idle time for a connection before it is closed.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // The default "100" matches connect. This method does not compare it with PoolMinSize.
       name = "PoolMaxSize";
    value = props.getProperty("poolmaxsize", "100").toString();
    desc = "The maximum connections in the pool.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // The default "1" matches connect's poolminsize default.
       name = "PoolMinSize";
    value = props.getProperty("poolminsize", "1").toString();
    desc = "The minimum number of connections in the pool.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // An empty default, as in connect. The value is reported as text.
       name = "PoolWaitTime";
    value = props.getProperty("poolwaittime", "").toString();
    desc = "The max seconds to wait for an available connection.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // An empty default, and no choice list because the split of the empty string yields one
       // element.
       name = "PseudoColumns";
    value = props.getProperty("pseudocolumns", "").toString();
    desc = "Indicates whether or not to include pseudo columns as columns to the table.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // The default "false" matches connect's readonly default.
       name = "Readonly";
    value = props.getProperty("readonly", "false").toString();
    desc = "You can use this property to enforce read-only access to JSON from the provider.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // The default "100" matches connect. Example: URL RowScanDepth=500 with props
       // rowscandepth=50 reports "500", because the URL entry wins.
       name = "RowScanDepth";
    value = props.getProperty("rowscandepth", "100").toString();
    desc = "The number of rows to scan when dynamically determining columns for the table.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // Reported with an empty default. The key is not checked with checkRTK here.
       name = "RTK";
    value = props.getProperty("rtk", "").toString();
    desc = "The runtime key used for licensing.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // An empty default. The certificate value is reported as given, with no choice list.
       name = "SSLServerCert";
    value = props.getProperty("sslservercert", "").toString();
    desc = "The certificate to be accepted from the server when connecting using TLS/SSL.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // The default "true" matches connect's supportenhancedsql default.
       name = "SupportEnhancedSQL";
    value = props.getProperty("supportenhancedsql", "true").toString();
    desc = "Enhances SQL functionality beyond what can be supported through the API directly, by enabling in-memory client-side processing.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // The default "60" matches connect. A URL value overrides it here just as it overrides the
       // table entry in connect.
       name = "Timeout";
    value = props.getProperty("timeout", "60").toString();
    desc = "The value in seconds until the timeout error is thrown, canceling the operation.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // The default "False" is capitalised, as in connect, and passed through as written.
       name = "UseConnectionPooling";
    value = props.getProperty("useconnectionpooling", "False").toString();
    desc = "Enables connection pooling.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // "Disabled,1.0,2.0" splits into three choices, and the default Disabled is the first.
       name = "OAuthVersion";
    value = props.getProperty("oauthversion", "Disabled").toString();
    desc = "The version of OAuth being used.";
    tempChoices = "Disabled,1.0,2.0".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // An empty default and no choice list. The value is reported as given.
       name = "CallbackURL";
    value = props.getProperty("callbackurl", "").toString();
    desc = "The OAuth callback URL to return to when authenticating. This value must match the callback URL you specify in your app settings.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // "OFF,GETANDREFRESH,REFRESH" splits into three choices, and the default OFF is the first.
       name = "InitiateOAuth";
    value = props.getProperty("initiateoauth", "OFF").toString();
    desc = "Set this property to initiate the process to obtain or refresh the OAuth access token when you connect.";
    tempChoices = "OFF,GETANDREFRESH,REFRESH".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // An empty default, and the same empty default connect uses for oauthaccesstoken.
       name = "OAuthAccessToken";
    value = props.getProperty("oauthaccesstoken", "").toString();
    desc = "The access token for connecting using OAuth.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // An empty default and no choice list.
       name = "OAuthAccessTokenSecret";
    value = props.getProperty("oauthaccesstokensecret", "").toString();
    desc = "The OAuth access token secret for connecting using OAuth.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // An empty default. Any URL given is reported as plain text.
       name = "OAuthAccessTokenURL";
    value = props.getProperty("oauthaccesstokenurl", "").toString();
    desc = "The URL to retrieve the OAuth access token from.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // An empty default and no choice list.
       name = "OAuthAuthorizationURL";
    value = props.getProperty("oauthauthorizationurl", "").toString();
    desc = "The authorization URL for the OAuth service.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // An empty default. Matching is on "oauthclientid", so a URL key written "OAuth ClientId"
       // still matches after its space is removed.
       name = "OAuthClientId";
    value = props.getProperty("oauthclientid", "").toString();
    desc = "The client Id assigned when you register your application with an OAuth authorization server.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // An empty default and no choice list.
       name = "OAuthClientSecret";
    value = props.getProperty("oauthclientsecret", "").toString();
    desc = "The client secret assigned when you register your application with an OAuth authorization server.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // "CODE,CLIENT,PASSWORD" splits into three choices, and the default CODE is the first.
       name = "OAuthGrantType";
    value = props.getProperty("oauthgranttype", "CODE").toString();
    desc = "The grant type for the OAuth flow.";
    tempChoices = "CODE,CLIENT,PASSWORD".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // The value is one comma-separated string. It is not split into choices, because
       // tempChoices comes from the empty string.
       name = "OAuthParams";
    value = props.getProperty("oauthparams", "").toString();
    desc = "A comma-separated list of other parameters to submit in the request for the OAuth access token in the format paramname=value.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // An empty default and no choice list.
       name = "OAuthRefreshToken";
    value = props.getProperty("oauthrefreshtoken", "").toString();
    desc = "The OAuth refresh token for the corresponding OAuth access token.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // An empty default and no choice list.
       name = "OAuthRefreshTokenURL";
    value = props.getProperty("oauthrefreshtokenurl", "").toString();
    desc = "The URL to refresh the OAuth token from.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // An empty default and no choice list.
       name = "OAuthRequestTokenURL";
    value = props.getProperty("oauthrequesttokenurl", "").toString();
    desc = "The URL the service provides to retrieve request tokens from. Required in OAuth 1.0.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // The default is reported as the same literal path connect uses, with the %APPDATA% token
       // left unexpanded.
       name = "OAuthSettingsLocation";
    value = props.getProperty("oauthsettingslocation", "%APPDATA%\\CData\\JSON Data Provider\\OAuthSettings.txt").toString();
    desc = "The location of the settings file where OAuth values are saved when InitiateOAuth is set to GETANDREFRESH or REFRESH. Alternatively, this can be held in memory by specifying a value starting with memory://.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // An empty default and no choice list.
       name = "OAuthVerifier";
    value = props.getProperty("oauthverifier", "").toString();
    desc = "The verifier code returned from the OAuth authorization URL.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // CacheProvider, which the description names, has no block of its own here. connect handles
       // cacheprovider as an extra name with an empty default.
       name = "AutoCache";
    value = props.getProperty("autocache", "false").toString();
    desc = "Automatically caches the results of SELECT queries into a cache database specified by either CacheLocation or both of CacheConnection and CacheProvider . Configured with CacheQueryResult .";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // An empty default. This method does not relate the value to CacheLocation.
       name = "CacheConnection";
    value = props.getProperty("cacheconnection", "").toString();
    desc = "The connection string for the cache database. Always used in conjunction with CacheProvider . Setting both properties will override the value set for CacheLocation for caching data.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // An empty default and no choice list.
       name = "CacheDriver";
    value = props.getProperty("cachedriver", "").toString();
    desc = "The database driver to be used to cache data.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // An empty default and no choice list.
       name = "CacheLocation";
    value = props.getProperty("cachelocation", "").toString();
    desc = "Specifies the path to the cache when caching to a file.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // The default "false" matches connect.
       name = "CacheMetadata";
    value = props.getProperty("cachemetadata", "false").toString();
    desc = "Whether or not to cache the table metadata to a file store.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // The default "false" matches connect's cachequeryresult default.
       name = "CacheQueryResult";
    value = props.getProperty("cachequeryresult", "false").toString();
    desc = "With AutoCache set, caches each row read from a SELECT query's results. Without this, the provider will attempt to fully replicate the table before executing the actual query against the replication database.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // The default "false" matches connect.
       name = "Offline";
    value = props.getProperty("offline", "false").toString();
    desc = "Use offline mode to get the data from the cache instead of the live source.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // The description names several schemes, but tempChoices comes from the empty string, so
       // choices is null and tools get no list.
       name = "AuthScheme";
    value = props.getProperty("authscheme", "NONE").toString();
    desc = "The scheme used for authentication. Accepted entries are NTLM, BASIC, DIGEST, NONE, or KERBEROSDELEGATION.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // "Never,OnUse,OnStart" splits into three choices, and the default Never is the first.
       name = "GenerateSchemaFiles";
    value = props.getProperty("generateschemafiles", "Never").toString();
    desc = "Specifies whether to generate a schema file from the parsed JSON document.";
    tempChoices = "Never,OnUse,OnStart".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // An empty default and no choice list.
       name = "JSONPath";
    value = props.getProperty("jsonpath", "").toString();
    desc = "The JSONPath of an array element that defines the separation of rows.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // The final loop of this method renames this entry to "Password " with a trailing space.
       name = "Password";
    value = props.getProperty("password", "").toString();
    desc = "The password used to connect to a remote data source.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // An empty default. The description text is the same one DataSource uses.
       name = "URI";
    value = props.getProperty("uri", "").toString();
    desc = "This property specifies a URI for the JSON resource location.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // The final loop of this method renames this entry to "User " with a trailing space.
       name = "User";
    value = props.getProperty("user", "").toString();
    desc = "The username that will be used to connect to a remote data source.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // Required with an empty default, and it shares its description text with URI.
       name = "DataSource";
    value = props.getProperty("datasource", "").toString();
    desc = "This property specifies a URI for the JSON resource location.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = true;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // "NONE,TUNNEL,SOCKS4,SOCKS5" splits into four choices, and the default NONE is the first.
       name = "FirewallType";
    value = props.getProperty("firewalltype", "NONE").toString();
    desc = "The protocol used by a proxy-based firewall.";
    tempChoices = "NONE,TUNNEL,SOCKS4,SOCKS5".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // An empty default and no choice list.
       name = "FirewallServer";
    value = props.getProperty("firewallserver", "").toString();
    desc = "The name or IP address of a proxy-based firewall.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // An empty default and no choice list.
       name = "FirewallUser";
    value = props.getProperty("firewalluser", "").toString();
    desc = "The user name to use to authenticate with a proxy-based firewall.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // An empty default. The value is reported as given.
       name = "FirewallPassword";
    value = props.getProperty("firewallpassword", "").toString();
    desc = "A password used to authenticate to a proxy-based firewall.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // An empty default rather than a port number, matching connect's firewallport default.
       name = "FirewallPort";
    value = props.getProperty("firewallport", "").toString();
    desc = "The TCP port for a proxy-based firewall.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // An empty default and no choice list.
       name = "Logfile";
    value = props.getProperty("logfile", "").toString();
    desc = "A path to the log file.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // The default "100MB" is a size string reported unchanged; it is not parsed here.
       name = "MaxLogFileSize";
    value = props.getProperty("maxlogfilesize", "100MB").toString();
    desc = "A string specifying the maximum size in bytes for a log file (ex: 10MB).  When the limit is hit, a new log is created in the same folder with the date and time appended to the end.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // The default "1" matches connect's verbosity default.
       name = "Verbosity";
    value = props.getProperty("verbosity", "1").toString();
    desc = "The verbosity level that determines the amount of detail included in the log file.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // An empty default and no choice list.
       name = "CustomHeaders";
    value = props.getProperty("customheaders", "").toString();
    desc = "Other headers as determined by the user (optional).";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // An empty default and no choice list.
       name = "CustomUrlParams";
    value = props.getProperty("customurlparams", "").toString();
    desc = "The custom query string to be included in the request.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // The default "True" is capitalised, as in connect.
       name = "ProxyAutoDetect";
    value = props.getProperty("proxyautodetect", "True").toString();
    desc = "This indicates whether to use the system proxy settings or not. Set ProxyAutoDetect to FALSE to use custom proxy settings. This  takes precedence over other proxy settings.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // An empty default and no choice list.
       name = "ProxyServer";
    value = props.getProperty("proxyserver", "").toString();
    desc = "The hostname or IP address of a proxy to route HTTP traffic through.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // "BASIC,DIGEST,NONE,NEGOTIATE,NTLM,PROPRIETARY" splits into six choices, and the default
       // BASIC is the first.
       name = "ProxyAuthScheme";
    value = props.getProperty("proxyauthscheme", "BASIC").toString();
    desc = "The authentication type to use to authenticate to the ProxyServer proxy.";
    tempChoices = "BASIC,DIGEST,NONE,NEGOTIATE,NTLM,PROPRIETARY".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // An empty default and no choice list.
       name = "ProxyUser";
    value = props.getProperty("proxyuser", "").toString();
    desc = "A user name to be used to authenticate to the ProxyServer proxy.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // An empty default. The value is reported as given.
       name = "ProxyPassword";
    value = props.getProperty("proxypassword", "").toString();
    desc = "A password to be used to authenticate to the ProxyServer proxy.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // The default "80" matches connect's proxyport default.
       name = "ProxyPort";
    value = props.getProperty("proxyport", "80").toString();
    desc = "The TCP port the ProxyServer proxy is running on.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // "AUTO,ALWAYS,NEVER,TUNNEL" splits into four choices, and the default AUTO is the first.
       name = "ProxySSLType";
    value = props.getProperty("proxyssltype", "AUTO").toString();
    desc = "The SSL type to use when connecting to the ProxyServer proxy.";
    tempChoices = "AUTO,ALWAYS,NEVER,TUNNEL".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // The value is one semicolon-separated string and is not split.
       name = "ProxyExceptions";
    value = props.getProperty("proxyexceptions", "").toString();
    desc = "A semicolon separated list of hosts or IPs that will be exempt from connecting through the ProxyServer .";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // Required. A Location given in the URL tail keeps its URL value here, even when props has
       // a different location.
       name = "Location";
    value = props.getProperty("location", "").toString();
    desc = "A path to the directory that contains the schema files defining tables, views, and stored procedures.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = true;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // The comma-separated example in the description is text only. choices is null and the
       // value is not split.
       name = "Tables";
    value = props.getProperty("tables", "").toString();
    desc = "Restrict the tables reported to a subset of the available tables. For example: Tables=TableA,TableB,TableC.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
       // Same handling as Tables: one comma-separated string, no choice list.
       name = "Views";
    value = props.getProperty("views", "").toString();
    desc = "Restrict the views reported to a subset of the available tables. For example: Views=ViewsA,ViewsB,ViewsC.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (cachedConfigProps.containsKey(propKey)) {
      prop = (ConnectionProperty)cachedConfigProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
    
	// Converts the collected properties into DriverPropertyInfo objects, so the returned array
	// follows the order of the blocks above.
	List<DriverPropertyInfo> driverPropertyInfo = new ArrayList<DriverPropertyInfo>();
    for (int i = 0; i < connectionProperties.size(); i++) {
      ConnectionProperty connectionProp = connectionProperties.get(i);
      String connectionPropName = connectionProp.name;

      // Append a blank space to the 'User' and 'Password' property names.
      if (connectionPropName.equalsIgnoreCase("user")) {
        // The comparison ignores case, so the "User" and "Password" entries become "User " and
        // "Password " in the result. The ConnectionProperty objects keep their own names.
        connectionPropName += " ";
      } else if (connectionPropName.equalsIgnoreCase("password")) {
        connectionPropName += " ";
      }

      driverPropertyInfo.add(createPropertyInfo(connectionPropName, connectionProp.value, connectionProp.required, connectionProp.description, connectionProp.choices));
    }

    // toArray with an array of the right size fills that same array in list order and returns it.
    return driverPropertyInfo.toArray(new DriverPropertyInfo[driverPropertyInfo.size()]);
  }
  /**
   * Called only from getPropertyInfo for the two cloudhub URL forms. Returns a shorter fixed list
   * whose values are literal defaults, ignoring both the caller's Properties and the URL tail.
   * Unlike getPropertyInfo, it reports User and Password without a trailing space.
   */
  private DriverPropertyInfo[] getCloudhubPropertyInfo() {
    //Create DriverPropertyInfo objects for each connection property to be returned to the caller.
	Hashtable connectProps = new Hashtable();
    // Scratch variables mirror those in getPropertyInfo, so the blocks below keep the same shape.
    List<ConnectionProperty> connectionProperties = new ArrayList<ConnectionProperty>();
    String name = "";
    String desc = "";
    String[] choices = {};
    String[] tempChoices;
    boolean required = false;
    String propKey = "";
    String value = "";
    ConnectionProperty prop = null;
    // Values here are literals rather than props lookups. As in getPropertyInfo, the required
    // entries are AccessKey, SecretKey, Region, DataSource and Location.
    name = "AccessKey";
    value = "";
    desc = "Your AWS account access key. This value is accessible from your AWS security credentials page.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = true;
    propKey = name.toLowerCase();
    if (connectProps.containsKey(propKey)) {
      prop = (ConnectionProperty)connectProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
    // Required with an empty default, as in the full list.
    name = "SecretKey";
    value = "";
    desc = "Your AWS account secret key. This value is accessible from your AWS security credentials page.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = true;
    propKey = name.toLowerCase();
    if (connectProps.containsKey(propKey)) {
      prop = (ConnectionProperty)connectProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
    // The default NORTHERNVIRGINIA is the first entry of the list split below.
    name = "Region";
    value = "NORTHERNVIRGINIA";
    desc = "The hosting region for your Amazon Web Services.";
    // The same region list as in getPropertyInfo, so tools see identical choices for both URL
    // families.
    tempChoices = "NORTHERNVIRGINIA,OHIO,NORTHERNCALIFORNIA,OREGON,CENTRAL,IRELAND,FRANKFURT,LONDON,PARIS,SINGAPORE,SYDNEY,SEOUL,TOKYO,OSAKA-LOCAL,MUMBAI,SAOPAULO,BEIJING,NINGXIA,GOVCLOUD".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = true;
    propKey = name.toLowerCase();
    if (connectProps.containsKey(propKey)) {
      prop = (ConnectionProperty)connectProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
    // The default "JSON,TXT" is used as the value and is not split into choices.
    name = "IncludeFiles";
    value = "JSON,TXT";
    desc = "Comma-separated list of file extensions to include into the set of the files modeled as tables.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (connectProps.containsKey(propKey)) {
      prop = (ConnectionProperty)connectProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
    // The default "false", the same as the full list.
    name = "BackwardsCompatibilityMode";
    value = "false";
    desc = "Set BackwardsCompatibilityMode to true to use the JSON functionality and features available in the 2017 version.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (connectProps.containsKey(propKey)) {
      prop = (ConnectionProperty)connectProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
    // Three choices after the split; the default Document is the first.
    name = "DataModel";
    value = "Document";
    desc = "Specifies the data model to use when parsing JSON documents and generating the database metadata.";
    tempChoices = "Document,FlattenedDocuments,Relational".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (connectProps.containsKey(propKey)) {
      prop = (ConnectionProperty)connectProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
    // An empty default rather than a number, as in the full list.
    name = "FlattenArrays";
    value = "";
    desc = "By default, nested arrays are returned as strings of JSON. The FlattenArrays property can be used to flatten the elements of nested arrays into columns of their own. Set FlattenArrays to the number of elements you want to return from nested arrays.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (connectProps.containsKey(propKey)) {
      prop = (ConnectionProperty)connectProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
    // The default "true", matching the full list.
    name = "FlattenObjects";
    value = "true";
    desc = "Set FlattenObjects to true to flatten object properties into columns of their own. Otherwise, objects nested in arrays are returned as strings of JSON.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (connectProps.containsKey(propKey)) {
      prop = (ConnectionProperty)connectProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
    // Three choices after the split; the default is JSON.
    name = "JSONFormat";
    value = "JSON";
    desc = "Specifies the format of the JSON document.";
    tempChoices = "JSON,JSONRows,LDJSON".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (connectProps.containsKey(propKey)) {
      prop = (ConnectionProperty)connectProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
    // The default "-1" is reported as text.
    name = "MaxRows";
    value = "-1";
    desc = "Limits the number of rows returned rows when no aggregation or group by is used in the query.  This helps avoid performance issues at design time.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (connectProps.containsKey(propKey)) {
      prop = (ConnectionProperty)connectProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
    // An empty default and no choice list.
    name = "PseudoColumns";
    value = "";
    desc = "Indicates whether or not to include pseudo columns as columns to the table.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (connectProps.containsKey(propKey)) {
      prop = (ConnectionProperty)connectProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
    // The default "100", matching the full list.
    name = "RowScanDepth";
    value = "100";
    desc = "The number of rows to scan when dynamically determining columns for the table.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (connectProps.containsKey(propKey)) {
      prop = (ConnectionProperty)connectProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
    // The default "true", matching the full list.
    name = "SupportEnhancedSQL";
    value = "true";
    desc = "Enhances SQL functionality beyond what can be supported through the API directly, by enabling in-memory client-side processing.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (connectProps.containsKey(propKey)) {
      prop = (ConnectionProperty)connectProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
    // The default "60", matching the full list.
    name = "Timeout";
    value = "60";
    desc = "The value in seconds until the timeout error is thrown, canceling the operation.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (connectProps.containsKey(propKey)) {
      prop = (ConnectionProperty)connectProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
    // No choice list, because tempChoices comes from the empty string.
    name = "AuthScheme";
    value = "NONE";
    desc = "The scheme used for authentication. Accepted entries are NTLM, BASIC, DIGEST, NONE, or KERBEROSDELEGATION.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (connectProps.containsKey(propKey)) {
      prop = (ConnectionProperty)connectProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
    // Three choices after the split; the default Never is the first.
    name = "GenerateSchemaFiles";
    value = "Never";
    desc = "Specifies whether to generate a schema file from the parsed JSON document.";
    tempChoices = "Never,OnUse,OnStart".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (connectProps.containsKey(propKey)) {
      prop = (ConnectionProperty)connectProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
    // An empty default and no choice list.
    name = "JSONPath";
    value = "";
    desc = "The JSONPath of an array element that defines the separation of rows.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (connectProps.containsKey(propKey)) {
      prop = (ConnectionProperty)connectProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
    // Kept as "Password" in the result, because this method has no renaming loop.
    name = "Password";
    value = "";
    desc = "The password used to connect to a remote data source.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (connectProps.containsKey(propKey)) {
      prop = (ConnectionProperty)connectProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
    // An empty default; the description text is shared with DataSource.
    name = "URI";
    value = "";
    desc = "This property specifies a URI for the JSON resource location.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (connectProps.containsKey(propKey)) {
      prop = (ConnectionProperty)connectProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
    // Kept as "User" in the result, because this method has no renaming loop.
    name = "User";
    value = "";
    desc = "The username that will be used to connect to a remote data source.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (connectProps.containsKey(propKey)) {
      prop = (ConnectionProperty)connectProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
    // Required with an empty default.
    name = "DataSource";
    value = "";
    desc = "This property specifies a URI for the JSON resource location.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = true;
    propKey = name.toLowerCase();
    if (connectProps.containsKey(propKey)) {
      prop = (ConnectionProperty)connectProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
    // An empty default and no choice list.
    name = "CustomHeaders";
    value = "";
    desc = "Other headers as determined by the user (optional).";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (connectProps.containsKey(propKey)) {
      prop = (ConnectionProperty)connectProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
    // An empty default and no choice list.
    name = "CustomUrlParams";
    value = "";
    desc = "The custom query string to be included in the request.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (connectProps.containsKey(propKey)) {
      prop = (ConnectionProperty)connectProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
    // Three choices after the split; the default OFF is the first.
    name = "InitiateOAuth";
    value = "OFF";
    desc = "Set this property to initiate the process to obtain or refresh the OAuth access token when you connect.";
    tempChoices = "OFF,GETANDREFRESH,REFRESH".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (connectProps.containsKey(propKey)) {
      prop = (ConnectionProperty)connectProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
    // An empty default and no choice list.
    name = "OAuthClientId";
    value = "";
    desc = "The client Id assigned when you register your application with an OAuth authorization server.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (connectProps.containsKey(propKey)) {
      prop = (ConnectionProperty)connectProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
    // An empty default and no choice list.
    name = "OAuthClientSecret";
    value = "";
    desc = "The client secret assigned when you register your application with an OAuth authorization server.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (connectProps.containsKey(propKey)) {
      prop = (ConnectionProperty)connectProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
    // Three choices after the split; the default CODE is the first.
    name = "OAuthGrantType";
    value = "CODE";
    desc = "The grant type for the OAuth flow.";
    tempChoices = "CODE,CLIENT,PASSWORD".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (connectProps.containsKey(propKey)) {
      prop = (ConnectionProperty)connectProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
    // An empty default and no choice list.
    name = "OAuthVerifier";
    value = "";
    desc = "The verifier code returned from the OAuth authorization URL.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = false;
    propKey = name.toLowerCase();
    if (connectProps.containsKey(propKey)) {
      prop = (ConnectionProperty)connectProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
    // The last entry and required with an empty default, as in the full list.
    name = "Location";
    value = "";
    desc = "A path to the directory that contains the schema files defining tables, views, and stored procedures.";
    tempChoices = "".split(",");
    choices = tempChoices.length != 1 ? tempChoices :  null;
    required = true;
    propKey = name.toLowerCase();
    if (connectProps.containsKey(propKey)) {
      prop = (ConnectionProperty)connectProps.get(propKey);
      prop.description = desc;
      prop.name = name;
      prop.required = required;
      prop.choices = choices;
    } else {
      prop = new ConnectionProperty(name, value, required, desc, choices);
    }
    connectionProperties.add(prop);
    // Converts in list order; names pass through unchanged.
    List<DriverPropertyInfo> driverPropertyInfo = new ArrayList<DriverPropertyInfo>();
    for (int i = 0; i < connectionProperties.size(); i++) {
      ConnectionProperty connectionProp = connectionProperties.get(i);
      driverPropertyInfo.add(createPropertyInfo(connectionProp.name, connectionProp.value, connectionProp.required, connectionProp.description, connectionProp.choices));
    }
    int j = 0;
    return driverPropertyInfo.toArray(new DriverPropertyInfo[driverPropertyInfo.size()]);
  }

  /**
   * A mutable holder used while the property list is built. The fields are public so a
   * ConnectionProperty parsed from the URL can be updated in place with the canonical name,
   * description, required flag and choices. As a non-static inner class, each instance is tied to
   * an enclosing JSONDriver instance.
   */
  private class ConnectionProperty {
    public String name;
    public String value;
    public boolean required;
    public String description;
    public String[] choices;

	public ConnectionProperty(String name, String value, boolean required, String description, String[] choices) {
      this.name = name;
      this.value = value;
      this.required = required;
      this.description = description;
      this.choices = choices;
    }
  }
  private static void addPropertyToSink(PropertySink sink, String name, Properties props, String key, String defaultValue) {
    Object propObject = props.get(key);
    if (propObject instanceof InputStream) {
      sink.setProperty(name, propObject);
    } else {
      String value = (props.containsKey(key) ? props.get(key).toString() : defaultValue);
      sink.setProperty(name, value);
    }
  }
  /**
   * Used by connect to fill the defaults table. An InputStream value is stored as the object
   * itself; anything else is stored as its toString, or as the default when the key is absent. The
   * table key is the lower-case key, and name is not stored. Example: with batchsize absent, the
   * table gets batchsize -> "0".
   */
  private static void addPropertyToTable(Hashtable connectProps, String name, Properties props, String key, String defaultValue) {
    Object propObject = props.get(key);
    if (propObject instanceof InputStream) {
      connectProps.put(key, propObject);
    } else {
      String value = (props.containsKey(key) ? props.get(key).toString() : defaultValue);
      connectProps.put(key, value);
    }
  }
  /**
   * The DriverPropertyInfo constructor gets null as the value, and the field is set right after.
   * toString on a String returns the same text, and a null value stays null.
   */
  private DriverPropertyInfo createPropertyInfo(String name, String value, boolean required, String description, String[] choices) {
    DriverPropertyInfo info = new DriverPropertyInfo(name, null);
    info.value = (value != null) ? value.toString() : null;
    info.required = required;
    info.description = description;
    info.choices = choices;
    return info;
  }
  /**
   * Returns false, so JDBC clients are told that the driver does not claim full JDBC compliance.
   */
  public boolean jdbcCompliant(){
    return false;
  }
  /**
   * Throws the declared SQLFeatureNotSupportedException, since no parent logger is provided.
   */
  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException("Not supported yet.");
  }
}
