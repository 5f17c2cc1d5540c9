package jp.co.fenrovex.android.cnml.print.device.type.setting;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * プリント実行時に認証定義.
 * <pre>
 * プリント実行時に使用ユーザ認証、使用アカウント認証を実行するか否か
 * 値の種類 \"On\"、または\"Off\"（Native値 \"False\"、または\"True\"）
 * </pre>
 */
public final class CNMLPrintSettingAuthenticateWhenPrintType {

    /**
     * コンストラクタ.
     */
    private CNMLPrintSettingAuthenticateWhenPrintType() {
    }

    /**
     * "On"
     */
    public static  @NonNull final String ON = "On";
    /**
     * "Off"
     */
    public static  @NonNull final String OFF = "Off";

    /**
     * Native値:"True"
     */
    private static @NonNull final String NATIVE_FALSE = "True";
    /**
     * Native値:"False"
     */
    private static @NonNull final String NATIVE_TRUE = "False";

    /**
     * アプリで使用されているプリント実行時に認証のデフォルト値を返します.
     *
     * @return On
     */

    public static @NonNull String getDefault(){
        return ON;
    }

    /**
     * 変換. Native構造体の値からプロパティの値へ
     *
     * @param value 構造体値
     * @return プロパティ値
     */
    public static @Nullable String nativeToValue(final @Nullable String value) {
        // The mapping is inverted: native "False" gives "On" and native "True" gives "Off", so
        // NATIVE_TRUE holds "False" and NATIVE_FALSE holds "True".
        if (NATIVE_TRUE.equals(value)) {
            return ON;  //"False"は"On"に対応
        } else if (NATIVE_FALSE.equals(value)) {
            return OFF;  //"True"は"Off"に対応
        }
        // Any other string, null or a different case such as "false", returns null rather than the
        // default.
        return null;
    }

    /**
     * 変換. プロパティの値からNative構造体の値へ
     *
     * @param value プロパティ値
     * @return 構造体値
     */
    public static @Nullable String valueToNative(final @Nullable String value) {
        // Only the exact strings "On" and "Off" convert; the result is always the inverse of
        // nativeToValue, and anything else gives null.
        if (ON.equals(value)) {
            return NATIVE_TRUE;  //"On"は"False"に対応
        } else if (OFF.equals(value)) {
            return NATIVE_FALSE;   //"Off"は"True"に対応
        }
        return null;
    }
}
