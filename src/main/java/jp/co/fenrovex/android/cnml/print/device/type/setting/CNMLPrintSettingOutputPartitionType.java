/*
 * Converts the output tray setting (automatic, none, or sort/offset) between property and native
 * strings, with automatic as the default. The property and native strings are identical. Each
 * conversion accepts only those three exact strings, returns the matching constant, and returns
 * null for anything else.
 */
package jp.co.fenrovex.android.cnml.print.device.type.setting;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 排出位置定義.
 * <pre>
 * 　[Auto]: 自動排出
 * 　[None]: 排出先指定「なし」
 * 　[offset]: ソート／オフセット排出
 * </pre>
 */
public class CNMLPrintSettingOutputPartitionType {

    private CNMLPrintSettingOutputPartitionType() {
    }

    /**
     * Native用に"Auto"(自動排出).
     */
    public static @NonNull String AUTO = "Auto";

    /**
     * Native用に"offset"(ソート／オフセット排出).
     */
    public static @NonNull String OFFSET = "offset";

    /**
     * Native用に"None"(なし).
     */
    public static @NonNull String NONE = "None";

    /**
     * Native Code用に"Auto".
     */
    private static @NonNull final String NATIVE_AUTO = "Auto";

    /**
     * Native Code用に"offset".
     */
    private static @NonNull final String NATIVE_OFFSET = "offset";

    /**
     * Native Code用に"None".
     */
    private static @NonNull final String NATIVE_NONE = "None";

    /**
     * アプリで使用されている排出位置定義のデフォルト値を返します.
     *
     * @return Auto
     */

    public static @NonNull String getDefault(){
        return AUTO;
    }

    /**
     * 変換. Native構造体の値からプロパティの値へ
     *
     * @param value 構造体値
     * @return プロパティ値
     */
    public static @Nullable String nativeToValue(final @Nullable String value) {
        // Matching is case-sensitive. "offset" is lower case, so "Offset" returns null.
        if (NATIVE_OFFSET.equals(value)) {
            return OFFSET;
        } else if (NATIVE_NONE.equals(value)) {
            return NONE;
        } else if (NATIVE_AUTO.equals(value)) {
            return AUTO;
        }
        // Null and unrecognised strings give null, not the default.
        return null;
    }

    /**
     * 変換. プロパティの値からNative構造体の値へ
     *
     * @param value プロパティ値
     * @return 構造体値
     */
    public static @Nullable String valueToNative(final @Nullable String value) {
        // For example "None" returns the native "None". The check order does not matter because
        // the three strings are distinct.
        if (OFFSET.equals(value)) {
            return NATIVE_OFFSET;
        } else if (NONE.equals(value)) {
            return NATIVE_NONE;
        } else if (AUTO.equals(value)) {
            return NATIVE_AUTO;
        }
        // An unknown or null property value returns null, so the caller decides the fallback.
        return null;
    }
}
