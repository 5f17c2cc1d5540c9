package jp.co.fenrovex.oip.android.cnps.dc.thread.type;

/**
 * 外部パラメータ参照先保持Mapのキー名保持クラス.
 */
public class RunParameterType {

    /**
     * インスタンス禁止.
     */
    private RunParameterType() {
    }

    /** ファイル名プレフィクス. */
    public static final String FILE_NAME_PREFIX = "FileNamePrefix";
    /** コンテキスト. */
    public static final String CONTEXT = "Context";
    /** コンテントリゾルバ. */
    public static final String CONTENT_RESOLVER = "ContentResolver";

    // アップロード関連
    /** アップロードデータファイルパス. */
    public static final String UPLOAD_DOCUMENT_FILE_PATH = "UploadDocumentFilePath";
    /** アップロードデータURI. */
    public static final String UPLOAD_DOCUMENT_URI = "UploadDocumentURI";
    /** アップロードデータタイプ. */
    public static final String UPLOAD_DOCUMENT_TYPE = "UploadDocumentType";
    /** コンバートコンテントタイプ. */
    public static final String CONVERT_CONTENT_TYPE = "ConvertContentType";
    /** ドキュメントID. */
    public static final String DOCUMENTID = "DocumentId";
    /** プリントチケット. */
    public static final String PRINT_TICKET = "PrintTicket";

    // ダウンロード関連
    /** ダウンロードデータURI. */
    public static final String DOWNLOAD_DATA_URI = "DownloadBaseFolderURI";
    /** ダウンロードデータDATAパス. */
    public static final String DOWNLOAD_DATA_PATH = "DownloadDataPath";
    /** ダウンロードページinfo. */
    public static final String PAGE_INFO = "PageInfo";
    /** ダウンロードページ番号. */
    public static final String PAGE_NUMBER = "PageNumber";

    // サーバー接続関連
    /** プロキシ名. */
    public static final String PROXY_NAME = "ProxyName";
    /** プロキシポート. */
    public static final String PROXY_PORT = "ProxyPort";
    /** プロキシユーザ. */
    public static final String PROXY_USER = "ProxyUser";
    /** プロキシパスワード. */
    public static final String PROXY_PASSWORD = "ProxyPassword";

    /** サーバー名. */
    public static final String SERVER_NAME = "ServerName";
    /** 暗号キー. */
    public static final String ENCRYPTION_KEY = "EncryptionKey";
    /** ユーザーエージェント. */
    public static final String USER_AGENT = "UserAgent";
    /** リトライ・カウント. */
    public static final String RETRY_COUNT = "RetryCount";
    /** リトライ・MIN間隔. */
    public static final String RETRY_MIN_INTERVAL = "RetryMinInterval";
    /** リトライ・MAX間隔. */
    public static final String RETRY_MAX_INTERVAL = "RetryMaxInterval";
    /** コネクションタイムアウト. */
    public static final String CONNECTIONT_IMEOUT = "ConnectionTimeout";
    /** リードタイムアウト. */
    public static final String READ_TIMEOUT = "ReadTimeout";
    /** SAF利用フラグ. */
    public static final String USE_SAF_FLAG = "UseSAFFlag";

    /** ラッチ. */
    public static final String LATCH = "Latch";

    /** 認証トークン. */
    public static final String AUTHORIZATION_TOKEN = "AuthorizationToken";

    // アップロード再開関連
    /** アップロード再開時用URL一覧取得. */
    public static final String RESUME_GET_URLLIST = "ResumeGetURLList";
}
