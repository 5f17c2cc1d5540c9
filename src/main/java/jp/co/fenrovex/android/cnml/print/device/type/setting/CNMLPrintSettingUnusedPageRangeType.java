package jp.co.fenrovex.android.cnml.print.device.type.setting;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * 設定値の有効・無効を扱うクラス<br>
 * Content:{True}{False}
 *
 * Default:{False}
 */
public final class CNMLPrintSettingUnusedPageRangeType {
    /**
     * 未使用ページ範囲の意味を文字列で表す<br>
     * 使っていないページを含む<br>
     *
     * Value{"True"}<br>
     */
    @NonNull
    public final static String TRUE = "True";

    /**
     * 未使用ページ範囲の意味を文字列で表す<br>
     * 使っていないページを含まない<br>
     *
     * Value{"False"}<br>
     */
    @NonNull
    public final static String FALSE = "False";

    /**
     * 設定値として取りうる値の一覧を表す<br>
     *<br>
     * 使っていないページを含むかの可否<br>
     */
    @NonNull
    private final static ArrayList<String> CONTENTS = new ArrayList<String>();

    /**
     * コンストラクタ
     */
    private CNMLPrintSettingUnusedPageRangeType() {
    }

    /**
     * static initializer
     */
    static {
        // The insertion order, True then False, is the order getContents reports.
        CONTENTS.add(TRUE);
        CONTENTS.add(FALSE);
    }

    /**
     * 有効な値かの判定<br>
     *
     * @param valueExpression 未使用ページ範囲の意味を文字列で表した結果
     * @return true 有効な値<br>
     * false 無効な値
     */
    public static boolean fineValue(@Nullable String valueExpression) {
        // Null or any string outside True and False returns false, because CONTENTS holds no null
        // entry.
        return CONTENTS.contains(valueExpression);
    }

    /**
     * 未使用ページ範囲の一覧を取得<br>
     *
     * @return 未使用ページ範囲のリスト
     */
    @NonNull
    public static List<String> getContents() {
        // A copy is returned, so callers may modify the list without changing the allowed values.
        return new ArrayList<String>(CONTENTS);
    }

    /**
     * デフォルト値の取得<br>
     *
     * @return "False"
     */
    @NonNull
    public static String getDefault() {
        return FALSE;
    }
}
