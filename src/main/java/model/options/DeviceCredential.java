package model.options;

/** The credential the registration server gives this device. */
public final class DeviceCredential {
    public final String clientId;
    public final String clientSecret;

    public DeviceCredential(String clientId, String clientSecret) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }
}
