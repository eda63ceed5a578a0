package BelraNia;

/**
 * Defines the properties used by an HTTP connection.
 */
public class HttpConnectionKeys {

    /**
     * The URL of the service.
     */
    public static final String URL = "url";

    /**
     * The user name used for authentication.
     */
    public static final String USER = "user";

    /**
     * The password used for authentication.
     */
    public static final String PASSWORD = "password";

    /**
     * The HTTP authentication scheme.
     */
    public static final String AUTH_SCHEME = "authscheme";

    /**
     * The character encoding.
     */
    public static final String CHARSET = "charset";

    /**
     * Whether the connection is kept alive.
     */
    public static final String KEEP_ALIVE = "keepalive";

    /**
     * Connection property key for hiding the request.
     */
    public static final String HIDING_REQUEST = "hidingrequest";

    /**
     * The key string spells "reponse"; stored settings must use this exact spelling to match.
     */
    public static final String HIDING_RESPONSE = "hidingreponse";

    /**
     * Whether the request is retried on common errors.
     */
    public static final String RETRY_ON_COMMON_ERROR = "retryoncommonerror";

    /**
     * Connection property key for platform errors.
     */
    public static final String PLATFORM_ERRORS = "platformerrors";

    /**
     * Whether the post data is encoded.
     */
    public final static String ENCODING_POST_DATA = "encodingpostdata";

    /**
     * The name of an HTTP header sent with the request; used together with
     * {@link #HEADER_VALUE}.
     */
    public static final String HEADER_NAME = "header:name";

    /**
     * The value of the HTTP header named by {@link #HEADER_NAME}.
     */
    public static final String HEADER_VALUE = "header:value";

    /**
     * The limit on transferred data.
     */
    public static final String TRANSFER_DATA_LIMIT = "TransferDataLimit";

    /**
     * Connection property key for a local file.
     */
    public static final String LOCAL_FILE = "localfile";

    /**
     * Connection property key for a file attached to the request.
     */
    public static final String ATTACH_FILE = "attachfile";

    /**
     * Kerberos service principal name.
     */
    public static final String KERBEROS_SPN = "kerberosspn";

    /**
     * Kerberos Realm.
     */
    public static final String KERBEROS_REALM = "kerberosrealm";

    /**
     * Kerberos KDC
     */
    public static final String KERBEROS_KDC = "kerberoskdc";

    /**
     * Kerberos token for Kerberos authentication.
     */
    public static final String KERBEROS_TOKEN = "kerberostoken";

    /**
     * Kerberos Keytab File.
     */
    public static final String KERBEROS_KEYTAB_FILE = "kerberosKeytabFile";

    /**
     * Whether the connection is released automatically.
     */
    public static final String AUTOMATICALLY_RELEASE = "automaticallyRelease";

    /**
     * Whether the request headers are reset on an exception.
     */
    public static final String RESET_HEADER_ON_EXCEPTION = "resetHeaderOnException";

    /**
     * <b>TEST ONLY</b>.
     */
    public final static String HTTP_TEST_FILE = "__httptestfile";

    /**
     * Connection property key for generating an HTTP test file.
     */
    public final static String GEN_HTTP_TEST_FILE = "__genhttptestfile";

    /**
     * Connection property key for the parameters used when generating an HTTP test file.
     */
    public final static String GEN_HTTP_TEST_FILE_PARAMS = "__genhttptestfileparams";

    /**
     * Whether the request is recorded to a file.
     */
    public final static String RECORD_TO_FILE = "recordtofile";

    /**
     * Unlike most keys here, this one and the two below are mixed case; any caller that compares
     * them case-sensitively must use this exact spelling.
     */
    public static final String USE_INTERNAL_SECURITY_API = "UseInternalSecurityAPI";

    /**
     * Connection property key for using the managed security API.
     */
    public static final String USE_MANAGED_SECURITY_API = "UseManagedSecurityAPI";

    /**
     * Connection property key for using platform HTTP.
     */
    public static final String USE_PLATFORM_HTTP = "UsePlatformHTTP";

    /**
     * The SSL/TLS protocols enabled for requests.
     */
    public static final String SSL_ENABLED_PROTOCOLS = "SSLEnabledProtocols";

    /**
     * Whether authentication headers are sent with the initial request.
     */
    public static final String PRE_AUTHENTICATE = "PreAuthenticate";

    /**
     * Whether the request data is sent after authentication negotiation.
     */
    public static final String POST_DATA_AFTER_NEGOTIATE = "PostDataAfterNegotiate";

    /**
     * Request header and behaviour keys; these carry no javadoc of their own.
     */
    public static final String REFERER = "referer";
    public static final String ACCEPT = "accept";
    public static final String CONTENT_TYPE = "contenttype";
    public static final String AUTHENTICATION = "authentication";
    public static final String FOLLOW_REDIRECTS = "followredirects";
    public static final String PROTOCOL_VERSION = "protocolversion";
    public static final String CONTENT_ENCODING = "contentencoding";
    public static final String IF_MODIFIED_SINCE = "ifmodifiedsince";
}
