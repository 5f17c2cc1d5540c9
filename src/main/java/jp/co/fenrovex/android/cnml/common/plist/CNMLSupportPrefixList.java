/*
 * Tells whether a name begins with any prefix listed in the array from the SupportPrefixList.plist
 * asset. The array is loaded and cached on first use. Later calls retry the load until an array is
 * obtained, returning false meanwhile.
 */
package jp.co.fenrovex.android.cnml.common.plist;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * [拡張]
 * デバイス名が対応プレフィックスで始まるか判別するクラスです.<br>
 * <br>
 * 【概要】<br>
 * 本クラスでは、下記の機能を提供しています。<br>
 * ・対応プレフィックスで始まるか判別するAPI<br>
 * <br>
 * 【補足】<br>
 * 本クラスの実装は、SupportPrefixList.plistに依存しております。
 */
public class CNMLSupportPrefixList {

    /**
     * 読み込み先アセットファイルパスです.
     */
    @NonNull
    private static final String PATH = "driver/plist/SupportPrefixList.plist";

    /**
     * 読み込み済みアイテム格納用.
     */
    @Nullable
    private static CNMLPListLoader.ArrayItem items;

    /**
     * 照合対象名がリスト内のプレフィックスで始まるか否かを返却する。

     * @param name 照合対象名
     * @return true:存在する、false:存在しない
     */
    public static boolean startWidh(@Nullable final String name) {

        // データの読み込み。
        if (null == items) {
            final CNMLPListLoader.Item obj = CNMLPListLoader.loadFromAssets(PATH);
            if (obj instanceof CNMLPListLoader.ArrayItem) {
                items = (CNMLPListLoader.ArrayItem) obj;
            }
        }

        // Delegates to ArrayItem.startWith, which checks that name begins with an entry. Entry
        // "AB" accepts "AB12", but entry "AB12" rejects "AB". Non-string entries compare by their
        // text form.
        return ((null != items) && (null != name) && (items.startWith(name)));
    }
}
