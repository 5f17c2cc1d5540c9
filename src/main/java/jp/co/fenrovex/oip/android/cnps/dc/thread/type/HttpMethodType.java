package jp.co.fenrovex.oip.android.cnps.dc.thread.type;

/**
 * HttpRequest関連のMethod Type保持クラス.
 */
public class HttpMethodType {

    /**
     * インスタンス禁止.
     */
    private HttpMethodType() {
    }

    /** アップロードPUT. */
    public static final String REQUEST_UPLOAD_PUT = "UPLOADPUT";
    /** ドキュメント削除. */
    public static final String REQUEST_DELETE_DOCUMENT = "DELETEDOCUMENT";
    /** アップロード+変換POST. */
    public static final String REQUEST_UPLOAD_AND_CONVERT_POST = "UPLOADPOST AND CONVERTPOST";
    /** 変換チケット載せ替えPUT. */
    public static final String REQUEST_CONVERT_TICKET_PUT = "CONVERTTICKETPUT";

    /** アップロード+変換(通知連携)POST. */
    public static final String REQUEST_UPLOAD_AND_CONVERT_NOTIFY = "UPLOADPOST AND CONVERTNOTIFYPOST";

}
