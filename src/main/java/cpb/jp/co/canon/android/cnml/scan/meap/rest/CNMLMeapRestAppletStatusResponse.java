package cpb.jp.co.canon.android.cnml.scan.meap.rest;

/**
 * Holds one parsed applet-status result: a status code and whether the main menu is shown, both
 * set only by the constructor. The status constants fall into a 1000 range and a 10000 range, and
 * 10000 itself marks the normal case.
 */
public class CNMLMeapRestAppletStatusResponse {
    // ステータスコード定数
    // ステータスコード：インスタンスが0個の旨を表す。
    public static final int STATUS_NO_INSTANCE     = 1001;
    // ステータスコード：アプレットが存在しない旨を表す。
    public static final int STATUS_NO_APPLET       = 1002;

    // ステータスコード：ScanForMobileのインスタンスが0個の旨を表す。
    public static final int STATUS_FROM_SCANFORMOBILE_NO_INSTANCE            = 10001;
    // ステータスコード：ScanForMobileのアプレットが存在しない旨を表す。
    public static final int STATUS_FROM_SCANFORMOBILE_NO_APPLET              = 10002;
    // ステータスコード：ScanForMobileのアプレットのMainメニューが非表示の旨を表す。
    public static final int STATUS_FROM_SCANFORMOBILE_DISABLED_MAIN_MENU     = 10003;

    // ステータスコード：ScanForMobileが正常の旨を表す。
    public static final int STATUS_FROM_SCANFORMOBILE                        = 10000;

    // アプレットステータス
    private int mStatusCode;
    // Mainメニュー表示/非表示
    private boolean mVisible;

    public CNMLMeapRestAppletStatusResponse(int aStatusCode, boolean aVisible) {
        mStatusCode = aStatusCode;
        mVisible = aVisible;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * The visibility flag is stored apart from the status code, so a caller reads both rather than
     * inferring one from the other.
     */
    public boolean isVisible() {
        return mVisible;
    }
}
