/*
 * Keeps embedded script texts in a static table of provider to script name to script text, filled
 * once when the class loads. Both keys are stored upper-case. Instances come only from
 * forProvider, which upper-cases the provider name and points the new instance at that provider's
 * map. Lookups then upper-case the requested name, so provider and script names are matched
 * case-insensitively. An unknown provider gives an instance with its own empty map, so every
 * lookup returns null and the name list is empty.
 */
package BelraNia;

import java.util.Enumeration;
import java.util.Hashtable;

public class JsonScriptTable  {

	/**
	 * Built in the static block and only read afterwards. Each inner map is handed to instances by
	 * reference in forProvider, so every table for one provider shares the same Hashtable object.
	 */
	private static Hashtable<String,Hashtable<String,String>> scriptsByProvider = new Hashtable<String,Hashtable<String,String>>();
	/**
	 * Starts as an empty map and is kept only when forProvider finds no entry for the provider;
	 * otherwise it is replaced by the shared provider map.
	 */
	private Hashtable<String,String> scripts = new Hashtable<String,String>();

static {

// JSON
Hashtable<String,String> JSON_RSD = new Hashtable<String,String>();
// The map is registered before it is filled; this works because the outer table holds the same
// object the following puts add to. The key is upper-cased so it matches the upper-cased lookup in
// forProvider.
scriptsByProvider.put ("JSON".toUpperCase(), JSON_RSD);
// Script names are stored upper-case because getScript upper-cases the requested name before the
// lookup. This script only calls the test-connection operation and binds its output to toout.
JSON_RSD.put ("SYS_CONNECT.RSD",
"<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
"  <rsb:info title=\"sys_connect\" description=\"This is a system table that allows you to test a connection.\">" +
"  </rsb:info>" +
"  <rsb:call op=\"jsonproviderTestConnection\" out=\"toout\" />" +
	"      </rsb:script>");
// Defines only a GET handler, which sets the method attribute and forwards every input to
// jsonproviderGet. The rows@next input carries the token used to fetch the next page.
JSON_RSD.put ("SYS_DATA.RSD",
"<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
"  <rsb:info title=\"sys_data\" description=\"This is a system table that provides data from an JSON Document. Normally you do not use this table directly. It is used when you access data from JSON services.\">" +
"    <input name=\"*\"           desc=\"Input varies depending on the table.\" />" +
"    <input name=\"TableName\"   desc=\"The name of the table.\" />" +
"    <input name=\"rows@next\"   desc=\"Next page token.\" />" +
"      </rsb:info>" +
"  " +
"  <rsb:script method=\"GET\">" +
"    <rsb:set attr=\"method\" value=\"GET\"/>" +
"    <rsb:call op=\"jsonproviderGet\">" +
"      <rsb:push />" +
"    </rsb:call>" +
"  </rsb:script>" +
"  </rsb:script>");
// This statement and the two that follow it on the same source lines register the disconnect
// script and the two catalog scripts. The catalog scripts push one item per column or per table
// from their provider operation.
JSON_RSD.put ("SYS_DISCONNECT.RSD",
"<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
"  <rsb:info title=\"Sys_Disconnect\" description=\"This is a system table that allows you to disconnect a connection.\">" +
"  </rsb:info>" +
"  " +
"  <rsb:call op=\"jsonproviderDisconnect\" input=\"_input\">" +
"    <rsb:push />" +
"  </rsb:call>" +
"</rsb:script>");JSON_RSD.put ("SYS_TABLECOLUMNS.RSD",
"<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
"    <rsb:info title=\"sys_tablecolumns\" description=\"This scripts lists the table columns.\">" +
"        <attr name=\"ColumnName\"       desc=\"The name of the column.\"/>" +
"        <attr name=\"IsKey\"            desc=\"Whether or not the column is a key.\"      xs:type=\"boolean\"/>" +
"        <attr name=\"SystemDataType\"   desc=\"The datatype of the column.\"/>" +
"        <attr name=\"IsReadOnly\"       desc=\"Whether or not the column is read-only.\"  xs:type=\"boolean\"/>" +
"        <attr name=\"Description\"      desc=\"The description of the column.\"/>" +
"        <input name=\"TableName\"       desc=\"The name of the table to describe.\"/>" +
"    </rsb:info>" +
"    " +
"    <rsb:call op=\"jsonproviderSysTableColumns\" out=\"column\">" +
"        <rsb:push item=\"column\"/>" +
"    </rsb:call>" +
"</rsb:script>");JSON_RSD.put ("SYS_TABLES.RSD",
"<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
"  <rsb:info title=\"sys_tables\" description=\"This lists the available tables.\">" +
"  <attr name=\"Id\" />" +
"  <attr name=\"SchemaName\" />" +
"  <attr name=\"CatalogName\" />" +
"  <attr name=\"Type\" />" +
"  <attr name=\"TableName\" desc=\"The name of the table.\" />" +
"  </rsb:info>" +
"  " +
"  <rsb:call op=\"jsonproviderSysTables\" out=\"table\">" +
"    <rsb:push item=\"table\"/>" +
"  </rsb:call>" +
"  </rsb:script>");
// Every input is forwarded unchanged to jsonproviderCreateSchema; only TableName is marked
// required in the script's own metadata.
JSON_RSD.put ("CREATESCHEMA.RSB",
"<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
"  <rsb:info title=\"CreateSchema\" desc=\"Creates a schema file for the collection.\">" +
"    <input name=\"TableName\"       desc=\"The name of the collection and also the name of the schema (RSD) file.\" required=\"True\"/>" +
"    <input name=\"URI\"             desc=\"The Uniform Resource Identifier (URI) of the JSON resource.\" />" +
"    <input name=\"JSONPath\"        desc=\"The JSONPath of an element that repeats at the same height within the JSON document (used to split the document into multiple rows).\" />" +
"    <input name=\"FileLocation\"    desc=\"The folder path where the generated schema (RSD) file will be stored. When specified the TableName will be used as the schema file name.\"  />" +
"    <input name=\"FileName\"        desc=\"The complete schema (RSD) file name of the generated schema. This input takes precedence of FileLocation.\"  />" +
"    " +
"    <output name=\"Result\"         desc=\"Returns Success or Failure.\"/>" +
"  </rsb:info>" +
"  <rsb:call op=\"jsonproviderCreateSchema\">" +
"    <rsb:push/>" +
"  </rsb:call>" +
"</rsb:script>");
// Sets the operation attribute to GetOAuthAccessToken and hands all inputs to utiladoCloudOAuth,
// pushing its toout result. The ignoreprefix value ggl is passed through as it stands. The refresh
// script below reuses the same operation and differs mainly by presetting the grant type.
JSON_RSD.put ("GETOAUTHACCESSTOKEN.RSB",
"<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
"  <rsb:info title=\"GetOAuthAccessToken\" description=\"Obtains the OAuth access token to be used for authentication with data sources using OAuth.\">" +
"    <input name=\"Other_Options\"      description=\"Other options to control behavior of OAuth.\" />" +
" " +
"    <!-- v1 -->" +
"    <input name=\"Cert\"               description=\"Path for a personal certificate .pfx file. Only available for OAuth 1.0.\" />" +
" " +
"    <input name=\"Cert_Password\"      description=\"Personal certificate password. Only available for OAuth 1.0.\" />" +
" " +
"    <input name=\"AuthToken\"          description=\"The request token returned by navigating to the URL returned by OAuthGetUserAuthorizationURL. Available only for OAuth 1.0.\" />" +
" " +
"    <input name=\"AuthSecret\"         description=\"The request secret key returned by OAuthGetUserAuthorizationURL. Available only for OAuth 1.0.\" />" +
" " +
"    <input name=\"Sign_Method\"        description=\"The signature method used to calculate the signature for OAuth 1.0.\" values=\"HMAC-SHA1,PLAINTEXT\"  default=\"HMAC-SHA1\"/>" +
"    <!-- end v1 -->" +
"    <input name=\"GrantType\"          description=\"Authorization grant type. Only available for OAuth 2.0.\" default=\"CODE\" values=\"CODE,PASSWORD,CLIENT,REFRESH\"/>" +
" " +
"    <input name=\"Post_Data\"          description=\"The post data to submit, if any.\" />" +
" " +
"    <input name=\"AuthMode\"       desc=\"The type of authentication mode to use.\" values=\"APP, WEB\" default=\"WEB\" />" +
"    <input name=\"Verifier\"       desc=\"The verifier code returned by the data source after permission for the app to connect has been granted.  WEB AuthMode only.\" />" +
"    <input name=\"Scope\"          desc=\"The scope of access to the APIs.  By default, access to all APIs used by this data provider will be specified.\" />" +
"    <input name=\"CallbackURL\"    desc=\"This field determines where the response is sent. \" />" +
"    <input name=\"ApprovalPrompt\" desc=\"This field indicates if the user should be reprompted for consent. The default is AUTO, so a given user should only see the consent page for a given set of scopes the first time through the sequence. If set to FORCE, then the user sees a consent page even if they have previously given consent to your application for a given set of scopes.\" />" +
"    <input name=\"AccessType\"     desc=\"This field indicates if your application needs to access a Google API when the user is not present at the browser. This parameter defaults to ONLINE. If your application needs to refresh access tokens when the user is not present at the browser, then use OFFLINE. This will result in your application obtaining a refresh token the first time your application exchanges an authorization code for a user.\" />" +
"    <input name=\"State\"          desc=\"This field indicates any state that may be useful to your application upon receipt of the response. Your application receives the same value it sent, as this parameter makes a round-trip to Google authorization server and back. Uses include redirecting the user to the correct resource in your site, using nonces, and mitigating cross-site request forgery.\" />" +
"    <output name=\"OAuthAccessToken\"  desc='The authentication token returned from Google. This can be used in subsequent calls to other operations for this particular service.'/>" +
"    <output name=\"OAuthAccessTokenSecret\" description=\"The OAuth access token secret.\"/>" +
"    <output name=\"OAuthRefreshToken\" desc='A token that may be used to obtain a new access token.'/>" +
"    <output name=\"ExpiresIn\"         desc='The remaining lifetime on the access token.'/>" +
"    <output name=\"*\"                      description=\"Other outputs that may be returned by the data source.\"/>" +
"    " +
"  </rsb:info>" +
"  <rsb:set attr=\"operation\" value=\"GetOAuthAccessToken\" />" +
"  <rsb:call op=\"utiladoCloudOAuth\" out=\"toout\" ignoreprefix=\"ggl\">" +
"    <rsb:push item=\"toout\" />" +
"  </rsb:call>" +
"\t</rsb:script>");
// Routes through the same utiladoCloudOAuth call as the access-token script, but presets
// response_type to CODE and Operation to GetOAuthAuthorizationURL, so the call returns the
// authorization URL and request tokens.
JSON_RSD.put ("GETOAUTHAUTHORIZATIONURL.RSB",
"<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
"  <rsb:info title=\"GetOAuthAuthorizationURL\" description=\"Obtains the OAuth authorization URL used for authentication with data sources using OAuth.\">" +
"  " +
"    <input name=\"CallbackURL\"    desc=\"The URL the user will be redirected to after authorizing your application.\" /> " +
"    <input name=\"Other_Options\"  desc=\"Other options to control the behavior of OAuth.\" />" +
" " +
"    <!-- v1 -->" +
"    <input name=\"Cert\"           desc=\"Path for a personal certificate .pfx file. Only available for OAuth 1.0.\" />" +
" " +
"    <input name=\"Cert_Password\"  desc=\"Personal certificate password. Only available for OAuth 1.0.\" />" +
" " +
"    <input name=\"Sign_Method\"    desc=\"The signature method used to calculate the signature for OAuth 1.0.\" values=\"HMAC-SHA1,PLAINTEXT\"  default=\"HMAC-SHA1\"/>" +
"    <!-- end v1 -->" +
"    <input name=\"OAuthParam:*\"   desc=\"Other parameters may be defined in the format 'param:paramname'.\" /> " +
"    " +
"    <input name=\"AuthMode\"       desc=\"The type of authentication mode to use.\" values=\"APP,WEB\"/>" +
"    <input name=\"Scope\"          desc=\"The scope of access to the APIs.  By default, access to all APIs used by this data provider will be specified.\" />" +
"    <input name=\"CallbackURL\"    desc=\"This field determines where the response is sent. \" />" +
"    <input name=\"ApprovalPrompt\" desc=\"This field indicates if the user should be reprompted for consent. The default is AUTO, so a given user should only see the consent page for a given set of scopes the first time through the sequence. If the value is FORCE, then the user sees a consent page even if they have previously given consent to your application for a given set of scopes.\"/>" +
"    <input name=\"AccessType\"     desc=\"This field indicates if your application needs to access a Google API when the user is not present at the browser. This parameter defaults to ONLINE. If your application needs to refresh access tokens when the user is not present at the browser, then use OFFLINE. This will result in your application obtaining a refresh token the first time your application exchanges an authorization code for a user.\" />" +
"    <input name=\"State\"          desc=\"This field indicates any state that may be useful to your application upon receipt of the response. Your application receives the same value it sent, as this parameter makes a round-trip to the Google authorization server and back. Possible uses include redirecting the user to the correct resource in your site, using nonces, and mitigating cross-site request forgery.\" />" +
"    <output name=\"AuthToken\"     desc=\"The authorization token, passed into the GetOAuthAccessToken stored procedure.\"/>" +
"    <output name=\"AuthSecret\"    desc=\"The authorization secret token, passed into the GetOAuthAccessToken stored procedure.\"/>" +
"    <output name=\"URL\"           desc='The URL to complete user authentication.'/>" +
"    " +
"  </rsb:info>" +
"  <rsb:set attr=\"response_type\" value=\"CODE\" />" +
"  <rsb:set attr=\"Operation\" value=\"GetOAuthAuthorizationURL\" />" +
"  <rsb:call op=\"utiladoCloudOAuth\" out=\"toout\" ignoreprefix=\"ggl\">" +
"    <rsb:push item=\"toout\" />" +
"  </rsb:call>" +
"\t</rsb:script>");
// Takes a required refresh token and fixes grant_type to REFRESH before calling the same OAuth
// operation as the access-token script, so the caller never picks the grant type.
JSON_RSD.put ("REFRESHOAUTHACCESSTOKEN.RSB",
"<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
"    <rsb:info title=\"RefreshOAuthAccessToken\" description=\"Exchanges a refresh token for a new access token.\">" +
  "        <input name=\"OAuthRefreshToken\"  desc=\"The refresh token returned from the original authorization code exchange.\" required='true' />" +
  "    <output name=\"OAuthAccessToken\"  desc='The authentication token returned from the data source. This can be used in subsequent calls to other operations for this particular service.'/>" +
  "    <output name=\"OAuthAccessTokenSecret\"    desc=\"The new OAuthAccessTokenSecret returned from the service.\"/>" +
  "    <output name=\"OAuthRefreshToken\" desc='The authentication token returned from the data source. This can be used in subsequent calls to other operations for this particular service.'/>" +
  "    <output name=\"ExpiresIn\"         desc='The remaining lifetime on the access token.'/>" +
  "    " +
  "  </rsb:info>" +
  "  <rsb:set attr=\"grant_type\" value=\"REFRESH\" />" +
  "  <rsb:set attr=\"Operation\" value=\"GetOAuthAccessToken\" />" +
  "  <rsb:call op=\"utiladoCloudOAuth\" out=\"toout\" ignoreprefix=\"ggl\">" +
  "    <rsb:push item=\"toout\" />" +
  "  </rsb:call>" +
  "\t</rsb:script>");
// Marked hidden in its metadata. Unlike the scripts above it has no rsb:call block and pushes the
// result of coreClearMetadataCache directly.
JSON_RSD.put ("SYS_CLEARMETADATACACHE.RSB",
  "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
  "  <rsb:info title=\"SYS_CLEARMETADATACACHE\" description=\"\" other:ishidden=\"true\">" +
  "    <input name=\"CacheType\" desc=\"The cache type.\" values=\"All,Tables,Views,TableColumns,Procedures,ProcedureParameters\" />" +
  "    <input name=\"Name\" desc=\"The table or procedure name.\"/>" +
  "  </rsb:info>" +
  "  <rsb:push op=\"coreClearMetadataCache\"/>" +
  "</rsb:script>");
// Also hidden, and it likewise pushes the core operation's result directly. Name, Email and
// FileLocation are all declared required.
JSON_RSD.put ("SYS_INSTALLTRIALLICENSE.RSB",
  "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
  "  <rsb:info title=\"SYS_INSTALLTRIALLICENSE\" description=\"\" other:ishidden=\"true\">" +
  "    <input name=\"Name\"         required =\"true\"     desc=\"The user name.\"/>" +
  "    <input name=\"Email\"        required =\"true\"     desc=\"The user email address.\"/>" +
  "    <input name=\"FileLocation\" required =\"true\"     desc=\"The location to store the license file.\"/>" +
  "  </rsb:info>" +
  "  <rsb:push op=\"coreInstallLicense\"/>" +
  "</rsb:script>");
}

/**
 * Private so that every instance comes from forProvider and holds a provider's shared map or the
 * empty default.
 */
private JsonScriptTable() {}

/**
 * Returns null for a null or empty name before the lookup; Hashtable rejects null keys, so the
 * guard also prevents a NullPointerException. Otherwise the name is upper-cased first, so
 * sys_tables.rsd resolves to the entry stored as SYS_TABLES.RSD, and an unknown name gives null.
 */
public String getScript (String name) {
  String script = null;
  if (name == null || name.length() <= 0) return script;
  String key = name.toUpperCase();
  if (scripts.containsKey(key)) script = scripts.get(key);
  return script;
}

/**
 * True only when getScript finds a non-null text, so null and empty names report false.
 */
public boolean hasScript (String name) {
return (getScript(name) != null);
}

/**
 * Copies the current keys into a new array sized from the map, in the order the Hashtable
 * enumerates them rather than sorted. The names come back in their stored upper-case form, and an
 * unknown provider yields an empty array.
 */
public String[] getScriptNames() {
  Enumeration names = scripts.keys();
  String[] result = new String[scripts.size()];
  int count = 0;
  while (names.hasMoreElements()) {
    result[count++] = (String) names.nextElement();
  }
  return result;
}

/**
 * Shortcut for the JSON provider; the name is upper-cased inside forProvider anyway.
 */
public static JsonScriptTable forJson() throws JsonException {
  return forProvider ("JSON");
}

/**
 * Upper-cases the provider so json and JSON find the same entry; a null provider throws a
 * NullPointerException from toUpperCase. Each call creates a new instance, but instances for the
 * same provider share one map.
 */
public static JsonScriptTable forProvider(String provider)
throws JsonException {
  String providerKey = provider.toUpperCase();
	JsonScriptTable scriptTable = new JsonScriptTable();
  // Without a match the instance keeps its empty default map instead of failing, so callers must
  // check hasScript or null results.
  if (scriptsByProvider.containsKey(providerKey))  {
    scriptTable.scripts = scriptsByProvider.get(providerKey);
  }
return scriptTable;
}

}
