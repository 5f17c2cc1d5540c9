/*
 * Holds a service's application context, calling checkNotNull on both the service and the context
 * it returns before storing it.
 */
package app.measurement;

import android.app.Service;
import android.content.Context;

import androidx.annotation.VisibleForTesting;

import com.google.android.gms.common.internal.Preconditions;

@VisibleForTesting
public final class ServiceContextHolder {
    public final Context applicationContext;

    @VisibleForTesting
    public ServiceContextHolder(Service service) {
        Preconditions.checkNotNull(service);
        Context context = service.getApplicationContext();
        Preconditions.checkNotNull(context);
        this.applicationContext = context;
    }
}
