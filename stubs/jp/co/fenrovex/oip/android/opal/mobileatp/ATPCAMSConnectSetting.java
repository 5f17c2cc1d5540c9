// Stand-in for the conversion server's sign-in library, which can't be had here; it signs nobody in.
package jp.co.fenrovex.oip.android.opal.mobileatp;

/** Connection settings for the sign-in server, kept as given. */
public class ATPCAMSConnectSetting {
    public final int retryCount;
    public final long retryInterval;
    public final int connectTimeout;
    public final int readTimeout;
    public final String userAgent;
    public final String clientId;
    public final String clientSecret;

    public ATPCAMSConnectSetting(int retryCount, long retryInterval, int connectTimeout, int readTimeout,
                                 String userAgent, String clientId, String clientSecret) {
        this.retryCount = retryCount;
        this.retryInterval = retryInterval;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.userAgent = userAgent;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }
}
