package jp.co.fenrovex.android.cnml.device;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * 端末の設定情報を扱う共通のインターフェース。<br>
 *
 */
public interface CNMLSettingInterface {
    /**
     * 現在の設定値を取得する。<br>
     *
     * @param in_key    設定キー
     * @return 設定値
     */
    @Nullable
    public String getValue(@Nullable final String in_key);

    /**
     * 設定値を変更する。<br>
     *
     * @param in_key    設定キー
     * @param in_value  設定値
     */
    public boolean setValue(@Nullable final String in_key, @Nullable final String in_value);

    /**
     * 指定した設定キーが有効かを取得する。<br>
     *
     * @param key    設定キー
     */
    public boolean isEnabled(@Nullable final String key);

    /**
     * 終了処理を行う。<br>
     *
     */
    void terminate();

    /**
     * 現在の設定値の選択肢一覧を取得する。<br>
     *
     * @param key    設定キー
     * @return 選択肢一覧
     */
    @Nullable
    List<CNMLSettingItem> getContents(@Nullable final String key);

}
