package jp.co.fenrovex.oip.android.cnps.dc.type;

/**
 * 定数値保持クラス.
 */
public class ConstValueType {

    /**
     * インスタンス禁止.
     */
    private ConstValueType() {
    }

    // 初期化文字列
    /** 初期化文字列. */
    public static final String INIT_STRING_VALUE = "";

    /** サーバーURL. */
    public static final String SERVER_URL = "https://server.example";
    /**
     * ドキュメント変換(POST)URL.
     */
    public static final String DOCUMENT_CONVERT_POST_URL =
            "/api/mob/1.0/convertjobs";
    /**
     * ドキュメントアップロード・変換(POST)URL.
     */
    public static final String DOCUMENT_UPLOAD_AND_CONVERT_POST_URL =
            "/api/mob/1.0/documents/convert";
    /**
     * ドキュメントアップロード(POST)URL.
     */
    public static final String DOCUMENT_UPLOAD_POST_URL =
            "/api/mob/1.0/documents";
    /**
     * ドキュメント変換結果取得(GET)URL.
     */
    public static final String DOCUMENT_RESULT_GET_URL =
            "/api/mob/1.0/convertjobs/%s";
    /**
     * ドキュメント削除(DELETE)URL.
     */
    public static final String DOCUMENT_REMOVE_DELETE_URL =
            "/api/mob/1.0/documents/%s";
    /**
     * 画像ダウンロード(GET)URL.
     * <P>
     * 指定した変換ジョブの指定したページのデータを取得する
     */
    public static final String IMAGE_DOWNLOAD_GET_URL =
            "/api/mob/1.0/convertjobs/%s/data/%d";
    /**
     * 画像削除(DELETE)URL.
     */
    public static final String IMAGE_REMOVE_DELETE_URL =
            "/api/mob/1.0/convertjobs/%s";

    /** JPEGタイプ定数. */
    public static final String JPEG = "jpeg";
    /** PDLタイプ定数. */
    public static final String PDL = "pdl";

    /** 接続タイムアウト(msec)デフォルト値. */
    public static final int DEFAULT_CONNECT_TIMEOUT = 5000;
    /** 接続タイムアウト(msec)最小値. */
    public static final int MIN_CONNECT_TIMEOUT = 0;
    /** 接続タイムアウト(msec)最大値. */
    public static final int MAX_CONNECT_TIMEOUT = 10000;
    /** リードタイムアウト(msec)デフォルト値. */
    public static final int DEFAULT_READ_TIMEOUT = 0;
    /** リードタイムアウト(msec)最小値. */
    public static final int MIN_READ_TIMEOUT = 0;
    /** リードタイムアウト(msec)最大値. */
    public static final int MAX_READ_TIMEOUT = 10000;
    /** 最大接続数デフォルト値. */
    public static final int DEFAULT_MAX_CONNECTION = 1;
    /** 最大接続数最小値. */
    public static final int MIN_MAX_CONNECTION = 1;
    /** 最大接続数最大値. */
    public static final int MAX_MAX_CONNECTION = 99;
    /** ライブラリタイムアウト(msec). */
    public static final long LIBRARY_TIMEOUT_TIME = 20 * 60 * 1000;
    /**
     * http50x系エラーを受けた際の待ち時間(sec.)最大値.
     */
    public static final int MAX_HTTP50X_WAIT = 30;

    /**
     * アップロードURL生成待ち時間(msec)最小値.
     */
    public static final int MIN_GETURLLIST_WAIT = 500;

    /**
     * アップロードURL生成待ち時間(msec)最大値.
     */
    public static final int MAX_GETURLLIST_WAIT = 30000;

    /** プロキシポート最小値. */
    public static final int MIN_PROXY_PORT = 0;
    /** プロキシポート最大値. */
    public static final int MAX_PROXY_PORTT = 65535;
    /** プロキシポートデフォルト値. */
    public static final int DEFAULT_PROXY_PORT = 8080;

    /** リトライカウント最小値. */
    public static final int MIN_RETRY_COUNT = Integer.MIN_VALUE;
    /** リトライカウント最大値. */
    public static final int MAX_RETRY_COUNT = 10;
    /** リトライカウントデフォルト値. */
    public static final int DEFAULT_RETRY_COUNT = 1;
    /** リードバッファサイズ. */
    public static final int READ_BUFFER_SIZE = 1024 * 16;
    /** ライトバッファサイズ. */
    public static final int WRITE_BUFFER_SIZE = 1024 * 128;
    /** リトライ際の待ち時間(sec.)最小値. */
    public static final int DEFAULT_WAIT_MIN = 2;
    /** リトライ際の待ち時間(sec.)最大値. */
    public static final int DEFAULT_WAIT_MAX = 30;
    /** スリープ時間. */
    public static final int SLEEP_TIME = 1;

    /** ファイルエラーコード. */
    public static final int FILE_ERROR_CODE = -1;
    /** ファイルエラーサイズ. */
    public static final int FILE_ERROR_SIZE = -1;
    /** ファイル名プレフィクス. */
    public static final String FILE_NAME_PREFIX = "CNPSDC_DownloadData_page";
    /** ファイル拡張子. */
    public static final String EXTENSION = ".dat";

    /** ダウンロードフォルダ名. */
    public static final String ADD_DOWNLOAD_FOLDER_NAME = "/Download";

    /** 設定ファイル. */
    public static final String URL_SETTING_FILE_NAME = "url.txt";

    /**
     *  本番作成フラグ.
     */
    public static final boolean RELEASE_BUILD = true;

    /** multipart/form-data文字列. */
    public static final String MULTIPART_FORM_DATA = "multipart/form-data";
    /** application/json文字列. */
    public static final String APPLICATION_JSON = "application/json";

    /** Retry-Afterヘッダ情報. */
    public static final String RETRY_AFTER = "Retry-After";
    /** Renge:bytesヘッダ情報. */
    public static final String RENGE_BYTES = "Renge:bytes";

    /** ContentTypeヘッダ情報. */
    public static final String CONTENT_TYPE = "Content-Type";
    /** CacheControlヘッダ情報. */
    public static final String CACHE_CONTROL = "Cache-Control";
    /** ContentRangeヘッダ情報. */
    public static final String CONTENT_RANGE = "Content-Range";
    /** Authorizationヘッダ情報. */
    public static final String AUTHORIZATION = "Authorization";
    /** Bearerオーソライズ文字列. */
    public static final String BEARER = "Bearer";

    /** no-cache, no-store文字列. */
    public static final String NO_CACHE_NO_STORE = "no-cache, no-store";

    /** アップロードステータス名. */
    public static final String UPLOAD_STATUS = "status";
    /** PUT_URL_STR文字列. */
    public static final String PUT_URL_STR = "url";
    /** PUT_URL_FOR_DOC_DATA文字列. */
    public static final String PUT_URL_FOR_DOC_DATA = "data";
    /** PUT_URL_FOR_DOC_TICKET文字列. */
    public static final String PUT_URL_FOR_DOC_TICKET = "printTicket";
    /** DOCUMENTID文字列. */
    public static final String DOCUMENTID = "documentId";
    /** "END"文字列. */
    public static final String END = "end";
    /** DOCUMENT文字列. */
    public static final String DOCUMENT = "document";
    /** CONVERT_JOB文字列. */
    public static final String CONVERT_JOB = "convertJob";
    /** CONVERTDATAURLS.. */
    public static final String CONVERTDATAURLS = "dataList";
    /** INDEX_FILE文字列. */
    public static final String INDEX_FILE = "indexFile";
    /** THUMBNAIL文字列. */
    public static final String THUMBNAIL = "thumbnail";

    /** CONVERTJOBID文字列. */
    public static final String CONVERTJOBID = "convertJobId";

    /** CREATEDRESOURCEURL文字列. */
    public static final String CREATEDRESOURCEURL = "createdResourceUrl";

    /** TOTAL_PAGE文字列. */
    public static final String TOTAL_PAGE = "totalPages";
    /** STATUSCODE文字列. */
    public static final String STATUSCODE = "statusCode";
    /** COMMENTCODE文字列. */
    public static final String COMMENTCODE = "commentCode";
    /** DOWNLOADSIZE文字列. */
    public static final String DOWNLOADSIZE = "downloadSize";
    /** RESULTTYPE文字列. */
    public static final String RESULTTYPE = "resultType";
    /** DOCUMENTCOUNT文字列. */
    public static final String DOCUMENTCOUNT = "documentCount";
}
