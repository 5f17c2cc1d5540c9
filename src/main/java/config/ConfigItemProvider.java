package config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.fenrovex.android.cnml.common.plist.CNMLPListLoader;

/**
 * 機能設定リストを提供します。
 * Each entry is a dict with functionName, Value (the first ON/OFF state) and imageName.
 */
public final class ConfigItemProvider {

    /** 読み込み先アセットファイルパスです. */
    @NonNull
    private static final String PATH = "driver/plist/FunctionSettingList.plist";

    /** 読み込み済みアイテム格納用. */
    @Nullable
    private static CNMLPListLoader.ArrayItem items;

    private ConfigItemProvider() {
    }

    /**
     * 機能設定リストを返します。
     *
     * @return the list, or null when it cannot be read
     */
    @Nullable
    public static CNMLPListLoader.ArrayItem getConfigList() {
        if (null == items) {
            final CNMLPListLoader.Item obj = CNMLPListLoader.loadFromAssets(PATH);
            if (obj instanceof CNMLPListLoader.ArrayItem) {
                items = (CNMLPListLoader.ArrayItem) obj;
            }
        }
        return items;
    }
}
