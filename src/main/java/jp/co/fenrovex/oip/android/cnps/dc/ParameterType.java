package jp.co.fenrovex.oip.android.cnps.dc;

/**
 * Define the key names of data to saved in a sub thread instance.
 */
public class ParameterType {

    // ----- Common definition
    /** Authorization token */
    public static final String AUTHORIZATION_TOKEN = "AuthorizationToken";
    /** Server name */
    public static final String SERVER_NAME = "ServerName";
    /** User agent */
    public static final String USER_AGENT = "UserAgent";
    /** Encryption key */
    public static final String ENCRYPTION_KEY = "EncryptionKey";
    /** Number of retries */
    public static final String RETRY_COUNT = "RetryCount";
    /** Retry minimum interval */
    public static final String RETRY_MIN_INTERVAL = "RetryMinInterval";
    /** Retry maximum interval */
    public static final String RETRY_MAX_INTERVAL = "RetryMaxInterval";
    /** Number of connections */
    public static final String MAX_CONNECTION_COUNT = "MaxConnectionCount";
    /** Proxy Name */
    public static final String PROXY_NAME = "ProxyName";
    /** Proxy Port */
    public static final String PROXY_PORT = "ProxyPort";
    /** Proxy User */
    public static final String PROXY_USER = "ProxyUser";
    /** Proxy password */
    public static final String PROXY_PASSWORD = "ProxyPassword";
    /** Connection timeout time */
    public static final String CONNECTION_TIMEOUT = "ConnectionTimeout";
    /** Read timeout time */
    public static final String READ_TIMEOUT = "ReadTimeout";
    /** Use SAF flag */
    public static final String USE_SAF_FLAG = "UseSAFFlag";
    /** Content resolver object */
    public static final String CONTENT_RESOLVER = "ContentResolver";
    /** Context object */
    public static final String CONTEXT = "Context";

    // ----- For Upload
    /** Upload document type */
    public static final String UPLOAD_DOCUMENT_TYPE = "UploadDocumentType";
    /** Upload print ticket type */
    public static final String PRINT_TICKET = "PrintTicket";
    /** Upload document file path */
    public static final String UPLOAD_DOCUMENT_FILE_PATH = "UploadDocumentFilePath";
    /** Upload document URI */
    public static final String UPLOAD_DOCUMENT_URI = "UploadDocumentURI";
    /** For convert content type */
    public static final String CONVERT_CONTENT_TYPE = "ConvertContentType";

    // ----- For Download
    /** Download data URI */
    public static final String DOWNLOAD_DATA_URI = "DownloadBaseFolderURI";
    /** Download data path */
    public static final String DOWNLOAD_DATA_PATH = "DownloadDataPath";

    /**
     * Default constructor.
     */
    private ParameterType() {
        // Do nothing
    }
}
