/*
 * Sends a WS-Discovery probe and parses the matches from the reply. handleResponse first turns an
 * HTTP 404 into status 33829376. Then, only while statusCode is 0, it reads the body and parses it
 * into probeMatches. A null, non-XML or unparsable reply sets statusCode to 33829120.
 */
package app.printer;

import android.util.Log;

import androidx.annotation.Nullable;

import cpb.jp.co.canon.android.cnml.scan.soap.CNMLSoapEnvelopeWSDiscovery;
import cpb.jp.co.canon.android.cnml.scan.soap.response.CNMLSoapEnvelopeProbeMatches;

import java.io.InputStream;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

import app.http.HttpRequestOperation;

//----------------------------------------------------------------------------------------------------------------------

public final class ProbeRequest extends SoapRequest {

    /**
     * Null until a reply parses; reset at the start of every parse attempt.
     */
    public CNMLSoapEnvelopeProbeMatches probeMatches;

    //------------------------------------------------------------------------------------------------------------------

    @Override
    public final void handleResponse(@Nullable InputStream responseStream, int httpResponseCode) {
        CNMLACmnLog.outObjectInfo(Log.DEBUG, this, "analyzeResponseData", "statusCode = "+httpResponseCode);
        // Checked before the zero test, so a 404 skips parsing even when statusCode was still 0.
        // 33829376 is also what resolveStatus returns for error type 34615808 when the error is
        // neither a host nor a socket failure.
        if (httpResponseCode == 404) {
            statusCode = 33829376;
        }
        CNMLACmnLog.outObjectInfo(Log.DEBUG, this, "analyzeResponseData", "mResultCode = "+statusCode);
        if (statusCode == 0) {
            String responseData = HttpRequestOperation.readStream(responseStream);
            CNMLSoapEnvelopeWSDiscovery discoverySoap = new CNMLSoapEnvelopeWSDiscovery();
            probeMatches = null;
            if (responseData != null && responseData.startsWith("<?")) {
                probeMatches = discoverySoap.probeMatchesWithSoapMessage(responseData);
            }
            if (probeMatches == null) {
                statusCode = 33829120;
            }
        }
    }

    //------------------------------------------------------------------------------------------------------------------

    public ProbeRequest(String url) {
        super(url);
    }
}
//----------------------------------------------------------------------------------------------------------------------
