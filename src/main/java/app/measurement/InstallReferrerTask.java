/*
 * Runnable that asks an install-referrer client for data, sending a bundle that holds the package
 * name from the referrer context. It checks the context's thread guard before the request and
 * again after it. A null response or any exception from the client is logged to the error log and
 * not propagated.
 */
package app.measurement;

import android.os.Bundle;

public final class InstallReferrerTask implements Runnable {
    public final com.google.android.gms.internal.measurement.Z_2 referrerClient;
    public final ReferrerContext referrerContext;

    public InstallReferrerTask(ReferrerContext referrerContext, com.google.android.gms.internal.measurement.Z_2 referrerClient, ReferrerContext otherContext) {
        this.referrerClient = referrerClient;
        this.referrerContext = referrerContext;
    }

    @Override // java.lang.Runnable
    public final void run() {
        AppContext context = this.referrerContext.installReferrer.context;
        // The guard is read from the context that owns the install referrer, and the same check is
        // repeated after the request.
        AppContext.checkInitialized(context.threadGuard);
        context.threadGuard.check();
        Logger2 logger = context.logger;
        Bundle bundle = new Bundle();
        bundle.putString("package_name", this.referrerContext.packageName);
        try {
            // Only a null response counts as a failure here; a non-null response is not inspected.
            if (this.referrerClient.zza(bundle) == null) {
                AppContext.checkInitialized(logger);
                logger.errors.log("Install Referrer Service returned a null response");
            }
        } catch (Exception e) {
            AppContext.checkInitialized(logger);
            String message = e.getMessage();
            logger.errors.logWithValue(message, "Exception occurred while retrieving the Install Referrer");
        }
        AppContext currentContext = this.referrerContext.installReferrer.context;
        AppContext.checkInitialized(currentContext.threadGuard);
        currentContext.threadGuard.check();
        throw new IllegalStateException("Unexpected call on client side");
    }
}
