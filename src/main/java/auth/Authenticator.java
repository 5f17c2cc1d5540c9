package auth;

/**
 * Whom a device credential is requested for: the realm, the client and the user.
 */
public class Authenticator {
    public String realm = "";
    public String clientId;
    public String userId;
}
