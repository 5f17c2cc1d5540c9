/*
 * Holds mutable connection parameters for the service client, with cipher and digest names taken
 * from DefaultSettings and both server addresses starting empty.
 */
package app.core;

import settings.DefaultSettings;

public final class ConnectionSettings {
    public String encryptionName = DefaultSettings.ENCRYPTION_NAME;
    public String digestName = DefaultSettings.DIGEST_NAME;
    public String registrationServer = "";
    public String tokenServer = "";
    /**
     * Milliseconds, so 5 * 1000 is five seconds.
     */
    public int conTimeout = 5 * 1000; // コネクションタイムアウト
    public String USER_AGENT = "Android";

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Retry count, retry interval and socket timeout are printed as fixed text rather than
        // read from fields, so this output does not follow any other setting.
        sb.append("[retryCount=3, retryInterval=1000, conTimeout=")
                .append(this.conTimeout).append(", soTimeout=").append(5 * 1000)
                .append(", UserAgent=").append(this.USER_AGENT).append("registrationServer=").append(this.registrationServer)
                .append(", tokenServer=").append(this.tokenServer).append(", digestName=").append(this.digestName)
                .append(']');
        return sb.toString();
    }
}
