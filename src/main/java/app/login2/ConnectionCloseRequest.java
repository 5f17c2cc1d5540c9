/*
 * Sends a request to a caller-given URL with a "Connection: close" header and records only whether
 * the reply status was a success. Any code outside 200–206 sets the inherited statusCode field to
 * 1, and the body is never read.
 */
package app.login2;

import androidx.annotation.Nullable;

import app.network.NetworkRequest2;

import java.io.InputStream;
import java.net.HttpURLConnection;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

public final class ConnectionCloseRequest extends NetworkRequest2 {
    @Override
    public final void prepareConnection() {
        setKeepAlive(true);
        // The header is added only once NetworkRequest2 has created the connection; otherwise this
        // step is skipped.
        if (connection != null) {
            connection.setRequestProperty(
                    "Connection", "close");
        }
    }

    @Override
    public final void analyzeResponseData(@Nullable final InputStream inputStream, final int statusCode) {
        CNMLACmnLog.outObjectInfo(3, this,
                "analyzeResponseData", "statusCode = " + statusCode);
        switch (statusCode) {
            case HttpURLConnection.HTTP_ACCEPTED:
            case HttpURLConnection.HTTP_CREATED:
            case HttpURLConnection.HTTP_NOT_AUTHORITATIVE:
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_RESET:
            case HttpURLConnection.HTTP_NO_CONTENT:
            case HttpURLConnection.HTTP_PARTIAL:
                break;
            default:
                this.statusCode = 1;
                break;
        }
        CNMLACmnLog.outObjectInfo(3, this,
                "analyzeResponseData", "mResultCode = " + this.statusCode);
    }

    public ConnectionCloseRequest(String newUrl) {
        super(newUrl);
    }
}
