package jp.co.fenrovex.oip.android.cnps.dc.type;

/**
 * アップロードステータス保持クラス.
 */
public class UploadType {
    /**
     * インスタンス禁止.
     */
    private UploadType() {
    }

    /** アップロード未実行. */
    public static final int NOT_UPLOADED = 0;
    /** アップロード中エラー. */
    public static final int DURING_UPLOAD_ERROR = 1;
    /** アップロード済みエラー. */
    public static final int ALREADY_UPLOADED_ERROR = 2;
    /** URL一覧取得エラー. */
    public static final int GET_URL_LIST_ERROR = 3;
    /** キャンセル. */
    public static final int CANCELED = 4;
}
