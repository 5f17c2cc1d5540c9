package jp.co.fenrovex.android.cnml.print.device.type.setting;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * プリント実行時に使用ユーザ認証、使用アカウント認証定義.
 *
 * <pre>
 * プリント実行時に使用ユーザ認証、使用アカウント認証を実行するか否か。
 * 　[On]: 有効　[Off]: 無効
 * </pre>
 */
public final class CNMLPrintSettingCheckUserWhenSecuredType {

    /**
     * 有効値一覧.
     */
    private static @NonNull final ArrayList<String> CONTENTS = new ArrayList<String>();

    /**
     * "On". CONTENTSに格納必要
     */
    public static final @NonNull String ON = "On";
    /**
     * "Off". CONTENTSに格納必要
     */
    public static final @NonNull String OFF = "Off";

    static {
        // Adding order is the order getContents returns; fineValue accepts only these exact,
        // case-sensitive strings.
        CONTENTS.add(ON);
        CONTENTS.add(OFF);
    }

    /**
     * コンストラクタ.
     */
    private CNMLPrintSettingCheckUserWhenSecuredType() {
    }

    /**
     * 値がこの設定で有効かを判断. アプリで使用されている値がこの属性で有効かどうかを返します.
     *
     * @param value 値
     * @return 有効：true 無効:false
     */
    public static boolean fineValue(final @Nullable String value) {
        // A null value is not in the list, so it returns false.
        return CONTENTS.contains(value);
    }

    /**
     * 有効値一覧を取得. アプリで使用されている値を返します.
     *
     * @return 有効値一覧
     */
    public static @NonNull List<String> getContents() {
        // A new list is built on each call, so callers cannot change the shared list of valid
        // values.
        return new ArrayList<String>(CONTENTS);
    }

    /**
     * アプリで使用されているデフォルト値を返します.
     *
     * @return OFF
     */
    public static @NonNull String getDefault(){
        return OFF;
    }
}
