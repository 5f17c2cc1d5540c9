package r8;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import util.ViewUtil;

/**
 * アプリのメンテナンス画面（端末設定のアプリ情報）を開きます。
 */
public final class MaintenanceLauncher {

    private MaintenanceLauncher() {
    }

    /**
     * 端末設定のこのアプリの情報画面を開きます。
     *
     * @param activity 呼び出し元
     */
    public static void launch(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        ViewUtil.startActivity(intent, activity);
    }
}
