/*
 * Runnable that applies a user property through the service's connected client and then flushes.
 * It passes null in place of the attribute when useNullValue is set. Without a client, it logs an
 * error and discards the data.
 */
package app.measurement;

public final class UserPropertySetTask implements Runnable {
    public final ClientInfo property;
    public final boolean useNullValue;
    public final UserAttributeParcel fallbackValue;
    public final MeasurementService service;

    public UserPropertySetTask(MeasurementService service, ClientInfo property, boolean useNullValue, UserAttributeParcel fallbackValue) {
        this.property = property;
        this.useNullValue = useNullValue;
        this.fallbackValue = fallbackValue;
        this.service = service;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The client is read once, so the null check and the apply call use the same reference.
        ConsentClient client = this.service.client;
        if (client == null) {
            this.service.logger().errors.log("Discarding data. Failed to set user property");
            return;
        }
        this.service.applyUserProperty(client, this.useNullValue ? null : this.fallbackValue, this.property);
        this.service.flush();
    }
}
