package jp.co.fenrovex.android.cnml.print.device.type.setting;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * 縦横印刷定義.
 * 値の種類 \"Auto\"（自動回転）、または\"Portrait\"（縦印刷）、または\"Landscape\"（横印刷）
 * <pre>
 * 　[Auto]: 自動回転
 * 　[Portrait]: 縦印刷
 * 　[Landscape]: 横印刷
 * </pre>
 */
public final class CNMLPrintSettingPageOrientationType {

    /**
     * コンストラクタ.
     */
    private CNMLPrintSettingPageOrientationType() {
    }

    /**
     * 有効値一覧.
     */
    private static @NonNull final ArrayList<String> CONTENTS = new ArrayList<String>();

    /**
     * 自動回転
     */
    public static @NonNull final String AUTO = "Auto";
    /**
     * 縦印刷
     */
    public static @NonNull final String PORTRAIT = "Portrait";
    /**
     * 横印刷
     */
    public static @NonNull final String LANDSCAPE = "Landscape";

    static {
        // The valid values in getContents order are "Auto", "Portrait" and "Landscape", matched
        // case-sensitively.
        CONTENTS.add(AUTO);
        CONTENTS.add(PORTRAIT);
        CONTENTS.add(LANDSCAPE);
    }

    /**
     * 値がこの設定で有効かを判断.
     * アプリで使用されている値がこの属性で有効かどうかを返します.
     *
     * @param value 値
     * @return 有効：true 無効:false
     */
    public static boolean fineValue(final @Nullable String value) {
        // A null value is not in the list, so it returns false.
        return CONTENTS.contains(value);
    }

    /**
     * 有効値一覧を取得.
     * アプリで使用されている値を返します.
     *
     * @return 有効値一覧
     */
    public static @NonNull List<String> getContents() {
        return new ArrayList<String>(CONTENTS);
    }

    /**
     * The default "Auto" is in the valid list, so fineValue(getDefault()) is true.
     */
    public static @NonNull String getDefault(){
        return AUTO;
    }
}
