package registration;

import auth.Authenticator;
import client.ClientKind;

/**
 * The client that a device registers as: its name, description, scopes, redirect URIs, kind and
 * type.
 */
public class ClientRegistration extends Authenticator {
    public String clientName;
    public String clientDescription;
    public String[] scopes;
    public String[] redirectUris;
    public ClientKind kind;
    public String clientType;
}
