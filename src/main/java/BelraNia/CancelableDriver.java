package BelraNia;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * delegate and handler come from BaseConnector; handler is the key/value settings object that
 * every token read and write in this class goes through.
 */
public class CancelableDriver extends BaseConnector implements ConnectionService, OAuthSession
{
    /**
     * Monitor handed to JsonUtil.sleep for the 50 ms waits in authenticate's lock and lease loops.
     */
    private static final Object SLEEP_LOCK = new Object();

    /**
     * Keys into handler. The in-memory token keys override their _persist_ twins when both are
     * set.
     */
    public static final String INITIATE_OAUTH_KEY = "initiateoauth";
    public static final String XAUTH_PROPERTIES_KEY = "xauthproperties";
    public static final String AUTH_MODE_KEY = "authmode";
    public static final String ACCESS_TOKEN_KEY = "oauthaccesstoken";
    public static final String EXPIRES_IN_KEY = "expiresin";
    public static final String REFRESH_TOKEN_KEY = "oauthrefreshtoken";
    public static final String ACCESS_TOKEN_SECRET_KEY = "oauthaccesstokensecret";
    public static final String CLIENT_ID_KEY = "oauthclientid";
    public static final String CLIENT_SECRET_KEY = "oauthclientsecret";
    public static final String SERVER_URL_KEY = "oauthserverurl";
    public static final String JWT_CERT_KEY = "oauthjwtcert";
    public static final String VERIFIER_KEY = "oauthverifier";
    public static final String GRANT_TYPE_KEY = "oauthgranttype";
    public static final String COMPANY_ID_KEY = "companyid";
	public static final String INSTANCE_URL_KEY = "instanceurl";
    /**
     * Script names passed to callScript. GET_TOKEN_PROCEDURE is the procedure name that
     * shouldAuthenticate looks up to decide whether token retrieval is available at all.
     */
    public static final String GET_TOKEN_PROCEDURE_RSB = "GetOAuthAccessToken.rsb";
    public static final String GET_TOKEN_PROCEDURE = "GetOAuthAccessToken";
    public static final String REFRESH_TOKEN_PROCEDURE_RSB = "RefreshOAuthAccessToken.rsb";

    /**
     * Keys under which values read from or written to the settings store are kept in handler;
     * buildSettingsText writes each one as its own line.
     */
    public static final String PERSIST_PREFIX = "_persist_";
    public static final String PERSIST_TOKEN_TIMESTAMP_KEY = "_persist_token_timestamp";
    public static final String PERSIST_EXPIRES_IN_KEY = "_persist_oauthexpiresin";
    public static final String PERSIST_ACCESS_TOKEN_KEY = "_persist_oauthaccesstoken";
    public static final String PERSIST_REFRESH_TOKEN_KEY = "_persist_oauthrefreshtoken";
    public static final String PERSIST_ACCESS_TOKEN_SECRET_KEY = "_persist_oauthaccesstokensecret";
    public static final String PERSIST_SERVER_URL_KEY = "_persist_oauthserverurl";
    public static final String PERSIST_INSTANCE_URL_KEY = "_persist_instanceurl";

    public static final Hashtable<String, String> MEMORY_SETTINGS = new Hashtable<String, String>();

	public static final String PERSIST_COMPANY_ID_KEY = "_persist_companyid";
    /**
     * Milliseconds. authenticate raises any smaller value to MIN_TOKEN_LEASE_MILLIS.
     */
    public static final String TOKEN_LEASE_TIME_KEY = "OAuthTokenLeaseTime";

    /**
     * When this setting is false, ensureAuthOnPage skips authentication; otherwise it defaults to
     * true.
     */
    public static final String ENSURE_OAUTH_NEXTPAGE_KEY = "_nextpage_ensureoauth";

    private static final int FLAG_OFF = 0;
    private static final int FLAG_ON = 1;

    /**
     * Values returned by getInitiateMode; MODE_OFF turns off both the retry path and token
     * requests.
     */
    private static final int MODE_OFF = 0;
    private static final int MODE_GET_AND_REFRESH = 1;
    private static final int MODE_REFRESH = 2;

    /**
     * Lower bound for the token lease and for the stale-lock age that authenticate uses.
     */
    private static final int MIN_TOKEN_LEASE_MILLIS = 2000;
    /**
     * Result of getTokenStatus: NotFound means no access token, and Unknown means the lifetime or
     * the timestamp is missing. Expiring means the token is near its end but not more than 2 s
     * past it, and Expired means it is at least 2 s past its lifetime.
     */
    private enum TokenStatus
    {
        Valid, Expired, Expiring, Unknown, NotFound;
    }

    /**
     * Static, so authenticate runs in only one instance at a time, across all instances of this
     * class.
     */
    private static final Object SYNC_LOCK = new Object();
    private String settingsLocation = null;
    /**
     * It starts as true, so read and write errors on the settings store are raised as
     * OauthException instead of being ignored.
     */
    private boolean failOnSettingsError = true;
    /**
     * True only while shouldAuthenticate runs. It stops the nested getProcedures call from
     * re-entering the check, and it lets getCatalogs and getSchemas know a check is in progress.
     */
    private boolean resolvingToken = false;
    /**
     * Limits the JsonException2 retry to one attempt per call. This is per-instance state, shared
     * by every wrapper method.
     */
    private boolean retryingCall = false;

    /**
     * Mapping from persist key to in-memory key.
     */
    protected Hashtable<String, String> persistKeyMap = new Hashtable<String, String>();

    /**
     * Fills persistKeyMap, which both buildSettingsText and storeTokenResponse iterate. The
     * timestamp maps to itself because it has no separate in-memory key.
     */
    public CancelableDriver(ConnectionContext ctx)
    {
        super(ctx);
        persistKeyMap.put(PERSIST_REFRESH_TOKEN_KEY, REFRESH_TOKEN_KEY);
        persistKeyMap.put(PERSIST_ACCESS_TOKEN_KEY, ACCESS_TOKEN_KEY);
        persistKeyMap.put(PERSIST_EXPIRES_IN_KEY, EXPIRES_IN_KEY);
        persistKeyMap.put(PERSIST_ACCESS_TOKEN_SECRET_KEY, ACCESS_TOKEN_SECRET_KEY);
        persistKeyMap.put(PERSIST_TOKEN_TIMESTAMP_KEY, PERSIST_TOKEN_TIMESTAMP_KEY);
        persistKeyMap.put(PERSIST_COMPANY_ID_KEY, COMPANY_ID_KEY);
		persistKeyMap.put(PERSIST_INSTANCE_URL_KEY, INSTANCE_URL_KEY);
        persistKeyMap.put(PERSIST_SERVER_URL_KEY, SERVER_URL_KEY);
    }

    /**
     * Copies this instance's handler down the delegate chain. It stops at the first delegate that
     * is not a BaseConnector, so inner connectors read and write the same token settings.
     */
    @Override
    public void setConnection(MetadataSource repo)
    {
        super.setConnection(repo);
        for (ConnectionContext d = delegate; d instanceof BaseConnector; d = ((BaseConnector) d).delegate) ((BaseConnector) d).handler = handler;
    }

    /**
     * With no delegate it reports true.
     */
    @Override
    public boolean isAutoCommit() throws Exception
    {
        /* Token Refresh */
        authorizeForCall(CallType.CALL_TABLE_META);
        try
        {
            if (delegate == null)
            {
                return true;
            }

            return delegate.isAutoCommit();
        }
        catch (JsonException2 te)
        {
            // A transient failure with OAuth enabled sets the lifetime to 1 second so the token is
            // treated as expired. The call is then retried once, which re-authorizes first.
            // The same pattern repeats in each wrapper below.
            if (getInitiateMode() != MODE_OFF && !retryingCall)
            {
                // Example: once this is set, getExpiresIn returns "1" because the in-memory key
                // wins, giving 1000 ms. Any elapsed time leaves less than 10000 ms, so given a
                // stored timestamp getTokenStatus reports Expiring, or Expired once 3000 ms have
                // passed.
                handler.put(EXPIRES_IN_KEY, "1");
                // The nested call sees the flag and rethrows on a second failure instead of
                // retrying again. The finally block clears the flag even when the retry throws.
                retryingCall = true;
                try
                {
                    return isAutoCommit();
                }
                finally
                {
                    retryingCall = false;
                }
            }
            else
            {
                throw te;
            }
        }
    }

    /**
     * With no delegate this is a no-op, but authorization still runs first.
     */
    @Override
    public void setAutoCommit(boolean autoCommit) throws Exception
    {
        /* Token Refresh */
        authorizeForCall(CallType.CALL_TABLE_META);
        try
        {
            if (delegate != null)
            {
                delegate.setAutoCommit(autoCommit);
            }
        }
        catch (JsonException2 te)
        {
            if (getInitiateMode() != MODE_OFF && !retryingCall)
            {
                handler.put(EXPIRES_IN_KEY, "1");
                retryingCall = true;
                try
                {
                    setAutoCommit(autoCommit);
                }
                finally
                {
                    retryingCall = false;
                }
            }
            else
            {
                throw te;
            }
        }
    }

    /**
     * Transaction calls authorize as CALL_TABLE_META, which isExemptCall does not exempt, so they
     * can trigger a token request just like metadata calls.
     */
    @Override
    public void commitTransaction() throws Exception
    {
        /* Token Refresh */
        authorizeForCall(CallType.CALL_TABLE_META);
        try
        {
            if (delegate != null)
            {
                delegate.commitTransaction();
            }
        }
        catch (JsonException2 te)
        {
            if (getInitiateMode() != MODE_OFF && !retryingCall)
            {
                handler.put(EXPIRES_IN_KEY, "1");
                retryingCall = true;
                try
                {
                    commitTransaction();
                }
                finally
                {
                    retryingCall = false;
                }
            }
            else
            {
                throw te;
            }
        }
    }

    @Override
    public void rollbackTransaction() throws Exception
    {
        /* Token Refresh */
        authorizeForCall(CallType.CALL_TABLE_META);
        try
        {
            if (delegate != null)
            {
                delegate.rollbackTransaction();
            }
        }
        catch (JsonException2 te)
        {
            if (getInitiateMode() != MODE_OFF && !retryingCall)
            {
                handler.put(EXPIRES_IN_KEY, "1");
                retryingCall = true;
                try
                {
                    rollbackTransaction();
                }
                finally
                {
                    retryingCall = false;
                }
            }
            else
            {
                throw te;
            }
        }
    }

    /**
     * Even cancelling authorizes first, so a cancel can wait on the token lock in authenticate.
     */
    @Override
    public void cancel() throws Exception
    {
        /* Token Refresh */
        authorizeForCall(CallType.CALL_TABLE_META);
        try
        {
            if (delegate != null)
            {
                delegate.cancel();
            }
        }
        catch (JsonException2 te)
        {
            if (getInitiateMode() != MODE_OFF && !retryingCall)
            {
                handler.put(EXPIRES_IN_KEY, "1");
                retryingCall = true;
                try
                {
                    cancel();
                }
                finally
                {
                    retryingCall = false;
                }
            }
            else
            {
                throw te;
            }
        }
    }

    /**
     * Forwards to the delegate's cancel and always returns -1 when that succeeds, with or without
     * a delegate.
     */
    public int cancelStatement() throws Exception
    {
        /* Token Refresh */
        authorizeForCall(CallType.CALL_TABLE_META);
        try
        {
            if (delegate != null)
            {
                delegate.cancel();
            }

            return -1;
        }
        catch (JsonException2 te)
        {
            if (getInitiateMode() != MODE_OFF && !retryingCall)
            {
                handler.put(EXPIRES_IN_KEY, "1");
                retryingCall = true;
                try
                {
                    return cancelStatement();
                }
                finally
                {
                    retryingCall = false;
                }
            }
            else
            {
                throw te;
            }
        }
    }

    /**
     * The timeout reaches the delegate only when it is itself a CancelableDriver; any other
     * delegate type ignores it.
     */
    public void setQueryTimeout(int seconds) throws Exception
    {
        /* Token Refresh */
        authorizeForCall(CallType.CALL_TABLE_META);
        try
        {
            if (delegate != null)
            {
                if (delegate instanceof CancelableDriver)
                    ((CancelableDriver) delegate).setQueryTimeout(seconds);
            }
        }
        catch (JsonException2 te)
        {
            if (getInitiateMode() != MODE_OFF && !retryingCall)
            {
                handler.put(EXPIRES_IN_KEY, "1");
                retryingCall = true;
                try
                {
                    setQueryTimeout(seconds);
                }
                finally
                {
                    retryingCall = false;
                }
            }
            else
            {
                throw te;
            }
        }

    }

    @Override
    public void reset() throws Exception
    {
        // No implementation required.
    }

    /**
     * CALL_TABLE_META is never exempt, so this authenticates only when called while
     * shouldAuthenticate has resolvingToken set; otherwise it forwards with no token check and no
     * retry.
     */
    @Override
    public String[] getCatalogs() throws Exception
    {
		if (!isExemptCall(CallType.CALL_TABLE_META) && resolvingToken)
        {
            authenticate();
        }

        if (delegate != null)
        {
            return delegate.getCatalogs();
        }
        return new String[0];
    }

    /**
     * Same rule as getCatalogs: it authenticates only during a token check in progress. It returns
     * an empty array without a delegate.
     */
    @Override
    public ColumnInfo[] getSchemas(String tableName) throws Exception
    {
		if (!isExemptCall(CallType.CALL_TABLE_META) && resolvingToken)
        {
            authenticate();
        }

        if (delegate != null)
        {
            return delegate.getSchemas(tableName);
        }
        return new ColumnInfo[0];
    }

    /**
     * Returns an empty array, not null, when there is no delegate. The same holds for the other
     * metadata lookups below.
     */
    @Override
    public ProcedureInfo[] getTables(String catalog, String schema, String procedure) throws Exception
    {
        /* Token Refresh */
        authorizeForCall(CallType.CALL_TABLE_META);
        try
        {
            if (delegate != null)
            {
                return delegate.getTables(catalog, schema, procedure);
            }
            return new ProcedureInfo[0];
        }
        catch (JsonException2 te)
        {
            if (getInitiateMode() != MODE_OFF && !retryingCall)
            {
                handler.put(EXPIRES_IN_KEY, "1");
                retryingCall = true;
                try
                {
                    return getTables(catalog, schema, procedure);
                }
                finally
                {
                    retryingCall = false;
                }
            }
            else
            {
                throw te;
            }
        }
    }

    @Override
    public ProcedureInfo[] getViews(String catalog, String schema, String procedure) throws Exception
    {
        /* Token Refresh */
        authorizeForCall(CallType.CALL_TABLE_META);
        try
        {
            if (delegate != null)
            {
                return delegate.getViews(catalog, schema, procedure);
            }
            return new ProcedureInfo[0];
        }
        catch (JsonException2 te)
        {
            if (getInitiateMode() != MODE_OFF && !retryingCall)
            {
                handler.put(EXPIRES_IN_KEY, "1");
                retryingCall = true;
                try
                {
                    return getViews(catalog, schema, procedure);
                }
                finally
                {
                    retryingCall = false;
                }
            }
            else
            {
                throw te;
            }
        }
    }

    @Override
    public TableInfo[] getColumns(String catalog, String schema, String table) throws Exception
    {
        /* Token Refresh */
        authorizeForCall(CallType.CALL_TABLE_META);
        try
        {
            if (delegate != null)
            {
                return delegate.getColumns(catalog, schema, table);
            }
            return new TableInfo[0];
        }
        catch (JsonException2 te)
        {
            if (getInitiateMode() != MODE_OFF && !retryingCall)
            {
                handler.put(EXPIRES_IN_KEY, "1");
                retryingCall = true;
                try
                {
                    return getColumns(catalog, schema, table);
                }
                finally
                {
                    retryingCall = false;
                }
            }
            else
            {
                throw te;
            }
        }
    }

    @Override
    public ForeignKeyInfo[] getIndexes(String catalog, String schema, String table) throws Exception
    {
        /* Token Refresh */
        authorizeForCall(CallType.CALL_TABLE_META);
        try
        {
            if (delegate != null)
            {
                return delegate.getIndexes(catalog, schema, table);
            }
            return new ForeignKeyInfo[0];
        }
        catch (JsonException2 te)
        {
            if (getInitiateMode() != MODE_OFF && !retryingCall)
            {
                handler.put(EXPIRES_IN_KEY, "1");
                retryingCall = true;
                try
                {
                    return getIndexes(catalog, schema, table);
                }
                finally
                {
                    retryingCall = false;
                }
            }
            else
            {
                throw te;
            }
        }
    }	

    /**
     * shouldAuthenticate calls this with resolvingToken set, so the nested authorizeForCall
     * returns without authenticating. The length of the returned array tells whether the token
     * procedure exists.
     */
    @Override
    public PrimaryKeyInfo[] getProcedures(String catalog, String schema, String table) throws Exception
    {
        /* Token Refresh */
        authorizeForCall(CallType.CALL_TABLE_META);
        try
        {
            if (delegate != null)
            {
                return delegate.getProcedures(catalog, schema, table);
            }
            return new PrimaryKeyInfo[0];
        }
        catch (JsonException2 te)
        {
            if (getInitiateMode() != MODE_OFF && !retryingCall)
            {
                handler.put(EXPIRES_IN_KEY, "1");
                retryingCall = true;
                try
                {
                    return getProcedures(catalog, schema, table);
                }
                finally
                {
                    retryingCall = false;
                }
            }
            else
            {
                throw te;
            }
        }
    }

    @Override
    public ProcedureParameterMetadata[] getProcedureParameters(String catalog, String schema, String table) throws Exception
    {
        /* Token Refresh */
        authorizeForCall(CallType.CALL_TABLE_META);
        try
        {
            if (delegate != null)
            {
                return delegate.getProcedureParameters(catalog, schema, table);
            }
            return new ProcedureParameterMetadata[0];
        }
        catch (JsonException2 te)
        {
            if (getInitiateMode() != MODE_OFF && !retryingCall)
            {
                handler.put(EXPIRES_IN_KEY, "1");
                retryingCall = true;
                try
                {
                    return getProcedureParameters(catalog, schema, table);
                }
                finally
                {
                    retryingCall = false;
                }
            }
            else
            {
                throw te;
            }
        }
    }

    /**
     * Authorizes as CALL_TABLE_DATA and returns null when there is no delegate.
     */
    @Override
    public ResultSetWrapper execute(RowQuery rowQuery, QueryParams params, int cacheSeconds) throws Exception
    {
        /* Token Refresh */
        authorizeForCall(CallType.CALL_TABLE_DATA);
        try
        {
            if (delegate != null)
            {
                ResultSetWrapper rs = delegate.execute(rowQuery, params, cacheSeconds);
                // Rebinds the delegate's result set to this wrapper, so calls that the result set
                // makes on its connection go through the token checks here.
                rs.setConnection(this);
                return rs;
            }
            return null;
        }
        catch (JsonException2 te)
        {
            if (getInitiateMode() != MODE_OFF && !retryingCall)
            {
                handler.put(EXPIRES_IN_KEY, "1");
                retryingCall = true;
                try
                {
                    return execute(rowQuery, params, cacheSeconds);
                }
                finally
                {
                    retryingCall = false;
                }
            }
            else
            {
                throw te;
            }
        }
    }

    /**
     * Authorizes as CALL_TABLE_DATA like execute, with the same single retry.
     */
    @Override
    public void flush() throws Exception
    {
        /* Token Refresh */
        authorizeForCall(CallType.CALL_TABLE_DATA);
        try
        {
            if (delegate != null)
            {
                delegate.flush();
            }
        }
        catch (JsonException2 te)
        {
            if (getInitiateMode() != MODE_OFF && !retryingCall)
            {
                handler.put(EXPIRES_IN_KEY, "1");
                retryingCall = true;
                try
                {
                    flush();
                }
                finally
                {
                    retryingCall = false;
                }
            }
            else
            {
                throw te;
            }
        }
    }

    /**
     * Calls shouldAuthenticate directly, which behaves like authorizeForCall for a non-exempt call
     * type.
     */
    @Override
    public void disconnect() throws Exception
    {
        if (shouldAuthenticate())
        {
            authenticate();
        }

        try
        {
            if (delegate != null)
            {
                delegate.disconnect();
            }
        }
        catch (JsonException2 te)
        {
            if (getInitiateMode() != MODE_OFF && !retryingCall)
            {
                handler.put(EXPIRES_IN_KEY, "1");
                retryingCall = true;
                try
                {
                    disconnect();
                }
                finally
                {
                    retryingCall = false;
                }
            }
            else
            {
                throw te;
            }
        }
    }

    /**
     * Forwards without authorizing and without the retry, so releasing never triggers a token
     * request.
     */
    @Override
    public void release() throws Exception
    {
        if (delegate != null)
        {
            delegate.release();
        }
    }

    /**
     * Authenticates if needed and then disconnects the underlying delegate.
     */
    public void ensureAuthorized() throws Exception
    {
        if (shouldAuthenticate())
        {
            authenticate();
        }

        // Unlike disconnect, a JsonException2 here is not retried.
        if (delegate != null)
        {
            delegate.disconnect();
        }
    }

    /**
     * Calls authenticate unconditionally and bypasses shouldAuthenticate's UseOAuth and procedure
     * checks. Only an explicit false in the setting turns this off.
     */
    public void ensureAuthOnPage() throws Exception
    {
        if (JsonUtil.toBoolean(getSetting(ENSURE_OAUTH_NEXTPAGE_KEY), true))
        {
            authenticate();
        }
    }

    public void setListener(StatementListener listener) throws Exception
    {
        // no implementation required.
    }

    /**
     * Only CALL_INFO and CALL_DISCONNECT are exempt. CALL_TABLE_META and CALL_TABLE_DATA always go
     * on to shouldAuthenticate.
     */
    private boolean isExemptCall(CallType callType)
    {
        boolean isTableMetaCall = callType == CallType.CALL_TABLE_META;
        boolean isInfoCall = callType == CallType.CALL_INFO;
        boolean isDisconnectCall = callType == CallType.CALL_DISCONNECT;

        return isInfoCall || isDisconnectCall;
    }

    /**
     * Entry point of every wrapper that has a retry. Authenticates when the call type is not
     * exempt and shouldAuthenticate agrees.
     */
    public void authorizeForCall(CallType callType) throws Exception
    {
        boolean exemptCall = isExemptCall(callType);
        if (!exemptCall)
        {
            if (shouldAuthenticate())
            {
                authenticate();
            }
        }
    }

    /**
     * Returns true only when UseOAuth is "*" or "Always" and the initiate mode is not off. For
     * "*", the token procedure must also exist. Any other UseOAuth value returns false.
     */
    private boolean shouldAuthenticate() throws Exception
    {
        if (resolvingToken)
        {
            return false;
        }

        boolean retval = false;
        try
        {
            // Set before getProcedures runs, because that call goes back through authorizeForCall
            // into this method, which then returns false at once instead of recursing.
            resolvingToken = true;
            String useOAuth = ConfigRegistry.current.getString(ConfigKey.UseOAuth);
            if ("*".equals(useOAuth) || "Always".equals(useOAuth))
            {
                retval = getInitiateMode() != MODE_OFF;
            }

            // "Always" skips the procedure lookup. Example: UseOAuth "*" with mode GETANDREFRESH
            // but no GetOAuthAccessToken procedure gives a row count of 0, so false.
            if (retval && !"Always".equals(useOAuth))
            {
                int rowCount = getProcedures(null, null, GET_TOKEN_PROCEDURE).length;
                if (rowCount == 0)
                {
                    retval = false;
                }
            }
        }
        finally
        {
            resolvingToken = false;
        }
        return retval;
    }

    /**
     * Merges the settings store into handler, with stored values overwriting existing keys, and
     * records the resolved location in settingsLocation for saveSettings and authenticate.
     */
    private void loadSettings() throws Exception
    {
        settingsLocation = getSettingsLocation();
        // Memory store: a missing or empty entry leaves handler untouched; otherwise every parsed
        // key is copied in.
        if (isMemoryLocation(settingsLocation))
        {
            String memoryText = MEMORY_SETTINGS.get(settingsLocation);
            if (JsonUtil.isNullOrEmpty(memoryText))
            {
                return;
            }

            Hashtable<String, String> settings = parseSettingsText(memoryText);
            Enumeration en = settings.keys();
            while (en.hasMoreElements())
            {
                String key = (String)en.nextElement();
                handler.put(key, settings.get(key));
            }
        }
        else
        {
            // %APPDATA% is expanded only when it starts the location.
            if (settingsLocation.startsWith("%APPDATA%"))
            {
                settingsLocation = JsonUtil.replace(settingsLocation, "%APPDATA%", Environment.getAppDataPath());
            }

            // Rewrites every separator to the platform's, so a path written with either slash
            // resolves on both platforms.
            if (settingsLocation.contains("/") || settingsLocation.contains("\\"))
            {
                if (File.separator.equals("\\"))
                {
                    settingsLocation = JsonUtil.replace(settingsLocation, "/", "\\");
                }
                else if (File.separator.equals("/"))
                {
                    settingsLocation = JsonUtil.replace(settingsLocation, "\\", "/");
                }
            }

            if (settingsLocation.length() > 0)
            {
                String path = settingsLocation;
                File settings = null;
                boolean deleteFile = false;

                // Default location under the app-data folder. If that file is absent but
                // OAuthSettings.txt exists in the base directory, that file is read and then
                // deleted. settingsLocation keeps the app-data path, so the next saveSettings
                // moves the settings there.
                if (settingsLocation.equals(Environment.getAppDataPath() + File.separator +
                                            "ExampleCorp" +  File.separator + "JSON"  + " Data Provider" + File.separator +
                                            "OAuthSettings.txt")
                )
                {
                    if (!new File(settingsLocation).exists() &&
                        new File(JsonUtil.combinePath(Environment.getBaseDirectory(), "OAuthSettings.txt")).exists())
                    {
                        path = JsonUtil.combinePath(Environment.getBaseDirectory(), "OAuthSettings.txt");
                        deleteFile = true;
                    }
                }
                else
                {
                    // A location naming an existing directory gets OAuthSettings.txt appended, and
                    // settingsLocation is updated so the save goes to the same file.
                    File configFile = new File(settingsLocation);
                    if (configFile.exists() && !configFile.isFile())
                    {
                        settingsLocation = JsonUtil.combinePath(settingsLocation, "OAuthSettings.txt");
                        path = settingsLocation;
                    }
                }
                settings = new File(path);

                // Null when no OAuthEncryptKey is set, in which case an "encrypted:" file is
                // parsed as plain lines.
                Encryptor encryptor = createEncryptor();
                if (settings.exists())
                {
                    BufferedReader br = null;
                    try
                    {
                        br = new BufferedReader(new FileReader(settings));
                        String contents = br.readLine();

                        // Check if file is encrypted.
                        if (!JsonUtil.isNullOrEmpty(contents) && encryptor != null && contents.startsWith("encrypted:"))
                        {
                            // Every line is appended with no line breaks, so the ciphertext is
                            // rebuilt as one string before decrypting.
                            StringBuilder encryptedContents = new StringBuilder();
                            do
                            {
                                encryptedContents.append(contents);
                            }
                            while ((contents = br.readLine()) != null);

                            try
                            {
                                br.close();
                                br = null;
                            }
                            catch (Exception ex){}

                            contents = encryptedContents.toString();
                            contents = contents.substring("encrypted:".length());

                            // Drop the key identifier when it matches the current key.
                            int index = contents.indexOf(":");
                            // A prefix whose id does not match the current key is left in place
                            // and passed on to decrypt.
                            if (index > -1)
                            {
                                String value = contents.substring(0, index);
                                if (value.equalsIgnoreCase(encryptor.getKeyId()))
                                {
                                    contents = contents.substring(index + 1);
                                }
                            }

                            // Decrypt the contents
                            contents = encryptor.decrypt(contents);
                            // The decrypted text is then parsed line by line, exactly like a plain
                            // file.
                            br = new BufferedReader(new StringReader(contents));
                            contents = br.readLine();
                        }

                        while (contents != null)
                        {
                            contents = contents.trim();

                            // Splits on the first '=', so values may contain '='. Lines without
                            // '=' are skipped, and a later duplicate key overwrites an earlier
                            // one.
                            int equalIndex = contents.indexOf("=");
                            if (equalIndex != -1)
                            {
                                String key = contents.substring(0, equalIndex);
                                String value = contents.substring(equalIndex + 1);
                                handler.put(key, value);
                            }

                            contents = br.readLine();
                        }
                    }
                    catch (Exception ex)
                    {
                        // The message of the original error is kept in the OauthException. The
                        // finally block below still runs.
                        if (failOnSettingsError)
                        {
                            throw ExceptionFactory.create("OauthException",
                                                              "An error was encountered when reading the OAuthSettings: [{0}]",
                                                              JsonUtil.getMessage(ex));
                        }
                    }
                    finally
                    {
                        if (encryptor != null)
                        {
                            encryptor.dispose();
                        }

                        if (br != null)
                        {
                            try
                            {
                                br.close();
                            }
                            catch (Exception ex){}
                        }

                        // Deletes only the base-directory file found by the migration check above,
                        // and only after it has been read.
                        if (deleteFile)
                        {
                            try
                            {
                                settings.delete();
                            }
                            catch (Exception ex){}
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the persisted keys back to the same location that was loaded. It does nothing when no
     * location was resolved. An existing file is deleted before writing, and the content is
     * prefixed "encrypted:" when an encryption key is set, matching what loadSettings
     * expects.
     */
    private void saveSettings() throws Exception
    {
        // Nothing to do before any loadSettings call, or when OAuthSettingsLocation is empty.
        if (JsonUtil.isNullOrEmpty(settingsLocation))
        {
            return;
        }

        // The memory store replaces the whole entry, so keys not produced by buildSettingsText are
        // dropped from it.
        if (isMemoryLocation(settingsLocation))
        {
            MEMORY_SETTINGS.put(settingsLocation, buildSettingsText());
        }
        else
        {
            File settings = new File(settingsLocation);
            String parent = settings.getParent();
            if (parent != null)
            {
                File folder = new File(parent);
                if (!folder.exists())
                {
                    folder.mkdirs();
                }
            }

            // The old file is removed before writing, so a write failure that failOnSettingsError
            // does not raise leaves no file behind.
            if (settings.exists())
            {
                settings.delete();
            }

            Encryptor encryptor = createEncryptor();
            try
            {
                String content = buildSettingsText();
                if (encryptor != null)
                {
                    // No key id is written after the prefix. loadSettings accepts text both with
                    // and without one.
                    content = "encrypted:" + encryptor.encrypt(content);
                }

                JsonUtil.writeFile(content, settingsLocation);
            }
            catch (Exception ex)
            {
                if (failOnSettingsError)
                {
                    throw ExceptionFactory.create("OauthException",
                            "An error was encountered when writing the OAuthSettings to disk: [{0}]",
                            JsonUtil.getMessage(ex));
                }
            }
            finally
            {
                if (encryptor != null)
                {
                    encryptor.dispose();
                }
            }
        }
    }

    /**
     * Only lines that end with the platform line separator are parsed. Example with "\n":
     * "a=1\nb=2" yields only a=1, while "a=1\nb=2\n" yields both. buildSettingsText ends every
     * line with the separator, so its own output always parses.
     */
    public static Hashtable<String, String> parseSettingsText(String settingsText)
    {
        String lineEnding = System.getProperty("line.separator");

        Hashtable<String, String> settings = new Hashtable<String, String>();
        int startIndex = 0;
        int endIndex = 0;
        while ((endIndex = settingsText.indexOf(lineEnding, startIndex)) != -1)
        {
            String line = settingsText.substring(startIndex, endIndex).trim();
            int separatorIndex = line.indexOf("=");

            if (separatorIndex != -1)
            {
                settings.put(line.substring(0, separatorIndex), line.substring(separatorIndex + 1));
            }
            // Moves past the whole separator, which on some platforms is two characters.
            startIndex = endIndex + lineEnding.length();
        }

        return settings;
    }

    /**
     * Emits one persistKey=value line for each mapped key, using the platform line ending. The
     * value is the in-memory one, except the lifetime, which the retry path forces to 1 in memory.
     */
    private String buildSettingsText()
    {
        // Line order follows Hashtable key enumeration, not the order of the constructor's puts.
        StringBuilder settingsBuilder = new StringBuilder();
        String lineEnding = System.getProperty("line.separator");

        Enumeration en = persistKeyMap.keys();
        while (en.hasMoreElements())
        {
            String persistKey = (String)en.nextElement();
            String memoryKey = persistKeyMap.get(persistKey);
            // The persisted value decides whether a line is written, so a key set only in memory
            // is left out of the store.
            if (!JsonUtil.isNullOrEmpty(getSetting(persistKey)))
            {
                // Example: after a retry has set expiresin to 1 while _persist_oauthexpiresin is
                // 3600, the line written is _persist_oauthexpiresin=3600.
                settingsBuilder.append(persistKey).
                                append("=").
                                append(getSetting(EXPIRES_IN_KEY.equals(memoryKey) ? persistKey : memoryKey)).
                                append(lineEnding);
            }
        }

        return settingsBuilder.toString();
    }

    /**
     * Loads the store, decides whether a token request is needed, and performs it under locks.
     * Afterwards it copies persisted values into the in-memory keys that the delegate reads.
     */
    public void authenticate() throws Exception
    {
        // Without EnforceOAuth, any non-blank XAuth credential skips OAuth entirely. With
        // EnforceOAuth, user and password are blanked so only the token is used.
        boolean enforcesOAuth = JsonUtil.toBoolean(getSetting("EnforceOAuth"), false);
        if (!enforcesOAuth && hasXAuthCredentials())
        {
            return;
        }
        else if (enforcesOAuth)
        {
            handler.put("user", "");
            handler.put("password", "");
        }

        // Loading, checking and requesting happen under the static lock, so two instances never
        // request tokens at the same time.
        synchronized (SYNC_LOCK)
        {
            loadSettings();
            // Settings are loaded into handler before this check, even when initiation is off.
            if (getInitiateMode() == MODE_OFF)
            {
                return;
            }
            else if (!ConfigRegistry.current.getBoolean(ConfigKey.HasEmbeddedOAuthToken, false) &&
                     (getSetting(CLIENT_ID_KEY).length() <= 0 || getSetting(CLIENT_SECRET_KEY).length() <= 0) &&
                     JsonUtil.isNullOrEmpty(getSetting(JWT_CERT_KEY)))
            {
                // Reached when no embedded token is flagged, the client id or secret is empty, and
                // no JWT cert is set. Configured XAuth properties then allow a silent return;
                // otherwise OAuth cannot start.
                if (hasXAuthProperties())
                {
                    return;
                }

                throw ExceptionFactory.create("OauthException",
                        "'OAuthClientId' and 'OAuthClientSecret' are needed to initiate OAuth.");
            }

            boolean jwtEnabled = !JsonUtil.isNullOrEmpty(getSetting(JWT_CERT_KEY));
            // The grant type must be exactly "PASSWORD", case-sensitive.
            boolean passwordEnabled = getSetting(GRANT_TYPE_KEY) != null && getSetting(GRANT_TYPE_KEY).equals("PASSWORD");

            //try and determine if we need to get a token
            TokenStatus tokenStatus = getTokenStatus();
            if (tokenStatus != TokenStatus.Valid)
            {
                // Only a non-empty file location gets the lock file. Memory and empty locations
                // request directly in the else branch.
                if (!isMemoryLocation(settingsLocation) && settingsLocation.length() > 0)
                {
                    // An empty name means the lock was not obtained, and the loop below keeps
                    // retrying until it is.
                    String nameLock = JsonUtil.tryLock(null, settingsLocation);

                    try
                    {
                        long currentTime = System.currentTimeMillis();
                        // Timeout is in seconds. Example: Timeout unset gives 0, which is raised
                        // to the lease of 2000 ms; Timeout 30 gives 30000 ms.
                        long tokenLife = JsonUtil.toInt(handler.get("Timeout"), 0) * 1000;
                        int tokenLease = JsonUtil.toInt(getSetting(TOKEN_LEASE_TIME_KEY), MIN_TOKEN_LEASE_MILLIS);

                        if (tokenLease < MIN_TOKEN_LEASE_MILLIS)
                        {
                            tokenLease = MIN_TOKEN_LEASE_MILLIS;
                        }

                        if (tokenLife < tokenLease)
                        {
                            tokenLife = tokenLease;
                        }

                        // A lock file last modified more than tokenLife ago counts as abandoned
                        // and is removed before waiting.
                        if (JsonUtil.lastModified(settingsLocation + ".lock") < (currentTime - tokenLife))
                        {
                            // Remove a lock older than the token lease time.
                            JsonUtil.deleteFile(settingsLocation + ".lock");
                        }

                        while (nameLock.equals(""))
                        {
                            JsonUtil.sleep(SLEEP_LOCK, 50, true);

                            // After tokenLife has passed, a lock file touched since the wait began
                            // means another holder is active, so the clock restarts; otherwise the
                            // lock file is deleted so tryLock can succeed.
                            if (System.currentTimeMillis() > (currentTime + tokenLife))
                            {
                                if (JsonUtil.lastModified(settingsLocation + ".lock") > (currentTime))
                                {
                                    // set current time when old lock changes.
                                    currentTime = System.currentTimeMillis();
                                }
                                else
                                {
                                    JsonUtil.deleteFile(settingsLocation + ".lock");
                                }
                            }

                            nameLock = JsonUtil.tryLock(null, settingsLocation);
                        }

                        // Reloads under the lock because another holder may have refreshed and
                        // saved the token while this one waited.
                        loadSettings();
                        tokenStatus = getTokenStatus();

                        // tokenLease is at least 2000 here, so the wait always runs for Expiring
                        // or Unknown. It sleeps in 50 ms steps for the whole lease, still holding
                        // the lock.
                        if ((tokenStatus == TokenStatus.Expiring ||
                            tokenStatus == TokenStatus.Unknown) &&
                            tokenLease > 0)
                        {
                            long startTime = System.currentTimeMillis();
                            while ((System.currentTimeMillis() - startTime) < tokenLease)
                            {
                                JsonUtil.sleep(SLEEP_LOCK, 50, true);
                            }
                        }

                        // A token that another holder made Valid is reused without any request.
                        if (tokenStatus != TokenStatus.Valid)
                        {
                            requestTokenForState(tokenStatus, jwtEnabled, passwordEnabled);
                        }
                    }
                    finally
                    {
                        // Releases the lock by deleting nameLock, even when the token request
                        // throws.
                        JsonUtil.deleteFile(nameLock);
                    }
                }
                else
                {
                    requestTokenForState(tokenStatus, jwtEnabled, passwordEnabled);
                }
            }

            // load persist settings into overriding keys
            String token = getSetting(PERSIST_ACCESS_TOKEN_KEY);
            // Lifetime and refresh token are not copied here; getExpiresIn and getRefreshToken
            // copy them when first read.
            if (token.length() > 0)
            {
                handler.put(ACCESS_TOKEN_KEY, token);
            }
            String secret = getSetting(PERSIST_ACCESS_TOKEN_SECRET_KEY);
            if (secret.length() > 0)
            {
                handler.put(ACCESS_TOKEN_SECRET_KEY, secret);
            }
            String serverUrl = getSetting(PERSIST_SERVER_URL_KEY);
            if (serverUrl.length() > 0)
            {
                handler.put(SERVER_URL_KEY, serverUrl);
            }
            String companyId = getSetting(PERSIST_COMPANY_ID_KEY);
            if (companyId.length() > 0)
            {
                handler.put(COMPANY_ID_KEY, companyId);
            }
            String instanceUrl = getSetting(PERSIST_INSTANCE_URL_KEY);
            if (instanceUrl.length() > 0)
            {
                handler.put(INSTANCE_URL_KEY, instanceUrl);
            }
        }
    }

    /**
     * Example: in REFRESH mode with status NotFound and no refresh token, nothing is requested,
     * but the settings are still saved. In GETANDREFRESH mode, NotFound always prompts.
     */
    private void requestTokenForState(TokenStatus status, boolean jwtEnabled, boolean passwordEnabled) throws Exception
    {
        int initiateMode = getInitiateMode();
        // Read up front, and this may copy the persisted refresh token into the in-memory key as a
        // side effect.
        String refreshToken = getRefreshToken();
        if (status == TokenStatus.NotFound && initiateMode == MODE_GET_AND_REFRESH)
        {
            promptUser(jwtEnabled || passwordEnabled);
        }
        else if (status == TokenStatus.Expired || status == TokenStatus.Expiring)
        {
            if (jwtEnabled || passwordEnabled)
            {
                // JWT and password grants always request a new token rather than refreshing.
                // Passing true also skips the noprompt check in promptUser.
                promptUser(true);
            }
            else
            {
                if (refreshToken.length() > 0)
                {
                    refreshAccessToken();
                }
                else if (initiateMode == MODE_GET_AND_REFRESH)
                {
                    promptUser(false);
                }
            }
        }
        else if (status == TokenStatus.NotFound || status == TokenStatus.Unknown)
        {
            if (refreshToken.length() > 0)
            {
                refreshAccessToken();
            }
        }

        // save all new changes into settings.
        saveSettings();
    }

    /**
     * Raw setting, before any %APPDATA%, separator or directory resolution done in loadSettings.
     */
    private String getSettingsLocation()
    {
        return getSetting("OAuthSettingsLocation");
    }

    /**
     * Unlike getExpiresIn and getRefreshToken, it does not copy the persisted value into the
     * in-memory key.
     */
    private String getAccessToken()
    {
        // First attempt to use the overriding key.
        String token = getSetting(ACCESS_TOKEN_KEY);
        if (token.length() <= 0)
        {
            token = getSetting(PERSIST_ACCESS_TOKEN_KEY);
        }
        return token;
    }

    /**
     * When the in-memory lifetime is empty, the persisted one is copied into handler. From then
     * on, that copy wins over later persisted values.
     */
    private String getExpiresIn()
    {
        // First attempt to use the overriding key.
        String expiresIn = getSetting(EXPIRES_IN_KEY);
        if (expiresIn.length() <= 0)
        {
            expiresIn = getSetting(PERSIST_EXPIRES_IN_KEY);
            handler.put(EXPIRES_IN_KEY, expiresIn);
        }

        return expiresIn;
    }

    /**
     * When the in-memory key is empty, the persisted value is copied in, even an empty one, and
     * from then on the in-memory value wins over later persisted values.
     */
    private String getRefreshToken()
    {
        // First attempt to use the overriding key.
        String token = getSetting(REFRESH_TOKEN_KEY);
        if (token.length() <= 0)
        {
            token = getSetting(PERSIST_REFRESH_TOKEN_KEY);
            handler.put(REFRESH_TOKEN_KEY, token);
        }

        return token;
    }

    /**
     * Matching is case-insensitive. Example: "refresh" gives MODE_REFRESH and "true" gives
     * MODE_GET_AND_REFRESH; any other value that toBoolean does not read as true gives MODE_OFF.
     */
    private int getInitiateMode()
    {
        String initiateSetting = getSetting(INITIATE_OAUTH_KEY);
        if (JsonUtil.isNullOrEmpty(initiateSetting) || initiateSetting.equalsIgnoreCase("OFF"))
        {
            return MODE_OFF;
        }
        else if (initiateSetting.equalsIgnoreCase("GETANDREFRESH"))
        {
            return MODE_GET_AND_REFRESH;
        }
        else if (initiateSetting.equalsIgnoreCase("REFRESH"))
        {
            return MODE_REFRESH;
        }
        else if (JsonUtil.toBoolean(initiateSetting, false))
        {
            return MODE_GET_AND_REFRESH;
        }

        return MODE_OFF;
    }

    private String getVerifier()
    {
        return getSetting(VERIFIER_KEY);
    }

    /**
     * Returns "" instead of null, so callers can call length() and equals() without null checks.
     */
    private String getSetting(String key)
    {
        String setting = handler.get(key);
        if (setting == null)
        {
            setting = "";
        }
        return setting;
    }

    /**
     * Only checks that the XAuthProperties config names something, not that those settings have
     * values.
     */
    private boolean hasXAuthProperties()
    {
        if (!JsonUtil.isNullOrEmpty(ConfigRegistry.current.getString(ConfigKey.XAuthProperties)))
        {
            return true;
        }

        return false;
    }

    /**
     * XAuthProperties lists setting names separated by commas. Example: "user,password" returns
     * true when either setting holds non-blank text.
     */
    private boolean hasXAuthCredentials()
    {
        String xAuthProperty = ConfigRegistry.current.getString(ConfigKey.XAuthProperties);
        if (!JsonUtil.isNullOrEmpty(xAuthProperty))
        {
            String[] parts = JsonUtil.split(xAuthProperty, true, ",");
            for (String part : parts)
            {
                String value = getSetting(part);
                if (value.trim().length() > 0)
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Noprompt mode rejects only interactive requests; when the flag is true the request goes
     * ahead. CheckPromptMode set to false also lets the request go ahead.
     */
    private void promptUser(boolean hasJwtCertificate) throws Exception
    {
        boolean checkPromptMode = handler.getBoolean("CheckPromptMode", true);
        String promptMode = JsonUtil.valueOrDefault(handler.get("PromptMode"), "prompt");
        if (checkPromptMode && promptMode.equalsIgnoreCase("noprompt") && !hasJwtCertificate)
        {
            throw ExceptionFactory.create("ConnectionException",
                "The driver requires a user prompt for OAuth authentication which is not allowed by this application. Please use the DSN manager to authenticate before using the driver in this application.");
        }

        // 1 requests a new token.
        requestToken(1);
    }

    private void refreshAccessToken() throws Exception
    {
        // 0 refreshes the existing token.
        requestToken(0);
    }

    /**
     * Mode 1 runs the get-token script and mode 0 runs the refresh script. Only the first returned
     * row is stored.
     */
    private void requestToken(int mode) throws Exception
    {
        Hashtable<String, String> tempProps = new Hashtable<String, String>();
        List<? extends ConnectionProperties> response = null;

        // Record when the token was requested.
        handler.put(PERSIST_TOKEN_TIMESTAMP_KEY, "" + System.currentTimeMillis());

        // The timestamp is set before the script runs, so getTokenStatus counts the lifetime from
        // slightly before the token was issued and leans toward refreshing early.
        switch (mode)
        {
            case 1:
                if (!JsonUtil.isNullOrEmpty(getVerifier()))
                {
                    // A verifier selects WEB mode and is passed to the script; without one the
                    // script runs in APP mode.
                    tempProps.put(AUTH_MODE_KEY, "WEB");
                    tempProps.put("Verifier", getVerifier());
                }
                else
                {
                    tempProps.put(AUTH_MODE_KEY, "APP");
                }
                response = callScript(null, null, 0, GET_TOKEN_PROCEDURE_RSB, tempProps, 0, CallType.CALL_TABLE_DATA);
                break;
            case 0:
                tempProps.put(REFRESH_TOKEN_KEY, getRefreshToken());
                response = callScript(null, null, 0, REFRESH_TOKEN_PROCEDURE_RSB, tempProps, 0, CallType.CALL_TABLE_DATA);
                break;
        }

        if (response.size() > 0)
        {
            storeTokenResponse(response.get(0));
        }
    }

    /**
     * For each mapped key, a non-empty response value is written to both the persisted and the
     * in-memory key. This also replaces a lifetime that the retry path forced to 1.
     */
    private void storeTokenResponse(ConnectionProperties response) throws JsonException
    {
        Enumeration en = persistKeyMap.keys();
        while (en.hasMoreElements())
        {
            String persistKey = (String)en.nextElement();
            String memoryKey = persistKeyMap.get(persistKey);

            String value = response.get(memoryKey);
            if (!JsonUtil.isNullOrEmpty(value))
            {
                handler.put(persistKey, value);
                handler.put(memoryKey, value);
            }
        }
    }

    /**
     * Example: expiresin 3600 gives 3600000 ms. After 3300000 ms elapsed, more than 90% has
     * passed, so Expiring; from 3602000 ms on, Expired. A lifetime of 5 s is below 10 s, so it is
     * Expiring immediately.
     */
    private TokenStatus getTokenStatus()
    {
        TokenStatus retval = TokenStatus.Unknown;

        if (getAccessToken().length() <= 0)
        {
            return TokenStatus.NotFound;
        }

        String expiresIn = getExpiresIn();
        String timeRetrieved = getSetting(PERSIST_TOKEN_TIMESTAMP_KEY);

        if (expiresIn.length() > 0 && timeRetrieved.length() > 0)
        {
            // A non-numeric stored lifetime or timestamp makes Long.parseLong throw
            // NumberFormatException out of authenticate.
            long expiresInSeconds = Long.parseLong(expiresIn);
            if (expiresInSeconds == -1)
            {
                // token will never expire.
                return TokenStatus.Valid;
            }

            long timestamp = Long.parseLong(timeRetrieved);
            long timeDiffMillis = System.currentTimeMillis() - timestamp;
            long expiresInMillis = expiresInSeconds * 1000;
            boolean isExpiring = timeDiffMillis > (expiresInMillis * 0.9);
            boolean minimumThresholdReached = (expiresInMillis - timeDiffMillis) < 10000;

            if (isExpiring || minimumThresholdReached)
            {
                if (timeDiffMillis >= expiresInMillis + 2000)
                {
                    retval = TokenStatus.Expired;
                }
                else
                {
                    retval = TokenStatus.Expiring;
                }
            }
            else
            {
                retval = TokenStatus.Valid;
            }
        }

        return retval;
    }

    /**
     * The prefix check ignores case, but MEMORY_SETTINGS lookups use the full string as given.
     */
    private boolean isMemoryLocation(String location)
    {
        return !JsonUtil.isNullOrEmpty(location) && location.toLowerCase().startsWith("memory://");
    }

    /**
     * Returns null when OAuthEncryptKey is empty. A non-null result must be disposed by the
     * caller, as loadSettings and saveSettings do in their finally blocks.
     */
    private Encryptor createEncryptor() throws Exception
    {
        String password = getSetting("OAuthEncryptKey");
        if (!JsonUtil.isNullOrEmpty(password))
        {
            return Encryptor.create("AES256", password);
        }

        return null;
    }
}
