/*
 * Holds the receiver settings as a map from key to a list of CNMLSettingItem; the item flagged as
 * current gives the value in effect. The constructor seeds only Port, with 8080, so FileFormat
 * reads as null until setValue adds it. startServer reads both keys through getValue. setValue
 * either replaces an entry of zero or one item after checking it, or, for a list of several
 * choices, moves the current mark to the item that matches.
 */
package app.webdav;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.fenrovex.android.cnml.device.CNMLSettingInterface;
import jp.co.fenrovex.android.cnml.device.CNMLSettingItem;

/**
 * WebDAV設定.
 * <p>
 *     管理対象のデータ
 *     ・ポート番号(Port)
 *     ・ファイルフォーマット(FileFormat)
 * </p>
 *
 */
public final class ReceiverSettings implements CNMLSettingInterface {

    /**
     * 保持している設定データ.
     */
    public final HashMap<String, List<CNMLSettingItem>> mSetting = new HashMap<>();

    /**
     * WebDAV設定クラスを生成する.
     */
    public ReceiverSettings() {
        super();

        List<CNMLSettingItem> list = new ArrayList<>();
        // Created with both flags set, the same way setValue creates accepted items, so
        // getValue("Port") returns "8080" until it is changed.
        list.add(new CNMLSettingItem(
                "Port",
                String.valueOf(8080),
                true,
                true));

        mSetting.put("Port", list);
    }

    /**
     * リソースを開放する.
     */
    @Override
    public void terminate() {

        // 値・有効・選択状態を保持している、詳細設定に関わる全てのデータを破棄する
        for (List<CNMLSettingItem> list : mSetting.values()) {
            // Each list is emptied before the map is cleared, so any list previously handed out by
            // getContents becomes empty too.
            list.clear();
        }
        mSetting.clear();
    }

    /**
     * このクラスの持つ、現在の設定情報を文字列の一覧に変換して返す.
     *
     * @param key キー
     * @return 一覧
     */
    @Override
    public List<CNMLSettingItem> getContents(@Nullable final String key) {

        // Returns the stored list itself, which setValue may later clear and refill in place. An
        // unknown or null key gives null.
        return mSetting.get(key);
    }


    /**
     * 現在の設定情報のうち、指定した設定の値を文字列で取得する.
     *
     * @param key キー
     * @return 値
     */
    @Override
    @Nullable
    public String getValue(@Nullable final String key) {

        // The first item marked current wins. No current item, or an unknown key, gives null.
        List<CNMLSettingItem> list = mSetting.get(key);

        if (list != null) {
            for (CNMLSettingItem item : list) {
                // 現在選択中の値を取得
                if (item.isCurrent()) {
                    return item.getValue();
                }
            }
        }

        return null;
    }

    /**
     * このクラスが、現時点で有効な設定を管理しているか判定する.
     *
     * @param key キー
     * @return 判定結果
     */
    @Override
    public boolean isEnabled(@Nullable final String key) {

        // Only presence in the map is checked, so an entry with an empty list still counts, and
        // after terminate every key reports false.
        return mSetting.containsKey(key);
    }

    /**
     * 設定情報を指定する.
     *
     * @param key   キー
     * @param value 値
     * @return 指定結果(成功：true / 失敗：false)
     */
    @Override
    public boolean setValue(
            @Nullable final String key,
            @Nullable final String value) {

        boolean isUpdate = false;

        // キー・値がnullの場合は何もしない
        if (key != null && value != null) {

            // A missing key starts from a new list, which is stored only if the value is accepted.
            List<CNMLSettingItem> settingList = mSetting.get(key) == null
                    ? new ArrayList<>() : mSetting.get(key);

            // 設定値の妥当性チェック
            if (settingList.size() <= 1) {

                // An entry of zero or one item is treated as a free-form value: it is checked,
                // then replaces the entry.
                boolean isSetting = true;

                // WEBDAVのポートの場合
                if ("Port".equals(key)) {
                    try {
                        // 現在設定できるポートの範囲
                        int min = 1024;
                        // A port must parse as an integer from 1024 to 65535. For example, "8080"
                        // is accepted, while "80" or "abc" is rejected and false is returned.
                        int max = 65535;

                        int port = Integer.parseInt(value);

                        // 現在設定できるポートの範囲外の場合は、設定を行わない
                        if (!(min <= port && port <= max)) {
                            isSetting = false;
                        }

                    } catch (NumberFormatException nfe) {

                        isSetting = false;
                    }
                }

                if (isSetting) {
                    CNMLSettingItem item = new CNMLSettingItem(key, value,
                            true, true);
                    // The list is refilled in place, so for an existing key the list already held
                    // in the map changes as well.
                    settingList.clear();
                    settingList.add(item);
                    isUpdate = true;
                }

            } else {

                // 現在のデータを一覧から取得する
                String currentValue;
                boolean isEnabled;
                // With several items the value must equal one of them. Every item is rebuilt,
                // keeping its enabled flag, with the current mark set only on the match. For
                // example, items A, B and C with value B mark only B. A value that matches no item
                // leaves isUpdate false, so the old list is kept.
                List<CNMLSettingItem> newList = new ArrayList<>();

                for (CNMLSettingItem item : settingList) {
                    currentValue = item.getValue();
                    isEnabled = item.isEnabled();

                    item = new CNMLSettingItem(key, currentValue, isEnabled,
                            value.equals(currentValue));
                    newList.add(item);

                    // 指定された値と一致するデータが一覧に含まれている場合は更新する
                    if (value.equals(currentValue)) {
                        isUpdate = true;
                    }
                }
                settingList = newList;
            }

            // 設定内部の値を更新する.
            if (isUpdate) {
                mSetting.put(key, settingList);
            }
        }

        return isUpdate;
    }

}
