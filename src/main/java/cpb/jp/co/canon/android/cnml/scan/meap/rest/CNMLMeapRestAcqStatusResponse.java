/*
 * Holds one parsed acquisition-status result: a status code, a color-scan value and two
 * device-signature flags. The constructor stores all four and the getters only read them back, as
 * no setter exists. The public constants are the status codes and color-scan values that callers
 * compare these fields against.
 */
package cpb.jp.co.canon.android.cnml.scan.meap.rest;

public class CNMLMeapRestAcqStatusResponse {

    // ステータスコード定数
    // ステータスコード：ログインユーザなしの旨を示す。
    public static final int STATUS_ACQ_NO_LOGIN_CONTEXT     = 3001;
    // ステータスコード：カラースキャンに失敗した旨を示す。
    public static final int STATUS_COLOR_SCAN_FAILED     = 3002;

    // カラースキャン定数
    public static final int COLOR_SCAN_PERMIT = 0;          // カラースキャン許可
    public static final int COLOR_SCAN_DENY = 1;            // カラースキャン不許可
    public static final int COLOR_SCAN_BW = 2;              // 白黒スキャンの旨を定義

    // ステータスコード
    private int mStatusCode;
    // カラースキャン許可フラグ
    private int mColorScan;
    // デバイス署名付加フラグ
    private boolean mAddDeviceSignature;
    // デバイス署名なし送信許可フラグ
    private boolean mTxWithoutDeviceSignature;

    /**
     * Stores each argument as given, with no check that the status code or color-scan value is one
     * of the listed constants.
     */
    public CNMLMeapRestAcqStatusResponse(int aStatusCode, int aColorScan, boolean aAddDeviceSignature, boolean aTxWithoutDeviceSignature) {
        mStatusCode = aStatusCode;
        mColorScan = aColorScan;
        mAddDeviceSignature = aAddDeviceSignature;
        mTxWithoutDeviceSignature = aTxWithoutDeviceSignature;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * Returns a raw int, not an enum, so any value outside 0, 1 and 2 passes through unchanged and
     * a caller's switch needs a default branch.
     */
    public int getColorScan() {
        return mColorScan;
    }

    public boolean isAddDeviceSignature() {
        return mAddDeviceSignature;
    }

    public boolean isTxWithoutDeviceSignature() {
        return mTxWithoutDeviceSignature;
    }
}
