/*
 * Reports whether a device name appears exactly in the array loaded from the
 * SupportDeviceList.plist asset. The array is loaded on first use and cached. If the asset yields
 * no top-level array, the cache stays null, the answer is false, and loading is retried on each
 * later call.
 */
package jp.co.fenrovex.android.cnml.common.plist;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * [拡張]
 * 利用可能なデバイス情報を提供します.<br><br>
 * 【概要】<br>
 * 本クラスでは、下記の機能を提供しています。<br>
 * ・デバイス名の存在チェックAPI<br><br>
 * 【補足】<br>
 * 本クラスの実装は、SupportDeviceList.plistに依存しております。
 */
public class CNMLSupportDeviceList {

    /**
     * 読み込み先アセットファイルパスです.
     */
    @NonNull
    private static final String PATH = "driver/plist/SupportDeviceList.plist";

    /**
     * 読み込み済みアイテム格納用.
     */
    @Nullable
    private static CNMLPListLoader.ArrayItem items;

    /**
     * デバイスがリストに存在するか判定します。

     * @param name デバイス名
     * @return true:デバイスが存在、false:存在しない
     */
    public static boolean agreeDevice(@Nullable final String name) {

        // データの読み込み。
        if (null == items) {
            final CNMLPListLoader.Item obj = CNMLPListLoader.loadFromAssets(PATH);
            if (obj instanceof CNMLPListLoader.ArrayItem) {
                items = (CNMLPListLoader.ArrayItem) obj;
            }
        }

        // The match is exact and case-sensitive, done through ArrayItem.indexOf. A null name or an
        // unavailable list gives false.
        return ((null != items) && (null != name) && (0 <= items.indexOf(name)));
    }
}
