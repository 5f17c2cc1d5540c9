package app.lantedor;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.compose.ui.unit.Dp;


import java.util.ArrayList;

import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

import app.job.dialog.JobDispatcher;
import app.print.model2.PrintJob;

/**
 * 共通メソッドをまとめたクラス
 *
 */
public final class DeviceUtil {

    /**
     * Dp のハッシュ値に値を加えて乗算する。
     *
     * @param dp Dp の値
     * @param hash 加算する値
     * @param multiplier 乗数
     * @return 計算結果
     */
    public static int combineDpHash(float dp, int hash, int multiplier) {
        // Int arithmetic wraps on overflow. For example, a Dp hash of 5 with hash 2 and multiplier
        // 31 gives (5 + 2) * 31 = 217.
        return (Float.hashCode(dp) + hash) * multiplier;
    }

    /**
     * メッセージ表示
     *
     * @param messageId 表示する文字列リソースID
     * @param dispatcher 通知先
     * @param job 対象ジョブ
     */
    public static void showMessage(@StringRes int messageId,
                                   @NonNull JobDispatcher dispatcher,
                                   @NonNull PrintJob job) {
        // The application context is used, so no Activity has to be alive when the message is
        // built.
        Context context = MyApplication.getAppContext();
        dispatcher.dispatchJobEvent(context.getString(messageId), job);
    }

    /**
     * リストに一度に4要素を追加するショートカット。
     *
     * @param inList 追加先のリスト
     * @param aString 1番目の要素
     * @param bString 2番目の要素
     * @param cString 3番目の要素
     * @param dString 4番目の要素
     */
    public final static void addFourStrings(@NonNull ArrayList<String> inList,
                                            String aString, String bString, String cString, String dString) {
        // Order is kept, and null arguments are added as they are.
        inList.add(aString);
        inList.add(bString);
        inList.add(cString);
        inList.add(dString);
    }
}
