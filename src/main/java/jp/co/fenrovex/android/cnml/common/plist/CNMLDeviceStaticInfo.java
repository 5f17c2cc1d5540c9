/*
 * Answers questions about printer models from a dictionary plist in the app assets, keyed by model
 * name. Both methods load it lazily and cache it in the same field. A failed load, or a root that
 * is not a dictionary, leaves the field null, and the load is tried again on the next call. get
 * reads one value from the model's inner dictionary.
 */
package jp.co.fenrovex.android.cnml.common.plist;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 対象プリンターの静的情報を持つクラスです。<br>
 * モデルごとの静的な情報を取得することが出来ます。
 */
public final class CNMLDeviceStaticInfo {
    // インスタンス化禁止
    private CNMLDeviceStaticInfo() {
    }

    @NonNull
    private static final String PATH = "driver/plist/DeviceStaticInfo.plist";
    @Nullable
    private static CNMLPListLoader.DictItem items = null;

    /**
     * 対応機種リストに含まれているかを判定します。
     * @param pfmodel 確認対象のモデル名
     * @return 対応機種リストに含まれている場合はtrue 含まれていない場合およびエラーはfalse
     */
    public static boolean agreeDevice(@Nullable String pfmodel) {
        // The cache is shared with get, so whichever method runs first loads the file for both.
        if (items == null) {
            CNMLPListLoader.Item item = CNMLPListLoader.loadFromAssets(PATH);
            if (item instanceof CNMLPListLoader.DictItem) {
                items = (CNMLPListLoader.DictItem) item;
            }
        }
        if (items != null && pfmodel != null) {
            // A model counts as supported when it has any entry, whatever the entry's type.
            return items.get(pfmodel) != null;
        }
        return false;
    }

    /**
     * モデル名・キーワードを指定して、静的情報を取得します。
     * @param pfmodel モデル名
     * @param keyword 取得する情報のキーワード
     * @return 取得した数値の文字列 取得できない場合はnull
     */
    @Nullable
    public static String get(@Nullable String pfmodel, @Nullable String keyword) {
        if (items == null) {
            CNMLPListLoader.Item item = CNMLPListLoader.loadFromAssets(PATH);
            if (item instanceof CNMLPListLoader.DictItem) {
                items = (CNMLPListLoader.DictItem) item;
            }
        }
        // Any null argument, or a dictionary that could not be loaded, gives null.
        if (items != null && pfmodel != null && keyword != null) {
            Object object = items.get(pfmodel);
            // A model whose entry is not itself a dictionary gives null.
            if (object instanceof CNMLPListLoader.DictItem) {
                CNMLPListLoader.DictItem innerItems = (CNMLPListLoader.DictItem) object;
                object = innerItems.get(keyword);
                // Only Integer values are returned, as decimal text. For example, a keyword mapped
                // to the Integer 600 gives "600", while a string or another type gives null.
                if (object instanceof Integer) {
                    return String.valueOf(object);
                }
            }
        }
        return null;
    }
}
