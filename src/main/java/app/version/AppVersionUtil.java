/*
 * Reads the app's own PackageInfo to expose its version code. It also decides whether the EULA
 * must be shown again by comparing that code with the one stored in preferences. Without an app
 * context, or if the package lookup fails, the package info is null and the version code is 0.
 */
package app.version;

import settings.PrefStore;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

public final class AppVersionUtil {

    public static int getVersionCode() {
        PackageInfo packageInfo = getPackageInfo();
        return packageInfo != null ? packageInfo.versionCode : 0;
    }

    public static PackageInfo getPackageInfo() {
        if (MyApplication.getAppContext() != null) {
            try {
                Context context = MyApplication.getAppContext();
                String packageName = context.getPackageName();
                PackageManager packageManager = context.getPackageManager();
                // From API 33 the PackageInfoFlags overload is used, and older releases use the
                // int overload; both pass the same flag value 128.
                return (Build.VERSION.SDK_INT >= 33) ?
                        packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(128)) :
                        packageManager.getPackageInfo(packageName, 128);
            } catch (PackageManager.NameNotFoundException exception) {
                CNMLACmnLog.out(exception);
            }
        }
        return null;
    }

    public static boolean isEulaUpdateRequired() {
        PackageInfo packageInfo = getPackageInfo();
        // Missing package info counts as requiring an update. The stored code defaults to 0, so a
        // stored 40 with a current 41 gives true, and nothing stored gives true for any positive
        // version.
        return packageInfo == null || PrefStore.prefs.getInt("EULA_CLOUD_VERSION_CODE", 0) < packageInfo.versionCode;
    }
}
