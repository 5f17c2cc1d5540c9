/*
 * Converts the duplex setting between app property strings and native strings, and gives
 * single-sided as the default. Property values use the Duplex prefix with LongEdge or ShortEdge,
 * while native values use NoTumble or Tumble. So long-edge binding maps to DuplexNoTumble and
 * short-edge binding to DuplexTumble.
 */
package jp.co.fenrovex.android.cnml.print.device.type.setting;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 両面印刷定義. 値の種類 \"DuplexNone\"（片面印刷）、または\"DuplexLongEdge\"（長辺綴じ印刷）、
 * または\"DuplexShortEdge\"（短辺綴じ印刷）
 */
public final class CNMLPrintSettingDuplexType {

    /**
     * コンストラクタ.
     */
    private CNMLPrintSettingDuplexType() {
    }

    /**
     * 片面印刷 "DuplexNone"
     */
    public static  @NonNull final String NONE = "DuplexNone";
    /**
     * 長辺綴じ印刷 "DuplexLongEdge"
     */
    public static  @NonNull final String LONG_EDGE = "DuplexLongEdge";
    /**
     * 短辺綴じ印刷 "DuplexShortEdge"
     */
    public static  @NonNull final String SHORT_EDGE = "DuplexShortEdge";

    /**
     * 値の種類:片面印刷
     */
    private static @NonNull final String NATIVE_NONE = "None";
    /**
     * 値の種類:長辺綴じ印刷
     */
    private static @NonNull final String NATIVE_DUPLEXNOTUMBLE = "DuplexNoTumble";
    /**
     * 値の種類:短辺綴じ印刷
     */
    private static @NonNull final String NATIVE_DUPLEXTUMBLE = "DuplexTumble";

    /**
     * アプリで使用されている両面印刷定義のデフォルト値を返します.
     *
     * @return DuplexNone
     */
    public static @NonNull String getDefault(){
        return CNMLPrintSettingDuplexType.NONE;
    }

    /**
     * 変換. Native構造体の値からプロパティの値へ
     *
     * @param value 構造体値
     * @return プロパティ値
     */
    public static @Nullable String nativeToValue(final @Nullable String value) {
        // Long-edge binding is native DuplexNoTumble: for example "DuplexNoTumble" returns
        // "DuplexLongEdge", and "DuplexTumble" returns "DuplexShortEdge".
        if (NATIVE_DUPLEXNOTUMBLE.equals(value)) {
            return LONG_EDGE;
        } else if (NATIVE_DUPLEXTUMBLE.equals(value)) {
            return SHORT_EDGE;
        } else if (NATIVE_NONE.equals(value)) {
            return NONE;
        }
        // A null or unrecognised native string returns null rather than NONE, so callers must
        // supply their own fallback.
        return null;
    }

    /**
     * 変換. プロパティの値からNative構造体の値へ
     *
     * @param value プロパティ値
     * @return 構造体値
     */
    public static @Nullable String valueToNative(final @Nullable String value) {
        // This is the inverse of nativeToValue: "DuplexShortEdge" becomes "DuplexTumble" and
        // "DuplexNone" becomes "None".
        if (LONG_EDGE.equals(value)) {
            return NATIVE_DUPLEXNOTUMBLE;
        } else if (SHORT_EDGE.equals(value)) {
            return NATIVE_DUPLEXTUMBLE;
        } else if (NONE.equals(value)) {
            return NATIVE_NONE;
        }
        // Property strings outside the three current ones, including the deprecated FALSE and
        // TRUE, give null.
        return null;
    }

    /**
     * 旧定義:無効.
     */
    @Deprecated
    public static final @NonNull String FALSE = "False";

    /**
     * 旧値の種類:無効　（DuplexPrinting）
     */
    @Deprecated
    private static @NonNull final String NATIVE_OLD_FALSE = "None";
    /**
     * 旧定義:有効.
     */
    @Deprecated
    public static final @NonNull String TRUE = "True";

    /**
     * 旧値の種類:有効　（DuplexPrinting）
     */
    @Deprecated
    private static @NonNull final String NATIVE_OLD_TRUE = "DuplexNoTumble";

}
