package jp.co.fenrovex.oip.android.cnps.dc.type;

/**
 * ダウンロードステータス保持クラス.
 */
public class DownloadType {
    /**
     * インスタンス禁止.
     */
    private DownloadType() {
    }

    /** ダウンロード未実行. */
    public static final int NOT_DOWNLOADED = 0;
    /** ダウンロード中. */
    public static final int DURING_DOWNLOAD = 1;
    /** ダウンロード済み. */
    public static final int ALREADY_DOWNLOADED = 2;

}
