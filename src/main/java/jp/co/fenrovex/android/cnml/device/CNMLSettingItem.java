package jp.co.fenrovex.android.cnml.device;

import androidx.annotation.Nullable;

/**
 * 設定情報を保持するためのクラス。<br>
 *
 */
public class CNMLSettingItem {
    /**
     * 設定キー。<br>
     *
     */
    @Nullable
    private final String mKey;
    /**
     * 設定値。<br>
     *
     */
    @Nullable
    private final String mValue;
    /**
     * 有効な設定値か否かを示す値。<br>
     *
     */
    private final boolean mEnabled;
    /**
     * 現在の設定値か否かを示す値。<br>
     *
     */
    private final boolean mCurrent;

    /**
     * 設定情報を保持するためのクラス。<br>
     *
     * @param in_key     設定キー
     * @param in_value   設定値
     * @param in_enabled 有効な設定値か否かを示す値
     * @param in_current 現在の設定値か否かを示す値
     */
    public CNMLSettingItem(@Nullable final String in_key,
                           @Nullable final String in_value,
                           final boolean in_enabled,
                           final boolean in_current) {
        // All fields are final, so an item is a fixed snapshot; its enabled and current flags do
        // not follow later setting changes.
        super();
        mKey = in_key;
        mValue = in_value;
        mEnabled = in_enabled;
        mCurrent = in_current;
    }

    /**
     * 設定キー。<br>
     *
     * @return 設定キー
     */
    @Nullable
    public String getKey() {
        return mKey;
    }

    /**
     * 設定値。<br>
     *
     * @return 設定値
     */
    @Nullable
    public String getValue() {
        return mValue;
    }

    /**
     * 現在の設定値か否かを示す値。<br>
     *
     * @return [true]:現在の設定値 / [false]:現在の設定値ではない
     */
    public boolean isCurrent() {
        return mCurrent;
    }

    /**
     * 有効な設定値か否かを示す値。<br>
     *
     * @return [true]:有効な設定値 / [false]:無効な設定値
     */
    public boolean isEnabled() {
        // The enabled and current flags are set independently, so an item can be current and
        // disabled at the same time.
        return mEnabled;
    }

}
