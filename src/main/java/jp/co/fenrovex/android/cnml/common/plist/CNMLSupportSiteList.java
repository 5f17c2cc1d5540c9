/*
 * Looks up a support site URL by code in the dict from the SupportSiteURL.plist asset, falling
 * back to a default key. The dict is loaded and cached on first use. A failed load returns null
 * and is retried on the next call.
 */
package jp.co.fenrovex.android.cnml.common.plist;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * [拡張]
 * サポートサイトURL情報を取得するクラスです.<br><br>
 * 【概要】<br>
 * 本クラスでは、下記の機能を提供しています。<br>
 * ・サポートサイトURL情報を取得するAPI<br><br>
 * 【補足】<br>
 * 本クラスの実装は、SupportSiteURL.plistに依存しております。<br>
 */
public class CNMLSupportSiteList {

    /**
     * 読み込み先アセットファイルパスです.
     */
    @NonNull
    private static final String PATH = "supportSite/SupportSiteURL.plist";

    /**
     * 読み込み済みアイテム格納用.
     */
    @Nullable
    private static CNMLPListLoader.DictItem items;

    /**
     * サポートサイトURL情報を取得します。

     * @param defOem デフォルトのキー(codeで取得できない場合に使用)
     * @param code 検索キー
     * @return サポートサイトURL情報の文字列表現(指定のデータが無い場合はnull)
     */
    @Nullable
    public static String getSupportSiteURL(@Nullable final String defOem, @Nullable final String code) {

        // データの読み込み。
        if (null == items) {
            final CNMLPListLoader.Item obj = CNMLPListLoader.loadFromAssets(PATH);
            if ((obj instanceof CNMLPListLoader.DictItem)) {
                items = (CNMLPListLoader.DictItem) obj;
            }
        }

        if (null == items) {
            return null;
        }

        // サポートサイトURLを取得する
        Object objData = null;
        if (null != code) {
            objData = items.get(code);
        }

        // The default key is tried only when code is null or absent from the dict. A code that
        // maps to a non-string value, such as a nested dict, does not fall back and ends as null.
        if ((null == objData) && (null != defOem)) {
            objData = items.get(defOem);
        }

        String url = null;

        // Only String values count as a URL; any other value type returns null.
        if (objData instanceof String) {
            url = String.valueOf(objData);
        }
        return url;
    }
}
