// Stand-in for the conversion server's sign-in library, which can't be had here; it signs nobody in.
package jp.co.fenrovex.oip.android.opal.mobileatp.deviceregistration;

/** What a device registration asks for. */
public class ATPDeviceRegistrationRequest {
    private String applicationId;
    private String clientName;
    private String clientDescription;
    private String[] scopes;
    private String[] defaultScopes;
    private String realm;

    public void setApplicationId(String applicationId) { this.applicationId = applicationId; }

    public void setClientName(String clientName) { this.clientName = clientName; }

    public void setClientDescription(String clientDescription) { this.clientDescription = clientDescription; }

    public void setScopes(String[] scopes) { this.scopes = scopes; }

    public void setDefaultScopes(String[] defaultScopes) { this.defaultScopes = defaultScopes; }

    public void setRealm(String realm) { this.realm = realm; }
}
