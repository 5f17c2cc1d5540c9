/*
 * Reads size information from the StandardSize.xml asset, parsed as a property list whose
 * top-level dict maps paper keys to dicts of value kinds. The outer dict is loaded once and
 * cached. A failed load leaves the cache null and is retried on the next call. getValue does a
 * two-level lookup, paper then kind, and returns numbers and strings as text.
 */
package jp.co.fenrovex.android.cnml.common.plist;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * [拡張]
 * 標準サイズ情報を取得するクラスです.<br><br>
 * 【概要】<br>
 * 本クラスでは、下記の機能を提供しています。<br>
 * ・標準サイズ情報から対象サイズ情報を取得するAPI<br><br>
 * 【補足】<br>
 * 本クラスの実装は、StandardSize.xmlに依存しております。
 */
public final class CNMLStandardSizeInfo {

    /**
     * 読み込み先アセットファイルパスです.
     */
    @NonNull
    private static final String PATH = "standardsize/StandardSize.xml";

    /**
     * 読み込み済みアイテム格納用.
     */
    @Nullable
    private static CNMLPListLoader.DictItem items;

    // *********************************************************************
    // メソッドリスト
    // *********************************************************************
    /**
     * 利用不可クラス。
     */
    private CNMLStandardSizeInfo() {
    }

    /**
     * [拡張] 標準サイズ情報から対象サイズ情報を取得する。

     * @param paper 照合用の用紙キー
     * @param val 情報の種類
     * @return サイズ情報の文字列表現
     */
    @Nullable
    public static String getValue(@Nullable final String paper, @Nullable final String val) {
        // 前処理。
        if (null == items) {
            final CNMLPListLoader.Item obj = CNMLPListLoader.loadFromAssets(PATH);
            if ((obj instanceof CNMLPListLoader.DictItem)) {
                items = (CNMLPListLoader.DictItem) obj;
            }
        }

        // 引数のチェック
        if ((null == items) || (null == paper) || (null == val)) {
            return null;
        }

        // 用紙ごとのサイズ情報を取得
        final Object obj = items.get(paper);
        // If paper maps to anything other than a dict, such as a plain string, the result is null.
        if (obj instanceof CNMLPListLoader.DictItem) {
            // 辞書型の場合はキー値を検索して情報を返す
            final Object sizeObj = ((CNMLPListLoader.DictItem) obj).get(val);
            // Integer 297 becomes "297" and Double 210.0 becomes "210.0". Boolean and Date values
            // fall through to null.
            if (sizeObj instanceof Integer) {
                // 数値型
                return String.valueOf(sizeObj);

            } else if (sizeObj instanceof String) {
                // 文字列型
                return (String) sizeObj;

            } else if (sizeObj instanceof Double) {
                // 10進数値型
                return String.valueOf(sizeObj);
            }
            return null;
        }
        return null;
    }
}
