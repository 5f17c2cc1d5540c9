/*
 * Network request for a user name. analyzeResponseData turns the HTTP code into the inherited
 * statusCode result and, when allowed, parses the body into userNameResponse. finish only marks
 * the request finished. mapErrorCode narrows the inherited mapping for host-lookup and socket
 * failures.
 */
package app.fenlabex.requests;

import androidx.annotation.Nullable;

import app.http.HttpRequestOperation;
import app.network.NetworkRequest2;
import cpb.jp.co.canon.android.cnml.scan.meap.rest.CNMLMeapRest;
import cpb.jp.co.canon.android.cnml.scan.meap.rest.CNMLMeapRestUserNameResponse;

import java.io.InputStream;
import java.net.SocketException;
import java.net.UnknownHostException;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

public final class UserNameRequest extends NetworkRequest2 {
    /**
     * Non-null only after a body parses, which leaves statusCode at 0 or 34484743.
     */
    public CNMLMeapRestUserNameResponse userNameResponse;

    public UserNameRequest(String str) {
        super(str);
    }

    @Override // app.network.NetworkRequest2
    public final void analyzeResponseData(@Nullable InputStream inputStream, int i) {
        CNMLACmnLog.outObjectInfo(3, this, "analyzeResponseData", "statusCode = " + i);
        CNMLACmnLog.outObjectInfo(3, this, "analyzeResponseData", "mResultCode = " + this.statusCode);
        // Only a result still at 0 is remapped. Unlike the status requests, 403 gives 34484743
        // here; 404 gives 34484744, 500 gives 34484751, other non-2xx codes give 34484480, and
        // 200–206 keep 0.
        if (this.statusCode == 0) {
            if (i != 200 && i != 201 && i != 202 && i != 203 && i != 204 && i != 205 && i != 206) {
                if (i == 403) {
                    this.statusCode = 34484743;
                } else if (i == 404) {
                    this.statusCode = 34484744;
                } else if (i != 500) {
                    this.statusCode = 34484480;
                } else {
                    this.statusCode = 34484751;
                }
            }
        }
        int i2 = this.statusCode;
        // A 403 result still has its body parsed; a missing body turns it into 34484744, and an
        // unparsable one into 34484480.
        if (i2 == 0 || i2 == 34484743) {
            if (!hasResponseBody()) {
                this.statusCode = 34484744;
                return;
            }
            String readStream = HttpRequestOperation.readStream(inputStream);
            if (readStream != null) {
                this.userNameResponse = CNMLMeapRest.getUserNameResponse(readStream);
            }
            if (this.userNameResponse == null) {
                this.statusCode = 34484480;
            }
        }
    }

    @Override // app.network.NetworkRequest2
    public final void finish() {
        setFinished(true);
    }

    @Override // app.network.NetworkRequest2
    public final int mapErrorCode(int i) {
        int mapErrorCode = super.mapErrorCode(i);
        // Only 34484736 is changed: when the stored error is an UnknownHostException or a
        // SocketException it becomes 34484480, and every other value passes through.
        return (mapErrorCode == 34484736 && ((this.error instanceof UnknownHostException) || (this.error instanceof SocketException))) ? 34484480 : mapErrorCode;
    }
}
