package com.google.android.gms.internal.measurement;

import android.content.Context;
import android.content.Intent;

/**
 * Once the companion app is installed or updated from its store listing, brings this app's task
 * back to the front so the user returns to the screen that sent them there.
 */
public final class CompanionAppInstallCallback {
    public void onPackageChanged(Context context, String packageName) {
        if (!"jp.co.fenrovex.ic.cameraconnect".equals(packageName)) {
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
