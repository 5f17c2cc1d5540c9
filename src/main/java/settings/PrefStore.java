package settings;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.DecimalFormat;

/**
 * 設定情報管理クラスです。
 */
public final class PrefStore {
    /*
     * Constants
     */

    /**
     * 2桁フォーマット
     */
    private static final DecimalFormat mFormatTwoDigit = new DecimalFormat("00");

    /*
     * Variables
     */

    /** shared preferences Instance */
    public static SharedPreferences prefs;

    /*
     * Public Method
     */
    /**
     * 設定情報を保存します。
     *
     * @param key 設定値のキー名
     * @param value 設定値
     * @return 保存成功:true、保存失敗:false
     */
    public static boolean saveString(@NonNull String key, @Nullable String value) {
        // prefs must be assigned first, by the SecurePrefs constructor, or this call fails.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes synchronously and reports success. A null value removes the key, as
        // SharedPreferences defines.
        return editor.commit();
    }
}
