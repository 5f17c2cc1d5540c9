/*
 * Reports whether a model name appears in an array plist read from the app assets. The array is
 * loaded on first use and cached for later calls. If loading fails or the root is not an array,
 * nothing is cached, and the load is tried again on the next call.
 */
package jp.co.fenrovex.android.cnml.common.plist;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * BDLJpegResendUniDi対応デバイスの情報を持つクラスです。<br>
 * モデルごとのBDLJpegResendUniDiの対応状態を取得することが出来ます。
 */
public final class CNMLBDLJpegResendUniDiDeviceList {
    @NonNull
    private static final String PATH = "driver/plist/BDLJpegResendUniDiDeviceList.plist";

    @Nullable
    private static CNMLPListLoader.ArrayItem items = null;

    /**
     * 対応機種リストに含まれているかを判定します。
     * @param pfmodel 確認対象のモデル名
     * @return 対応機種リストに含まれている場合はtrue 含まれていない場合およびエラーはfalse
     */
    public static boolean agreeDevice(@Nullable final String pfmodel) {
        if (items == null) {
            CNMLPListLoader.Item item = CNMLPListLoader.loadFromAssets(PATH);
            if (item instanceof CNMLPListLoader.ArrayItem) {
                items = (CNMLPListLoader.ArrayItem) item;
            }
        }
        if (items != null && pfmodel != null) {
            // A null model name, or a list that could not be loaded, gives false.
            return items.indexOf(pfmodel) >= 0;
        }
        return false;
    }
}
