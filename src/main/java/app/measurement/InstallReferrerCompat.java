/*
 * Checks whether the installed Play Store package is recent enough for Install Referrer. It looks
 * up package info through the measurement app's context and logs any failure at verbose level.
 */
package app.measurement;

import android.content.pm.PackageInfo;

import androidx.annotation.VisibleForTesting;

import packageinfo.PackageInfoLookup;
import packageinfo.PackageInfoProvider;

public final class InstallReferrerCompat {

    public final AppContext context;

    public InstallReferrerCompat(MeasurementApp app) {
        this.context = app.appContext;
    }

    /**
     * Returns whether the installed Play Store has version code 80837300 or higher.
     */
    @VisibleForTesting
    public final boolean isPlayStoreVersionSupported() {
        try {
            PackageInfoProvider packageInfoLookup = PackageInfoLookup.forContext(this.context.context);
            // A null provider and any thrown exception both return false, so callers only ever see
            // supported or not supported.
            if (packageInfoLookup == null) {
                MeasurementLog log = this.context.log;
                AppContext.checkInitialized(log);
                log.verbose.log("Failed to get PackageManager for Install Referrer Play Store compatibility check");
                return false;
            }
            PackageInfo packageInfo = packageInfoLookup.getPackageInfo(128, "com.android.vending");
            // The version code is compared inclusively, so a reported 80837300 passes and 80837299
            // fails.
            return packageInfo.versionCode >= 80837300;
        } catch (Exception e) {
            MeasurementLog log = this.context.log;
            AppContext.checkInitialized(log);
            log.verbose.logWith(e, "Failed to retrieve Play Store version for Install Referrer");
            return false;
        }
    }
}
