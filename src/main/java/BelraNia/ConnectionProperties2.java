package BelraNia;

import java.util.Hashtable;

/**
 * Static metadata for one provider build, with a connection-property table, the sensitive-property
 * names, reserved words, messages and data-sync values. Everything is static, and no instance
 * state is kept.
 */
class ConnectionProperties2 {

    /**
     * Public and non-final, so any caller can reassign these identity strings at run time. Code
     * that reads them should not assume the values shown here.
     */
    public static String version = "6886";

    public static String providerName = "cdata.jdbc.json";

    public static String productCode = "DJRDV";

    public static String dataFormat = "JSON";




    /**
     * Builds a fresh flat array on every call and hands it to PropertyList, which reads it in
     * strides of ten. Any entry added here must push exactly ten strings, or every later property
     * shifts and is read with the wrong fields. Each property's fields run in this order: display
     * name, description, type, comma-separated allowed values (empty means free text), default,
     * category (empty when uncategorized), a "true"/"false" flag, an empty slot, another "false"
     * flag, and finally the key name. For example, Data Model has allowed values
     * "Document,FlattenedDocuments,Relational" and default "Document". The default should be one
     * of the listed values when a list is given.
     */
    public static PropertyList getConnectionProperties() {
        // A raw List keeps this body to plain add calls. The cast at the return is what restores
        // String[].
        java.util.List list = new java.util.ArrayList();

// Ten entries per property, the last one being its key name.
list.add("Access Key"); 
// The fields are all strings, even for Boolean and Integer properties. Defaults such as "0", "-1"
// and "True" stay unparsed here, so their parsing and case handling happen wherever PropertyList
// is consumed.
list.add("Your AWS account access key. This value is accessible from your AWS security credentials page."); 
list.add("String"); 
list.add(""); 
list.add(""); 
list.add("Authentication"); 
list.add("true"); 
list.add(""); 
list.add("false"); 
list.add("AccessKey");
// Entries are kept in alphabetical order of display name. Nothing here depends on that order apart
// from the stride of ten, but keeping it makes duplicates easy to spot.
list.add("Auth Scheme"); 
list.add("The scheme used for authentication. Accepted entries are NTLM, BASIC, DIGEST, NONE, or KERBEROSDELEGATION."); 
list.add("String"); 
list.add(""); 
list.add("NONE"); 
list.add("Connection"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("AuthScheme");
list.add("Auto Cache"); 
list.add("Automatically caches the results of SELECT queries into a cache database specified by either CacheLocation or both of CacheConnection and CacheProvider . Configured with CacheQueryResult ."); 
list.add("Boolean"); 
list.add(""); 
list.add("false"); 
list.add("Caching"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("AutoCache");
list.add("Backwards Compatibility Mode"); 
list.add("Set BackwardsCompatibilityMode to true to use the JSON functionality and features available in the 2017 version."); 
list.add("Boolean"); 
list.add(""); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("BackwardsCompatibilityMode");
list.add("Batch Size"); 
list.add("The maximum size of each batch operation to submit."); 
list.add("Integer"); 
list.add(""); 
list.add("0"); 
list.add(""); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("BatchSize");
list.add("Cache Connection"); 
list.add("The connection string for the cache database. Always used in conjunction with CacheProvider . Setting both properties will override the value set for CacheLocation for caching data."); 
list.add("String"); 
list.add(""); 
list.add(""); 
list.add("Caching"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("CacheConnection");
list.add("Cache Driver"); 
list.add("The database driver to be used to cache data."); 
list.add("String"); 
list.add(""); 
list.add(""); 
list.add("Caching"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("CacheDriver");
list.add("Cache Location"); 
list.add("Specifies the path to the cache when caching to a file."); 
list.add("String"); 
list.add(""); 
list.add(""); 
list.add("Caching"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("CacheLocation");
list.add("Cache Metadata"); 
list.add("Whether or not to cache the table metadata to a file store."); 
list.add("Boolean"); 
list.add(""); 
list.add("false"); 
list.add("Caching"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("CacheMetadata");
list.add("Cache Query Result"); 
list.add("With AutoCache set, caches each row read from a SELECT query's results. Without this, the provider will attempt to fully replicate the table before executing the actual query against the replication database."); 
list.add("Boolean"); 
list.add(""); 
list.add("false"); 
list.add("Caching"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("CacheQueryResult");
list.add("Callback URL"); 
list.add("The OAuth callback URL to return to when authenticating. This value must match the callback URL you specify in your app settings."); 
list.add("String"); 
list.add(""); 
list.add(""); 
list.add("OAuth"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("CallbackURL");
list.add("Connection Life Time"); 
list.add("The maximum lifetime of a connection in seconds. Once the time has elapsed, the connection object is disposed."); 
list.add("String"); 
list.add(""); 
list.add("0"); 
list.add(""); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("ConnectionLifeTime");
list.add("Connect On Open"); 
list.add("Species whether to connect to the JSON when the connection is opened."); 
list.add("Boolean"); 
list.add(""); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("ConnectOnOpen");
list.add("Custom Headers"); 
list.add("Other headers as determined by the user (optional)."); 
list.add("String"); 
list.add(""); 
list.add(""); 
list.add("Misc"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("CustomHeaders");
list.add("Custom Url Params"); 
list.add("The custom query string to be included in the request."); 
list.add("String"); 
list.add(""); 
list.add(""); 
list.add("Misc"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("CustomUrlParams");
// This is one of the few entries with a closed value list. A new data model value must be added to
// the list here as well as to the default if it changes.
list.add("Data Model"); 
list.add("Specifies the data model to use when parsing JSON documents and generating the database metadata."); 
list.add("String"); 
list.add("Document,FlattenedDocuments,Relational"); 
list.add("Document"); 
list.add(""); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("DataModel");
// The seventh field is "true" only for Access Key, Data Source, Location, Region and Secret Key.
// Changing it on other entries changes which properties are flagged this way wherever PropertyList
// exposes that field.
list.add("Data Source"); 
list.add("This property specifies a URI for the JSON resource location."); 
list.add("String"); 
list.add(""); 
list.add(""); 
list.add("Database"); 
list.add("true"); 
list.add(""); 
list.add("false"); 
list.add("DataSource");
list.add("Firewall Password"); 
list.add("A password used to authenticate to a proxy-based firewall."); 
list.add("String"); 
list.add(""); 
list.add(""); 
list.add("Firewall"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("FirewallPassword");
list.add("Firewall Port"); 
list.add("The TCP port for a proxy-based firewall."); 
list.add("String"); 
list.add(""); 
list.add(""); 
list.add("Firewall"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("FirewallPort");
list.add("Firewall Server"); 
list.add("The name or IP address of a proxy-based firewall."); 
list.add("String"); 
list.add(""); 
list.add(""); 
list.add("Firewall"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("FirewallServer");
list.add("Firewall Type"); 
list.add("The protocol used by a proxy-based firewall."); 
list.add("String"); 
list.add("NONE,TUNNEL,SOCKS4,SOCKS5"); 
list.add("NONE"); 
list.add("Firewall"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("FirewallType");
list.add("Firewall User"); 
list.add("The user name to use to authenticate with a proxy-based firewall."); 
list.add("String"); 
list.add(""); 
list.add(""); 
list.add("Firewall"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("FirewallUser");
list.add("Flatten Arrays"); 
list.add("By default, nested arrays are returned as strings of JSON. The FlattenArrays property can be used to flatten the elements of nested arrays into columns of their own. Set FlattenArrays to the number of elements you want to return from nested arrays."); 
list.add("String"); 
list.add(""); 
list.add(""); 
list.add(""); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("FlattenArrays");
list.add("Flatten Objects"); 
list.add("Set FlattenObjects to true to flatten object properties into columns of their own. Otherwise, objects nested in arrays are returned as strings of JSON."); 
list.add("Boolean"); 
list.add(""); 
list.add("true"); 
list.add(""); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("FlattenObjects");
list.add("Generate Schema Files"); 
list.add("Specifies whether to generate a schema file from the parsed JSON document."); 
list.add("String"); 
list.add("Never,OnUse,OnStart"); 
list.add("Never"); 
list.add("Connection"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("GenerateSchemaFiles");
list.add("Include Files"); 
list.add("Comma-separated list of file extensions to include into the set of the files modeled as tables."); 
list.add("String"); 
list.add(""); 
list.add("JSON,TXT"); 
list.add(""); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("IncludeFiles");
list.add("Initiate OAuth"); 
list.add("Set this property to initiate the process to obtain or refresh the OAuth access token when you connect."); 
list.add("String"); 
list.add("OFF,GETANDREFRESH,REFRESH"); 
list.add("OFF"); 
list.add("OAuth"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("InitiateOAuth");
list.add("JSON Format"); 
list.add("Specifies the format of the JSON document."); 
list.add("String"); 
list.add("JSON,JSONRows,LDJSON"); 
list.add("JSON"); 
list.add(""); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("JSONFormat");
list.add("JSON Path"); 
list.add("The JSONPath of an array element that defines the separation of rows."); 
list.add("String"); 
list.add(""); 
list.add(""); 
list.add("Connection"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("JSONPath");
list.add("Location"); 
list.add("A path to the directory that contains the schema files defining tables, views, and stored procedures."); 
list.add("String"); 
list.add(""); 
list.add(""); 
list.add("Schema"); 
list.add("true"); 
list.add(""); 
list.add("false"); 
list.add("Location");
list.add("Logfile"); 
list.add("A path to the log file."); 
list.add("String"); 
list.add(""); 
list.add(""); 
list.add("Logging"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("Logfile");
list.add("Max Log File Size"); 
list.add("A string specifying the maximum size in bytes for a log file (ex: 10MB).  When the limit is hit, a new log is created in the same folder with the date and time appended to the end."); 
list.add("String"); 
list.add(""); 
list.add("100MB"); 
list.add("Logging"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("MaxLogFileSize");
list.add("Max Rows"); 
list.add("Limits the number of rows returned rows when no aggregation or group by is used in the query.  This helps avoid performance issues at design time."); 
list.add("String"); 
list.add(""); 
list.add("-1"); 
list.add(""); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("MaxRows");
list.add("OAuth Access Token"); 
list.add("The access token for connecting using OAuth."); 
list.add("String"); 
list.add(""); 
list.add(""); 
list.add("OAuth"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("OAuthAccessToken");
list.add("OAuth Access Token Secret"); 
list.add("The OAuth access token secret for connecting using OAuth."); 
list.add("String"); 
list.add(""); 
list.add(""); 
list.add("OAuth"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("OAuthAccessTokenSecret");
list.add("OAuth Access Token URL"); 
list.add("The URL to retrieve the OAuth access token from."); 
list.add("String"); 
list.add(""); 
list.add(""); 
list.add("OAuth"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("OAuthAccessTokenURL");
list.add("OAuth Authorization URL"); 
list.add("The authorization URL for the OAuth service."); 
list.add("String"); 
list.add(""); 
list.add(""); 
list.add("OAuth"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("OAuthAuthorizationURL");
list.add("OAuth Client Id"); 
list.add("The client Id assigned when you register your application with an OAuth authorization server."); 
list.add("String"); 
list.add(""); 
list.add(""); 
list.add("OAuth"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("OAuthClientId");
list.add("OAuth Client Secret"); 
list.add("The client secret assigned when you register your application with an OAuth authorization server."); 
list.add("String"); 
list.add(""); 
list.add(""); 
list.add("OAuth"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("OAuthClientSecret");
list.add("OAuth Grant Type"); 
list.add("The grant type for the OAuth flow."); 
list.add("String"); 
list.add("CODE,CLIENT,PASSWORD"); 
list.add("CODE"); 
list.add("OAuth"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("OAuthGrantType");
list.add("OAuth Params"); 
list.add("A comma-separated list of other parameters to submit in the request for the OAuth access token in the format paramname=value."); 
list.add("String"); 
list.add(""); 
list.add(""); 
list.add("OAuth"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("OAuthParams");
list.add("OAuth Refresh Token"); 
list.add("The OAuth refresh token for the corresponding OAuth access token."); 
list.add("String"); 
list.add(""); 
list.add(""); 
list.add("OAuth"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("OAuthRefreshToken");
list.add("OAuth Refresh Token URL"); 
list.add("The URL to refresh the OAuth token from."); 
list.add("String"); 
list.add(""); 
list.add(""); 
list.add("OAuth"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("OAuthRefreshTokenURL");
list.add("OAuth Request Token URL"); 
list.add("The URL the service provides to retrieve request tokens from. Required in OAuth 1.0."); 
list.add("String"); 
list.add(""); 
list.add(""); 
list.add("OAuth"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("OAuthRequestTokenURL");
list.add("OAuth Settings Location"); 
list.add("The location of the settings file where OAuth values are saved when InitiateOAuth is set to GETANDREFRESH or REFRESH. Alternatively, this can be held in memory by specifying a value starting with memory://."); 
list.add("String"); 
list.add(""); 
// Default path literal with doubled backslashes, which is Java escaping for a single backslash.
// The %APPDATA% token is left unexpanded in this string.
list.add("%APPDATA%\\ExampleSoft\\JSON Data Provider\\OAuthSettings.txt"); 
list.add("OAuth"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("OAuthSettingsLocation");
list.add("OAuth Verifier"); 
list.add("The verifier code returned from the OAuth authorization URL."); 
list.add("String"); 
list.add(""); 
list.add(""); 
list.add("OAuth"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("OAuthVerifier");
list.add("OAuth Version"); 
list.add("The version of OAuth being used."); 
list.add("String"); 
list.add("Disabled,1.0,2.0"); 
list.add("Disabled"); 
list.add("OAuth"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("OAuthVersion");
list.add("Offline"); 
list.add("Use offline mode to get the data from the cache instead of the live source."); 
list.add("Boolean"); 
list.add(""); 
list.add("false"); 
list.add("Caching"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("Offline");
list.add("Other"); 
list.add("Hidden properties needed only in specific use cases."); 
list.add("String"); 
list.add(""); 
list.add(""); 
list.add(""); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("Other");
list.add("Password"); 
list.add("The password used to connect to a remote data source."); 
list.add("String"); 
list.add(""); 
list.add(""); 
list.add("Connection"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("Password");
list.add("Pool Idle Timeout"); 
list.add("The allowed idle time for a connection before it is closed."); 
list.add("String"); 
list.add(""); 
list.add(""); 
list.add(""); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("PoolIdleTimeout");
list.add("Pool Max Size"); 
list.add("The maximum connections in the pool."); 
list.add("String"); 
list.add(""); 
list.add("100"); 
list.add(""); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("PoolMaxSize");
list.add("Pool Min Size"); 
list.add("The minimum number of connections in the pool."); 
list.add("String"); 
list.add(""); 
list.add("1"); 
list.add(""); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("PoolMinSize");
list.add("Pool Wait Time"); 
list.add("The max seconds to wait for an available connection."); 
list.add("String"); 
list.add(""); 
list.add(""); 
list.add(""); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("PoolWaitTime");
list.add("Proxy Auth Scheme"); 
list.add("The authentication type to use to authenticate to the ProxyServer proxy."); 
list.add("String"); 
list.add("BASIC,DIGEST,NONE,NEGOTIATE,NTLM,PROPRIETARY"); 
list.add("BASIC"); 
list.add("Proxy"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("ProxyAuthScheme");
list.add("Proxy Auto Detect"); 
list.add("This indicates whether to use the system proxy settings or not. Set ProxyAutoDetect to FALSE to use custom proxy settings. This  takes precedence over other proxy settings."); 
list.add("Boolean"); 
list.add(""); 
list.add("True"); 
list.add("Proxy"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("ProxyAutoDetect");
list.add("Proxy Exceptions"); 
list.add("A semicolon separated list of hosts or IPs that will be exempt from connecting through the ProxyServer ."); 
list.add("String"); 
list.add(""); 
list.add(""); 
list.add("Proxy"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("ProxyExceptions");
list.add("Proxy Password"); 
list.add("A password to be used to authenticate to the ProxyServer proxy."); 
list.add("String"); 
list.add(""); 
list.add(""); 
list.add("Proxy"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("ProxyPassword");
list.add("Proxy Port"); 
list.add("The TCP port the ProxyServer proxy is running on."); 
list.add("String"); 
list.add(""); 
list.add("80"); 
list.add("Proxy"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("ProxyPort");
list.add("Proxy Server"); 
list.add("The hostname or IP address of a proxy to route HTTP traffic through."); 
list.add("String"); 
list.add(""); 
list.add(""); 
list.add("Proxy"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("ProxyServer");
list.add("Proxy SSL Type"); 
list.add("The SSL type to use when connecting to the ProxyServer proxy."); 
list.add("String"); 
list.add("AUTO,ALWAYS,NEVER,TUNNEL"); 
list.add("AUTO"); 
list.add("Proxy"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("ProxySSLType");
list.add("Proxy User"); 
list.add("A user name to be used to authenticate to the ProxyServer proxy."); 
list.add("String"); 
list.add(""); 
list.add(""); 
list.add("Proxy"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("ProxyUser");
list.add("Pseudo Columns"); 
list.add("Indicates whether or not to include pseudo columns as columns to the table."); 
list.add("String"); 
list.add(""); 
list.add(""); 
list.add(""); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("PseudoColumns");
list.add("Readonly"); 
list.add("You can use this property to enforce read-only access to JSON from the provider."); 
list.add("Boolean"); 
list.add(""); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("Readonly");
list.add("Region"); 
list.add("The hosting region for your Amazon Web Services."); 
list.add("String"); 
list.add("NORTHERNVIRGINIA,OHIO,NORTHERNCALIFORNIA,OREGON,CENTRAL,IRELAND,FRANKFURT,LONDON,PARIS,SINGAPORE,SYDNEY,SEOUL,TOKYO,OSAKA-LOCAL,MUMBAI,SAOPAULO,BEIJING,NINGXIA,GOVCLOUD"); 
list.add("NORTHERNVIRGINIA"); 
list.add("Authentication"); 
list.add("true"); 
list.add(""); 
list.add("false"); 
list.add("Region");
list.add("Row Scan Depth"); 
list.add("The number of rows to scan when dynamically determining columns for the table."); 
list.add("String"); 
list.add(""); 
list.add("100"); 
list.add(""); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("RowScanDepth");
// Describes the runtime licensing key. It is not listed in getSensitiveProperties, so only the
// three password keys are reported as sensitive.
list.add("RTK"); 
list.add("The runtime key used for licensing."); 
list.add("String"); 
list.add(""); 
list.add(""); 
list.add(""); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("RTK");
list.add("Secret Key"); 
list.add("Your AWS account secret key. This value is accessible from your AWS security credentials page."); 
list.add("String"); 
list.add(""); 
list.add(""); 
list.add("Authentication"); 
list.add("true"); 
list.add(""); 
list.add("false"); 
list.add("SecretKey");
list.add("SSL Server Cert"); 
list.add("The certificate to be accepted from the server when connecting using TLS/SSL."); 
list.add("String"); 
list.add(""); 
list.add(""); 
list.add(""); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("SSLServerCert");
list.add("Support Enhanced SQL"); 
list.add("Enhances SQL functionality beyond what can be supported through the API directly, by enabling in-memory client-side processing."); 
list.add("Boolean"); 
list.add(""); 
list.add("true"); 
list.add(""); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("SupportEnhancedSQL");
list.add("Tables"); 
list.add("Restrict the tables reported to a subset of the available tables. For example: Tables=TableA,TableB,TableC."); 
list.add("String"); 
list.add(""); 
list.add(""); 
list.add("Schema"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("Tables");
list.add("Timeout"); 
list.add("The value in seconds until the timeout error is thrown, canceling the operation."); 
list.add("String"); 
list.add(""); 
list.add("60"); 
list.add(""); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("Timeout");
list.add("URI"); 
list.add("This property specifies a URI for the JSON resource location."); 
list.add("String"); 
list.add(""); 
list.add(""); 
list.add("Connection"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("URI");
list.add("Use Connection Pooling"); 
list.add("Enables connection pooling."); 
list.add("Boolean"); 
list.add(""); 
list.add("False"); 
list.add(""); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("UseConnectionPooling");
list.add("User"); 
list.add("The username that will be used to connect to a remote data source."); 
list.add("String"); 
list.add(""); 
list.add(""); 
list.add("Connection"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("User");
list.add("Verbosity"); 
list.add("The verbosity level that determines the amount of detail included in the log file."); 
list.add("String"); 
list.add(""); 
list.add("1"); 
list.add("Logging"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("Verbosity");
list.add("Views"); 
list.add("Restrict the views reported to a subset of the available tables. For example: Views=ViewsA,ViewsB,ViewsC."); 
list.add("String"); 
list.add(""); 
list.add(""); 
list.add("Schema"); 
list.add("false"); 
list.add(""); 
list.add("false"); 
list.add("Views");



        // The size of the array equals ten times the number of properties. The table currently has
        // 77 properties, so the array holds 770 strings.
        return new PropertyList((String[])list.toArray(new String[list.size()]));
    }

    /**
     * Returns key names, the tenth field of each property, not display names. Each name must match
     * the spelling used in getConnectionProperties exactly, or the match fails. A new list is
     * built on every call, so callers may change the result without affecting later calls.
     */
    public static String[] getSensitiveProperties() {
        java.util.List list = new java.util.ArrayList();

list.add("FirewallPassword"); 
list.add("Password"); 
list.add("ProxyPassword");


        return (String[])list.toArray(new String[0]);
    }

    /**
     * Built lazily on the first call and then reused. Hashtable makes single put and lookup calls
     * synchronized, but the null check and fill are not atomic. Concurrent first calls can
     * therefore each build a table, and the last assignment wins.
     */
    private static volatile Hashtable<String, Boolean> reservedKeywords;

    /**
     * The lookup is case-insensitive because the stored keys are lowercase and the input is
     * lowercased. A null keyword throws NullPointerException from toLowerCase. toLowerCase uses
     * Locale.ROOT, so the result does not depend on the default locale.
     */
    public static boolean isReservedKeyword(String keyword) {
        if (reservedKeywords == null) {
            // The table is filled in a local variable and assigned to the field only after the
            // puts, so other threads never see a partly filled table.
            Hashtable<String, Boolean> reservedKeywords = new Hashtable<>();

reservedKeywords.put("oauth",true); 
reservedKeywords.put("transactions",true); 
reservedKeywords.put("assignedid",true); 
reservedKeywords.put("select",true); 
reservedKeywords.put("insert",true); 
reservedKeywords.put("update",true); 
reservedKeywords.put("delete",true);

            ConnectionProperties2.reservedKeywords = reservedKeywords;
        }

        return reservedKeywords.containsKey(keyword.toLowerCase(java.util.Locale.ROOT));
    }

    /**
     * Cached by getMessages after its first call.
     */
    private static String[] messages;

    /**
     * Returns a shared array of length zero. The same instance is returned on every later call, so
     * a caller that writes into it affects all other callers, although an empty array has no
     * elements to change.
     */
    public static String[] getMessages() {
        if (messages == null) {
            java.util.List list = new java.util.ArrayList();

            messages = (String[])list.toArray(new String[0]);
        }

        return messages;
    }

    /**
     * The entry names are compared case-insensitively. Any other name, including null, returns
     * null. equalsIgnoreCase accepts a null argument without throwing.
     */
    public static String getDataSyncValue(String entry) {
        if ("DataSyncVer".equalsIgnoreCase(entry)) {
            return "Starter";
        }
        if ("DataSyncCat".equalsIgnoreCase(entry)) {
            return "Source";
        }
        return null;
    }
}
