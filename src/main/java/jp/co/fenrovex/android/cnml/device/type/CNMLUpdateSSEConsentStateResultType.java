/*
 * Integer result codes for an SSE consent update: 0 success, 1 failure, 2 administrator-mode
 * error.
 */
package jp.co.fenrovex.android.cnml.device.type;

public final class CNMLUpdateSSEConsentStateResultType {
    public final static int SUCCESS = 0;
    public final static int FAILURE = 1;
    public final static int ERROR_ADMINISTRATOR_MODE = 2;

    private CNMLUpdateSSEConsentStateResultType() {
    }
}
