/*
 * Maps the colour-mode setting between the app's property strings and the native structure's
 * strings in both directions, and supplies the app default. The two conversions are inverses over
 * the three known values. Each native string differs from its property string in spelling or case,
 * so the case-sensitive matching decides which form a caller must pass.
 */
package jp.co.fenrovex.android.cnml.print.device.type.setting;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 出力する画像のカラー・モード定義. 値の種類 \"Auto\"（自動）、または\"color\"（カラー）、または\"mono\"（モノクロ）
 */
public final class CNMLPrintSettingColorModeType {

    /**
     * コンストラクタ.
     */
    private CNMLPrintSettingColorModeType() {
    }

    /**
     * 自動
     */
    public static  @NonNull final String AUTO = "AutoColor";
    /**
     * 白黒(ブラックのみ)
     */
    public static  @NonNull final String MONO = "Mono";
    /**
     * フルカラー
     */
    public static  @NonNull final String COLOR = "Color";

    /**
     * 値の種類:白黒(ブラックのみ)
     */
    private static @NonNull final String NATIVE_MONO = "mono";
    /**
     * 値の種類:フルカラー
     */
    private static @NonNull final String NATIVE_COLOR = "color";
    /**
     * 値の種類:自動
     */
    private static @NonNull final String NATIVE_AUTO = "Auto";

    /**
     * アプリで使用されているカラーモードのデフォルト値を返します.
     *
     * @return AutoColor
     */

    public static @NonNull String getDefault(){
        return CNMLPrintSettingColorModeType.AUTO;
    }

    /**
     * 変換. Native構造体の値からプロパティの値へ
     *
     * @param value 構造体値
     * @return プロパティ値
     */
    public static @Nullable String nativeToValue(final @Nullable String value) {
        // equals is called on the constant, so a null argument just falls through. For example
        // "color" gives COLOR, but the property spelling "Color" does not match here.
        if (NATIVE_COLOR.equals(value)) {
            return COLOR;
        } else if (NATIVE_MONO.equals(value)) {
            return MONO;
        } else if (NATIVE_AUTO.equals(value)) {
            return AUTO;
        }

        // An unknown or null native string yields null rather than the default, so callers must
        // handle null.
        return null;
    }

    /**
     * 変換. プロパティの値からNative構造体の値へ
     *
     * @param value プロパティ値
     * @return 構造体値
     */
    public static @Nullable String valueToNative(final @Nullable String value) {
        // This is the reverse mapping: for example "Mono" becomes "mono". The native "Auto" is
        // produced only from the property value "AutoColor".
        if (COLOR.equals(value)) {
            return NATIVE_COLOR;
        } else if (MONO.equals(value)) {
            return NATIVE_MONO;
        } else if (AUTO.equals(value)) {
            return NATIVE_AUTO;
        }
        return null;
    }
}
