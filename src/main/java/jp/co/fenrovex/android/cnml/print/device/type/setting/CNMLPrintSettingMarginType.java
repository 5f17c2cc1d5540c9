/*
 * Holds the two margin values, normal and borderless, and validates strings against a static list
 * of them. It also turns a value into the string to append to a print data title. NORMAL is the
 * default.
 */
package jp.co.fenrovex.android.cnml.print.device.type.setting;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * 周辺なし印刷有効定義.
 * <pre>
 * 　[Min]: 周辺なし印刷
 * 　[Normal]: 周辺あり印刷
 * </pre>
 */
public final class CNMLPrintSettingMarginType {

    /**
     * 有効値一覧.
     */
    private static @NonNull final ArrayList<String> CONTENTS = new ArrayList<String>();

    /**
     * コンストラクタ.
     */
    private CNMLPrintSettingMarginType() {
    }

    /**
     * 周辺あり印刷
     */
    public static @NonNull final String NORMAL = "Normal";

    /**
     * 周辺なし印刷
     */
    public static @NonNull final String MIN = "Min";

    /**
     * 周辺あり印刷
     */
    private static @NonNull final String VALUE_NORMAL = "";
    /**
     * 周辺なし印刷
     */
    private static @NonNull final String VALUE_MIN = "_MAX";

    static {
        // CONTENTS holds only these two property strings. The title suffixes VALUE_NORMAL and
        // VALUE_MIN are not in it, so fineValue rejects them.
        CONTENTS.add(NORMAL);
        CONTENTS.add(MIN);
    }

    /**
     * 値がこの設定で有効かを判断.
     * アプリで使用されている値がこの属性で有効かどうかを返します.
     *
     * @param value 値
     * @return 有効：true 無効:false
     */
    public static boolean fineValue(final @Nullable String value) {
        // The check is case-sensitive, and null returns false.
        return CONTENTS.contains(value);
    }

    /**
     * 有効値一覧を取得.
     * アプリで使用されている値を返します.
     *
     * @return 有効値一覧
     */
    public static @NonNull List<String> getContents() {
        // A copy is returned, so callers cannot change the valid list.
        return new ArrayList<String>(CONTENTS);
    }

    /**
     * アプリで使用されている周辺なし印刷有効定義のデフォルト値を返します.
     *
     * @return 周辺あり印刷
     */

    public static @NonNull String getDefault(){
        return CNMLPrintSettingMarginType.NORMAL;
    }

    /**
     * プロパティ値を印刷データタイトルに付加する値へ変換
     * @param value プロパティ値
     * @return タイトルに付加する文字列
     */
    public static @NonNull String getValue(final @Nullable String value) {
        // Only an exact match with MIN selects the borderless suffix.
        if (CNMLPrintSettingMarginType.MIN.equals(value)) {
            return VALUE_MIN;
        }

        // Any other input, including null, NORMAL or an invalid string, gets the normal suffix, so
        // this method never returns null.
        return VALUE_NORMAL;
    }
}
