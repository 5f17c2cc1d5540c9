/*
 * Defines the pages-per-sheet values 1, 2, 4, 6, 8 and 9 up, validates strings against a static
 * list of them, and converts a value to its page count. The list is filled in a static block after
 * the constants are declared. toInt falls back to one page for anything it does not recognise, so
 * it never fails.
 */
package jp.co.fenrovex.android.cnml.print.device.type.setting;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * 集約印刷: 1ページに割り付けるページ数定義. 値の種類 \"1UP\"（1ページ）、または\"2UP\"（2ページ）、または\"4UP\"（4ページ）<\n>
 * または\"6UP\"（6ページ）<\n> または\"9UP\"（9ページ）<\n>
 * "8UP"（8ページ）
 */
public final class CNMLPrintSettingNumberUpType {

    /**
     * コンストラクタ.
     */
    private CNMLPrintSettingNumberUpType() {
    }

    /**
     * 有効値一覧
     */
    private static @NonNull final ArrayList<String> CONTENTS = new ArrayList<String>();
    /**
     * 1ページ
     */
    public static @NonNull final String ONE = "1UP";
    /**
     * 2ページ
     */
    public static @NonNull final String TWO = "2UP";
    /**
     * 4ページ
     */
    public static @NonNull final String FOUR = "4UP";
    /**
     * 6ページ
     */
    public static @NonNull final String SIX = "6UP";
    /**
     * Eight pages per sheet. It is in CONTENTS and handled by toInt like the others.
     */
    public static @NonNull final String EIGHT = "8UP";
    public static @NonNull final String NINE = "9UP";
    static {
        // Insertion order sets the order getContents returns: ascending page count, from 1 to 9.
        CONTENTS.add(ONE);
        CONTENTS.add(TWO);
        CONTENTS.add(FOUR);
        CONTENTS.add(SIX);
        CONTENTS.add(EIGHT);
        CONTENTS.add(NINE);
    }

    /**
     * 値がこの設定で有効かを判断. アプリで使用されている値がこの属性で有効かどうかを返します.
     *
     * @param value 値
     * @return 有効：true 無効:false
     */
    public static boolean fineValue(final @Nullable String value) {
        // Lookup uses equals and is case-sensitive, so "4up" is not valid and null gives false.
        return CONTENTS.contains(value);
    }

    /**
     * 有効値一覧を取得. アプリで使用されている値を返します.
     *
     * @return 有効値一覧
     */
    public static @NonNull List<String> getContents() {
        // A copy is returned, so callers cannot change CONTENTS.
        return new ArrayList<String>(CONTENTS);
    }

    /**
     * 1ページ印刷.
     */
    private static final int INT_ONE = 1;
    /**
     * 2ページ印刷.
     */
    private static final int INT_TWO = 2;
    /**
     * 4ページ印刷.
     */
    private static final int INT_FOUR = 4;
    /**
     * 6ページ印刷.
     */
    private static final int INT_SIX = 6;
    /**
     * These are the page counts toInt returns for EIGHT and NINE.
     */
    private static final int INT_EIGHT = 8;
    private static final int INT_NINE = 9;

    /**
     * アプリで使用されている集約有効定義のデフォルト値を返します.
     *
     * @return ONE
     */

    public static @NonNull String getDefault(){
        return CNMLPrintSettingNumberUpType.ONE;
    }

    /**
     * 変換.
     *
     * @param value 値
     * @return 数値
     */
    public static int toInt(final @Nullable String value) {
        // Each UP string maps to its page count: for example "6UP" returns 6 and "9UP" returns 9.
        // ONE has no branch because it uses the fallback below.
        if (CNMLPrintSettingNumberUpType.TWO.equals(value)) {
            return INT_TWO;
        } else if (CNMLPrintSettingNumberUpType.FOUR.equals(value)) {
            return INT_FOUR;
        } else if (CNMLPrintSettingNumberUpType.SIX.equals(value)) {
            return INT_SIX;
        } else if (CNMLPrintSettingNumberUpType.EIGHT.equals(value)) {
            return INT_EIGHT;
        } else if (CNMLPrintSettingNumberUpType.NINE.equals(value)) {
            return INT_NINE;
        }
        // ONE, null and any unknown string such as "3UP" all return 1, so an invalid value prints
        // one page per sheet.
        return INT_ONE;
    }
}
