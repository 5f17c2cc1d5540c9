// Stand-in for the conversion server's sign-in library, which can't be had here; it signs nobody in.
package jp.co.fenrovex.oip.android.opal.mobileatp;

/** Proxy used for the sign-in server, kept as given. */
public class ATPProxySetting {
    public final String host;
    public final int port;
    public final String user;
    public final String password;

    public ATPProxySetting(String host, int port, String user, String password) {
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
    }
}
