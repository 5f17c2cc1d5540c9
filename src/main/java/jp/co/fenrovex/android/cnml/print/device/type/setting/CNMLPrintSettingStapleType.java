/*
 * Converts the staple mode (staple, no staple, stapleless binding) between the app's value strings
 * and the device's native strings, with False (no staple) as the default. Both sides use the same
 * spellings ("True", "False", "Stapleless"), so known strings convert to themselves. The two
 * converters are mirror-image equality chains that return null for unmatched input.
 */
package jp.co.fenrovex.android.cnml.print.device.type.setting;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 設定値のオン・オフ・Staplelessを扱う<br>
 * Valueとして扱う文字列とNativeとして扱う文字列が異なる時はそれぞれ両方のニーズを満たすように設定する<br>
 *
 * <p>
 * Content:{True}{False}{Stapleless}
 * <p>
 * Default:{False}
 */
public final class CNMLPrintSettingStapleType {
    /**
     * 印字内容を表す文字列<br>
     * ステープルあり
     *
     * Native{"True"}<br>
     */
    @NonNull
    private static final String NATIVE_TRUE = "True";

    /**
     * 印字内容を表す文字列<br>
     * ステープルなし<br>
     *
     * Native{"False"}<br>
     */
    @NonNull
    private static final String NATIVE_FALSE = "False";

    /**
     * 印字内容を表す文字列<br>
     * 針を使わずに綴じる
     *
     * Native{"Stapleless"}<br>
     */
    @NonNull
    private static final String NATIVE_STAPLELESS = "Stapleless";

    /**
     * ステープルあり<br>
     *
     * Value{True}<br>
     */
    @NonNull
    public static String TRUE = "True";
    /**
     * ステープルなし<br>
     *
     * Value{False}<br>
     */
    @NonNull
    public static String FALSE = "False";
    /**
     * 針を使わずに綴じる<br>
     *
     * Value{Stapleless}
     */
    @NonNull
    public static String STAPLELESS = "Stapleless";

    /**
     * コンストラクタ<br>
     * クラスのインスタンス化不可
     */
    private CNMLPrintSettingStapleType() {
    }

    /**
     * デフォルト値の取得<br>
     *
     * @return "False"
     */
    @NonNull
    public static String getDefault() {
        // The default is the value-side "False", which valueToNative maps to the native "False".
        return FALSE;
    }

    /**
     * nativeからvalueへの変換<br>
     *
     * @param nativeExpression Native表記の設定値
     * @return 設定値
     */
    @Nullable
    public static String nativeToValue(@Nullable String nativeExpression) {
        // Starts null so that null, empty or unknown input, including differently cased text such
        // as "stapleless", returns null.
        String ret = null;
        // The constant is the receiver of equals, so null input never throws here.
        if (NATIVE_TRUE.equals(nativeExpression)) {
            ret = TRUE;
        } else if (NATIVE_FALSE.equals(nativeExpression)) {
            ret = FALSE;
        } else if (NATIVE_STAPLELESS.equals(nativeExpression)) {
            ret = STAPLELESS;
        }
        return ret;
    }

    /**
     * valueからNativeへの変換.
     *
     * @param value 設定値
     * @return Native表記の設定値
     */
    @Nullable
    public static String valueToNative(@Nullable String value) {
        // The same chain runs in reverse. A value outside the three constants yields null, not the
        // default, so callers decide what to send instead.
        String ret = null;
        if (TRUE.equals(value)) {
            ret = NATIVE_TRUE;
        } else if (FALSE.equals(value)) {
            ret = NATIVE_FALSE;
        } else if (STAPLELESS.equals(value)) {
            ret = NATIVE_STAPLELESS;
        }
        return ret;
    }
}
