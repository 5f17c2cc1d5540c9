package jp.co.fenrovex.android.cnml.device.type;

import androidx.annotation.NonNull;

/**
 * PDF直接印刷利用可否保持用クラス.<br>
 * Class for holding whether to use PDF direct printing.
 */
public final class CNMLDeviceUsePDFDirectPrintType {

    /** PDF直接印刷利用なしの数値 / Numeric value of PDF direct printing not available -> 0. */
    @NonNull
    public static final String NOT_USE = "0";

    /** PDF直接印刷利用ありの数値 / Numeric value of PDF direct printing available -> 1. */
    @NonNull
    public static final String USE = "1";

    /**
     * プライベートコンストラクタ.<br>
     *
     * @attention インスタンス化防止
     */
    private CNMLDeviceUsePDFDirectPrintType() {}

    /**
     * デフォルト値の取得.<br>
     * Get default value.
     *
     * @param isPdfDirectPrint PDF直接印刷フラグ / PDF direct printing flag
     * @return デフォルトで利用するか
     */
    @NonNull
    public static String getDefault(final boolean isPdfDirectPrint) {
        // Maps the flag onto the string codes: true gives "1" (USE), false gives "0" (NOT_USE),
        // and the result is never null.
        return isPdfDirectPrint ? CNMLDeviceUsePDFDirectPrintType.USE : CNMLDeviceUsePDFDirectPrintType.NOT_USE;
    }
}
