/*
 * Runnable that fetches user properties for an app id and property name through the service's
 * connected client. It turns the result into a Bundle and hands that bundle to the callback
 * through the service's result source. When no client is connected, or the fetch throws a
 * RemoteException, it logs the error and delivers the empty bundle instead.
 */
package app.measurement;

import android.os.Bundle;
import android.os.RemoteException;

public final class UserPropertyFetchTask implements Runnable {
    public final String appId;
    public final String propertyName;
    public final ClientInfo request;
    public final boolean includeInternal;
    public final com.google.android.gms.internal.measurement.p0_2 callback;
    public final MeasurementService service;

    public UserPropertyFetchTask(MeasurementService service, String appId, String propertyName, ClientInfo request, boolean includeInternal, com.google.android.gms.internal.measurement.p0_2 callback) {
        this.appId = appId;
        this.propertyName = propertyName;
        this.request = request;
        this.includeInternal = includeInternal;
        this.callback = callback;
        this.service = service;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Bundle bArr = new Bundle();
        try {
            // The client is read once into a local, so the null check and the fetch use the same
            // reference.
            ConsentClient flagsClient2 = this.service.client;
            if (flagsClient2 == null) {
                this.service.logger().errors.logWithValues(this.appId, "Failed to get user properties; not connected to service", this.propertyName);
            } else {
                bArr = EventManager.toBundle(flagsClient2.fetch(this.appId, this.propertyName, this.includeInternal, this.request));
                // The flush runs only after a successful fetch and conversion.
                this.service.flush();
            }
        } catch (RemoteException e1) {
            this.service.logger().errors.logWithValues(this.appId, "Failed to get user properties; remote exception", e1);
        } finally {
            // The callback always receives a bundle, empty when the lookup failed
            this.service.resultSource().deliver(this.callback, bArr);
        }
    }
}
