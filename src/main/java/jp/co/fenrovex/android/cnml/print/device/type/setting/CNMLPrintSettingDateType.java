/*
 * Holds the two valid date-printing values in a static list, checks strings for membership in it
 * and hands out copies of it, with FALSE as the default.
 */
package jp.co.fenrovex.android.cnml.print.device.type.setting;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * 日付印刷定義.
 */
public final class CNMLPrintSettingDateType {

    /**
     * 有効値一覧.
     */
    private static @NonNull final ArrayList<String> CONTENTS = new ArrayList<String>();

    /**
     * 値
     */
    public static  @NonNull String FALSE = "False";
    public static  @NonNull final String TRUE = "True";

    static {
        // Insertion order is the order getContents returns: FALSE first, then TRUE.
        CONTENTS.add(FALSE);
        CONTENTS.add(TRUE);
    }

    /**
     * コンストラクタ.
     */
    private CNMLPrintSettingDateType() {
    }

    /**
     * 値がこの設定で有効かを判断.
     * アプリで使用されている値がこの属性で有効かどうかを返します.
     *
     * @param value 値
     * @return 有効：true 無効:false
     */
    public static boolean fineValue(final @Nullable String value) {
        // ArrayList.contains uses equals, so the match is case-sensitive and a null value returns
        // false.
        return CONTENTS.contains(value);
    }

    /**
     * 有効値一覧を取得.
     * アプリで使用されている値を返します.
     *
     * @return 有効値一覧
     */
    public static @NonNull List<String> getContents() {
        // A fresh copy is returned, so callers can change it without touching CONTENTS.
        return new ArrayList<String>(CONTENTS);
    }

    public static @NonNull String getDefault(){
        return FALSE;
    }
}
