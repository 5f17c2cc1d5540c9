/*
 * Maps a PPD name to a driver string read from the PPDMatchingList.plist asset, whose top level
 * must be a dict. The dict is loaded on the first call and cached in a static field. If loading
 * fails or the top level is not a dict, the field stays null, the call returns null, and the load
 * is tried again on the next call.
 */
package jp.co.fenrovex.android.cnml.common.plist;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * [拡張]
 * PPD名から専用ドライバを取得するクラスです.<br><br>
 * 【概要】<br>
 * 本クラスでは、下記の機能を提供しています。<br>
 * ・PPD名から専用ドライバを取得するAPI<br><br>
 * 【補足】<br>
 * 本クラスの実装は、PPDMatchingList.plistに依存しております。
 */
public final class CNMLPPDMatchingList {

    /**
     * 読み込み先アセットファイルパスです.
     */
    @NonNull
    private static final String PATH = "driver/plist/PPDMatchingList.plist";

    /**
     * 読み込み済みアイテム格納用.
     */
    @Nullable
    private static CNMLPListLoader.DictItem items;

    // *********************************************************************
    // メソッドリスト
    // *********************************************************************
    /**
     * PPD名から専用ドライバを取得する。

     * @param val 照合キー(PPD名で合ってる事)
     * @return 専用ドライバ情報
     */
    @Nullable
    public static String get(@Nullable final String val) {
        // 前処理。
        if (null == items) {
            final CNMLPListLoader.Item obj = CNMLPListLoader.loadFromAssets(PATH);
            if ((obj instanceof CNMLPListLoader.DictItem)) {
                items = (CNMLPListLoader.DictItem) obj;
            }
        }

        // 引数のチェック
        if ((null == items) || (null == val)) {
            return null;
        }

        // 専用ドライバ情報を取得
        final Object obj = items.get(val);
        // Only String values are returned. An Integer, dict or array stored under the name gives
        // null rather than a text form.
        if (obj instanceof String) {
            // 文字列型の場合はそのまま返す
            return (String) obj;
        }
        return null;
    }
}
