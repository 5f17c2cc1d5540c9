package helper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 画面共通のユーティリティ。
 */
public final class CommonUtil {
    /** 画面をまたいで表示されうる共通ダイアログのタグ */
    private static final String[] DIALOG_TAGS = {
            "NFC_TOUCH_ALERT_TAG", "NFC_TOUCH_NEXT_OPERATION_TAG", "PERMISSION_INFO_TAG",
            "COMMON_LOCATION_OFF_TAG", "BLE_OFF_TAG", "ALERT_CAN_NOT_OPEN_COOPERATION_APP_TAG",
    };

    private CommonUtil() {
    }

    /** 共通ダイアログのタグ番号一覧 */
    @NonNull
    public static int[] dialogTagValues() {
        int[] values = new int[DIALOG_TAGS.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = i;
        }
        return values;
    }

    /** タグ番号に対応するタグ名（範囲外はnull） */
    @Nullable
    public static String dialogTagName(int value) {
        return value >= 0 && value < DIALOG_TAGS.length ? DIALOG_TAGS[value] : null;
    }

    /** 指定の文字列を順に連結したStringBuilderを返す */
    @NonNull
    public static StringBuilder builderOf(@NonNull String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder;
    }
}
