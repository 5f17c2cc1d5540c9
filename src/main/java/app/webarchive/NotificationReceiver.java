package app.webarchive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.gms.internal.measurement.CompanionAppInstallCallback;

/**
 * Registered once the store listing of the companion app has been opened: catches that app being
 * installed or updated and hands the package name to the callback.
 */
public final class NotificationReceiver extends BroadcastReceiver {
    public final CompanionAppInstallCallback callback;

    public NotificationReceiver(CompanionAppInstallCallback callback) {
        this.callback = callback;
    }

    public static IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: URI; without the scheme the filter matches none.
        filter.addDataScheme("package");
        return filter;
    }

    public static IntentFilter intentFilter() {
        return createIntentFilter();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getData() == null) {
            return;
        }
        callback.onPackageChanged(context, intent.getData().getSchemeSpecificPart());
    }
}
