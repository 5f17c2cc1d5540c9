/*
 * Translates the reverse-print setting between the app's value strings and the device's native
 * strings, and gives "Auto" as the default. Here both sides use the same spellings ("True",
 * "False", "Auto"), so each known string maps to itself. nativeToValue and valueToNative are
 * mirror-image chains of equality tests. Any unmatched input comes back as null.
 */
package jp.co.fenrovex.android.cnml.print.device.type.setting;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 設定値のOn/Off/Autoを扱うクラス<br>
 * Valueとして扱う文字列とNativeとして扱う文字列が異なる時はそれぞれ両方のニーズを満たすように設定する<br>
 *
 * Content:{True}{False}{Auto}
 *
 * Default:{Auto}
 */
public class CNMLPrintSettingReversePrintType {
    /**
     * 印字内容を通知する文字列<br>
     * 表面から印字<br>
     *
     * Native{True}
     */
    @NonNull
    private static final String NATIVE_TRUE = "True";

    /**
     * 印字内容を通知する文字列<br>
     * 裏面から印字<br>
     *
     * Native{False}
     */
    @NonNull
    private static final String NATIVE_FALSE = "False";

    /**
     * 印字内容を通知する文字列<br>
     * MFPのAuto設定に従う<br>
     *
     * Native{Auto}
     */
    @NonNull
    private static final String NATIVE_AUTO = "Auto";

    /**
     * 表面から印字<br>
     *
     * Value{True}<br>
     */
    @NonNull
    public static String TRUE = "True";
    /**
     * 裏面から印字<br>
     *
     * Value{False}<br>
     */
    @NonNull
    public static String FALSE = "False";
    /**
     * MFPのAuto設定に従う<br>
     *
     * Value{Auto}
     */
    @NonNull
    public static String AUTO = "Auto";

    /**
     * コンストラクタ<br>
     * クラスのインスタンス化不可
     */
    private CNMLPrintSettingReversePrintType() {
    }

    /**
     * デフォルト値の取得<br>
     *
     * @return "Auto"
     */
    @NonNull
    public static String getDefault() {
        // Returns the value-side Auto string, which valueToNative turns into the native "Auto".
        return AUTO;
    }

    /**
     * Nativeからvalueへの変換<br>
     *
     * @param nativeExpression Native表記の設定値
     * @return 設定値
     */
    @Nullable
    public static String nativeToValue(@Nullable String nativeExpression) {
        // ret stays null unless a branch matches. So null, an empty string or a different spelling
        // all return null; for example, "true" fails because equals is case-sensitive.
        String ret = null;
        // The constant is the receiver of equals, so a null argument simply fails each test
        // instead of throwing.
        if (NATIVE_TRUE.equals(nativeExpression)) {
            ret = TRUE;
        } else if (NATIVE_FALSE.equals(nativeExpression)) {
            ret = FALSE;
        } else if (NATIVE_AUTO.equals(nativeExpression)) {
            ret = AUTO;
        }
        return ret;
    }

    /**
     * valueからNativeへの変換
     *
     * @param value 設定値
     * @return Native表記の設定値
     */
    @Nullable
    public static String valueToNative(@Nullable String value) {
        // This is the same null-by-default chain in the other direction. An unknown value returns
        // null rather than a native default, so callers must handle null themselves.
        String ret = null;
        if (TRUE.equals(value)) {
            ret = NATIVE_TRUE;
        } else if (FALSE.equals(value)) {
            ret = NATIVE_FALSE;
        } else if (AUTO.equals(value)) {
            ret = NATIVE_AUTO;
        }
        return ret;
    }
}
