/*
 * Records for each device when it was last additionally updated, as a millisecond timestamp in a
 * private SharedPreferences file keyed by the device's MAC address. initialize must run before
 * getTimestamp or setTimestamp can do anything. Until then, and after terminate, reads return 0
 * and writes are skipped.
 */
package jp.co.fenrovex.android.cnml.print.device;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.fenrovex.android.cnml.device.CNMLDevice;

/**
 * デバイスの追加更新のタイムスタンプを保存するクラス
 */
public final class CNMLPrintDevicePreferenceAdditionalUpdate {

    /** プリファレンスの名前 */
    @NonNull
    private static final String NAME = "CNMLDeviceAdditionalUpdate";

    /** タイムスタンプ未設定時の値 */
    private static final long DEFAULT = 0L;

    /** プリファレンス */
    @Nullable
    private static SharedPreferences pref = null;

    /** 非公開コンストラクタ */
    private CNMLPrintDevicePreferenceAdditionalUpdate() {}

    /**
     * 初期化処理
     * @param context コンテキスト(必須)
     */
    public static void initialize(@Nullable Context context) {
        if (context == null) {
            return;
        }

        // Only the first non-null context opens the preferences, and later calls keep that
        // instance until terminate clears it.
        if (pref == null) {
            pref = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * デバイスに設定されているタイムスタンプの取得処理
     *
     * @param device デバイス(必須)
     * @return タイムスタンプ
     */
    public static long getTimestamp(@Nullable CNMLDevice device) {
        if (pref == null || device == null) {
            return DEFAULT;
        }

        try {
            return pref.getLong(device.getMacAddress(), DEFAULT);

        } catch (ClassCastException ex) {
            // Thrown when a value that is not a long is stored under that MAC address key, and
            // treated the same as unset.
            return DEFAULT;
        }
    }

    /**
     * 終了処理
     */
    public static void terminate() {
    	pref = null;
    }

    /**
     * デバイスに現在時刻のタイムスタンプを設定する処理
     *
     * @param device デバイス
     */
    public static void setTimestamp(@Nullable CNMLDevice device) {
        if (pref == null || device == null) {
            return;
        }

        SharedPreferences.Editor editor = pref.edit();

        if (editor != null) {
            editor.putLong(device.getMacAddress(), System.currentTimeMillis());
            // apply writes to disk asynchronously, so this returns without waiting for the commit.
            editor.apply();
        }
    }
}
