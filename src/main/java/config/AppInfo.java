package config;

import android.content.Context;
import android.content.pm.PackageManager;

import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

/** The running app's package, version and build environment. */
public final class AppInfo {

    public static String environment = "";

    public static String getPackageName() {
        return MyApplication.getAppContext().getPackageName();
    }

    public static String getVersionName() {
        Context context = MyApplication.getAppContext();
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
