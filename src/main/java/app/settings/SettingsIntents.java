/*
 * Builds intents for system settings screens and checks that an activity can handle them, using
 * queryIntentActivities with MATCH_DEFAULT_ONLY. When nothing matches, the methods return null or
 * false. Other static helpers report camera presence, Android Q or later, and lock task mode. No
 * state is shared between the methods.
 */
package app.settings;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

public final class SettingsIntents {

    /**
     * データ使用量設定画面のIntentを取得
     *
     * @param activity activity
     * @return Intent。対象Intent無しの場合はnull。
     */
    @Nullable
    public static Intent dataUsageSettingsIntent(@NonNull FragmentActivity activity) {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        // Targets the settings app's data usage activity by explicit component, so the lookup
        // below finds nothing on devices whose settings app lacks that class.
        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
        final PackageManager packageManager = activity.getPackageManager();
        // デバイスにパッケージが存在するか確認する
        if (packageManager == null || packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() == 0) {
            return null;
        } else {
            return intent;
        }
    }

    /**
     * ロケーション設定画面のIntentを取得
     *
     * @param activity activity
     * @return Intent。対象Intent無しの場合はnull。
     */
    @Nullable
    public static Intent locationSettingsIntent(@NonNull FragmentActivity activity) {
        final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        final PackageManager packageManager = activity.getPackageManager();
        if (packageManager != null) {
            // Returns null when no activity handles the action, so callers must check before
            // starting it.
            return packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() <= 0 ? null : intent;
        } else {
            throw new RuntimeException();
        }
    }

    /**
     * Wi-Fi設定画面のIntentを取得
     *
     * @param context context
     * @return Intent。対象Intent無しの場合はnull。
     */
    public static Intent wifiSettingsIntent(Context context) {
        final Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        final PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            return packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() <= 0 ? null : intent;
        } else {
            throw new RuntimeException();
        }
    }

    public static boolean hasCamera() {
        // Counts cameras through the Camera API, where zero means the device has none.
        return Camera.getNumberOfCameras() > 0;
    }

    /**
     * Maps specialFunction to a settings action: 1 checks Wi-Fi settings, 4 checks location
     * settings, and 5 checks the Wi-Fi panel on Android Q or later. Any other value, or 5 before
     * Q, returns false; for example, 5 on API 28 returns false without a query.
     */
    public static boolean isSettingsPanelAvailable(int specialFunction, Context context) {
        final PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            if (specialFunction != 1) {
                if (specialFunction != 4) {
                    if (specialFunction == 5 && isAndroidQOrLater()) {
                        // The Wi-Fi panel action exists from Android Q on, which is why the
                        // version check comes first.
                        final Intent intent = new Intent("android.settings.panel.action.WIFI");
                        return packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
                    } else {
                        return false;
                    }
                } else {
                    final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    return packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
                }
            } else {
                final Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                return packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
            }
        } else {
            throw new RuntimeException();
        }
    }

    public static boolean isAndroidQOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isLockTaskMode(Context context) {
        // A null context is rejected up front rather than failing at getSystemService.
        if (context == null) {
            throw new IllegalArgumentException();
        }
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager.isInLockTaskMode();
    }
}
