/*
 * Converts the job execution mode (print, store or secured) between capitalised property strings
 * and lower-case native strings, with print as the default. Each conversion is a chain of
 * case-sensitive equals checks that returns null for anything it does not recognise.
 */
package jp.co.fenrovex.android.cnml.print.device.type.setting;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 実行処理モード定義.
 * <pre>
 *     印刷画面で選択された出力先を具体的な動作に変換する情報です。
 * 値の種類 Print（プリント）、Store（蓄積）、Secured（セキュア）
 * </pre>
 */
public final class CNMLPrintSettingJobExecModeType {

    /**
     * コンストラクタ.
     */
    private CNMLPrintSettingJobExecModeType() {
    }

    /**
     * プリント
     */
    public static  @NonNull final String PRINT = "Print";

    /**
     * 蓄積
     */
    public static  @NonNull final String STORE = "Store";

    /**
     * セキュア
     */
    public static  @NonNull final String SECURED = "Secured";

    /**
     * 値の種類:プリント
     */
    private static @NonNull final String NATIVE_PRINT = "print";
    /**
     * 値の種類:蓄積
     */
    private static @NonNull final String NATIVE_STORE = "store";
    /**
     * 値の種類:セキュア
     */
    private static @NonNull final String NATIVE_SECURED = "secured";

    /**
     * アプリで使用されている実行処理モード定義のデフォルト値を返します.
     *
     * @return Print
     */

    public static @NonNull String getDefault(){
        // PRINT is a property value; pass it through valueToNative to get the native "print".
        return CNMLPrintSettingJobExecModeType.PRINT;
    }

    /**
     * 変換. Native構造体の値からプロパティの値へ
     *
     * @param value 構造体値
     * @return プロパティ値
     */
    public static @Nullable String nativeToValue(final @Nullable String value) {
        // Only the exact lower-case native spellings match: "store" gives STORE, while "Store"
        // returns null.
        if (NATIVE_PRINT.equals(value)) {
            return PRINT;
        } else if (NATIVE_STORE.equals(value)) {
            return STORE;
        } else if (NATIVE_SECURED.equals(value)) {
            return SECURED;
        }
        // Null and unknown values return null. equals is called on the constant, so a null input
        // does not throw.
        return null;
    }

    /**
     * 変換. プロパティの値からNative構造体の値へ
     *
     * @param value プロパティ値
     * @return 構造体値
     */
    public static @Nullable String valueToNative(final @Nullable String value) {
        // For example "Secured" maps to "secured". A native string passed here by mistake does not
        // match and gives null.
        if (PRINT.equals(value)) {
            return NATIVE_PRINT;
        } else if (STORE.equals(value)) {
            return NATIVE_STORE;
        } else if (SECURED.equals(value)) {
            return NATIVE_SECURED;
        }
        return null;
    }
}
