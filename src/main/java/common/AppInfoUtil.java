package common;

import android.content.Context;

import jp.co.fenrovex.android.cnml.CNMLManager;

/**
 * アプリ情報のユーティリティ
 */
public final class AppInfoUtil {
    private AppInfoUtil() {
    }

    /**
     * アプリ内アクション名の接頭辞（パッケージ名）
     */
    public static String getActionPrefix() {
        Context context = CNMLManager.getContext();
        return context != null ? context.getPackageName() : "";
    }
}
