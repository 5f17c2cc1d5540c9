/*
 * Maps the staple position setting (top-left, top-right, bottom-left, bottom-right) between the
 * app's value strings and the device's native strings, with TopLeft as the default. Both sides use
 * identical spellings, so each of the four known strings converts to itself in either direction.
 * nativeToValue and valueToNative test the input against each constant in turn and return null
 * when none matches. Both constant sets are public and final, so callers can compare directly
 * against either side.
 */
package jp.co.fenrovex.android.cnml.print.device.type.setting;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 設定値のバインド位置を扱う<br>
 * Valueとして扱う文字列とNativeとして扱う文字列が異なる時はそれぞれ両方のニーズを満たすように設定する<br>
 *
 * Content:{TopLeft}{TopRight}{BottomLeft}{BottomRight}
 *
 * Default:{TopLeft}
 */
public final class CNMLPrintSettingStapleLocationType {
    /**
     * 設定値の意味を文字列で表す<br>
     *<br>
     * 印字内容を表す文字列<br>
     * 左上で綴じる
     *
     * Native{"TopLeft"}<br>
     */
    @NonNull
    public static final String NATIVE_TOP_LEFT = "TopLeft";

    /**
     * 印字内容を表す文字列<br>
     * 右上で綴じる<br>
     *
     *Native{"TopRight"}<br>
     */
    @NonNull
    public static final String NATIVE_TOP_RIGHT = "TopRight";

    /**
     * 印字内容を表す文字列<br>
     * 左下で綴じる<br>
     *
     *Native{"BottomLeft"}<br>
     */
    @NonNull
    public static final String NATIVE_BOTTOM_LEFT = "BottomLeft";

    /**
     * 印字内容を表す文字列<br>
     * 右下で綴じる<br>
     *
     *Native{"BottomRight"}<br>
     */
    @NonNull
    public static final String NATIVE_BOTTOM_RIGHT = "BottomRight";

    /**
     * 左上で綴じる<br>
     *
     * Value{TopLeft}
     */
    @NonNull
    public static final String TOP_LEFT = "TopLeft";
    /**
     * 右上で綴じる<br>
     *
     * Value{TopRight}
     */
    @NonNull
    public static final String TOP_RIGHT = "TopRight";
    /**
     * 左下で綴じる<br>
     *
     * Value{BottomLeft}
     */
    @NonNull
    public static final String BOTTOM_LEFT = "BottomLeft";
    /**
     * 右下で綴じる<br>
     *
     * Value{BottomRight}
     */
    @NonNull
    public static final String BOTTOM_RIGHT = "BottomRight";

    /**
     * コンストラクタ
     */
    private CNMLPrintSettingStapleLocationType() {
    }

    /**
     * デフォルト値の取得<br>
     *
     * @return "TopLeft"
     */
    @NonNull
    public static String getDefault() {
        // Returns the value-side string; pass it through valueToNative to get the native
        // "TopLeft".
        return TOP_LEFT;
    }

    /**
     * nativeからvalueへの変換<br>
     *
     * @param nativeExpression Native表記の設定値
     * @return 設定値
     */
    @Nullable
    public static String nativeToValue(@Nullable String nativeExpression) {
        // ret starts as null, so null, an empty string or an unknown position such as "Center"
        // returns null. Matching is exact and case-sensitive.
        String ret = null;
        // Calling equals on the constant keeps a null argument from throwing; the test just fails.
        if (NATIVE_TOP_LEFT.equals(nativeExpression)) {
            ret = TOP_LEFT;
        } else if (NATIVE_TOP_RIGHT.equals(nativeExpression)) {
            ret = TOP_RIGHT;
        } else if (NATIVE_BOTTOM_LEFT.equals(nativeExpression)) {
            ret = BOTTOM_LEFT;
        } else if (NATIVE_BOTTOM_RIGHT.equals(nativeExpression)) {
            ret = BOTTOM_RIGHT;
        }
        return ret;
    }

    /**
     * valueからNativeへの変換<br>
     *
     * @param value 設定値
     * @return Native表記の設定値
     */
    @Nullable
    public static String valueToNative(@Nullable String value) {
        // This is the reverse of nativeToValue. Because both spellings are equal,
        // valueToNative(nativeToValue(x)) gives back x for each of the four positions, and null
        // for anything else.
        String ret = null;
        if (TOP_LEFT.equals(value)) {
            ret = NATIVE_TOP_LEFT;
        } else if (TOP_RIGHT.equals(value)) {
            ret = NATIVE_TOP_RIGHT;
        } else if (BOTTOM_LEFT.equals(value)) {
            ret = NATIVE_BOTTOM_LEFT;
        } else if (BOTTOM_RIGHT.equals(value)) {
            ret = NATIVE_BOTTOM_RIGHT;
        }
        return ret;
    }
}
