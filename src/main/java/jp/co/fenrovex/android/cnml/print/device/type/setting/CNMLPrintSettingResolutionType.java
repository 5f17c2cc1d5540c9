package jp.co.fenrovex.android.cnml.print.device.type.setting;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * 解像度定義.
 * 値の種類 \"300dpi\"（300dpi）、または\"600dpi\"（600dpi）
 * <pre>
 * 　[300dpi]: 300dpi
 * 　[600dpi]: 600dpi
 * </pre>
 */
public final class CNMLPrintSettingResolutionType {

    /**
     * コンストラクタ.
     */
    private CNMLPrintSettingResolutionType() {
    }

    /**
     * 有効値一覧
     */
    private static @NonNull final ArrayList<String> CONTENTS = new ArrayList<String>();

    /**
     * 300dpi 300dpi
     */
    public static  @NonNull final String RESOLUTION_300_DPI = "300dpi";

    /**
     * 600dpi 600dpi
     */
    public static  @NonNull final String RESOLUTION_600_DPI = "600dpi";

    /**
     * 300dpi.
     */
    private static final int VALUE_300_DPI = 0;

    /**
     * 600dpi.
     */
    private static final int VALUE_600_DPI = 1;

    static {
        // The valid values in getContents order are "300dpi" and "600dpi"; the int codes that
        // getValue returns for them are 0 and 1, not dpi numbers.
        CONTENTS.add(RESOLUTION_300_DPI);
        CONTENTS.add(RESOLUTION_600_DPI);
    }

    /**
     * 値がこの設定で有効かを判断.
     * アプリで使用されている値がこの属性で有効かどうかを返します.
     *
     * @param value 値
     * @return 有効：true 無効:false
     */
    public static boolean fineValue(final @Nullable String value) {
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
     * アプリで使用されている解像度定義のデフォルト値を返します.
     *
     * @return RESOLUTION_300_DPI
     */

    public static @NonNull String getDefault(){
        return CNMLPrintSettingResolutionType.RESOLUTION_300_DPI;
    }

    /**
     * アプリで使用されているDC構造体用の値へ変換.
     *
     * @param value アプリ用値
     * @return DC用値
     */
    public static int getValue(final @Nullable String value) {
        // Only "600dpi" maps to 1; "300dpi", null and any unknown string map to 0, so the result
        // is always 0 or 1.
        if (CNMLPrintSettingResolutionType.RESOLUTION_600_DPI.equals(value)) {
            return VALUE_600_DPI;
        } else {
            return VALUE_300_DPI;
        }
    }
}
