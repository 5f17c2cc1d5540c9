/*
 * Sends a SOAP cancel-job call and checks the reply. The caller supplies the URL, the SOAP fields
 * and jobId. handleResponse runs its checks only while statusCode is still 0: it reads the body
 * and sets the status to 33829120 when the reply is empty, lacks a leading XML declaration, or the
 * scan-service parser rejects it for jobId.
 */
package app.printer;

import android.util.Log;

import androidx.annotation.Nullable;

import cpb.jp.co.canon.android.cnml.scan.soap.CNMLSoapEnvelopeWSDScanService;

import java.io.InputStream;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

import app.http.HttpRequestOperation;

//----------------------------------------------------------------------------------------------------------------------

public final class CancelJobRequest extends SoapRequest {

    /**
     * Job the reply must confirm; it is passed unchanged to the parser.
     */
    public String jobId;

    //------------------------------------------------------------------------------------------------------------------

    @Override
    public final void handleResponse(@Nullable InputStream responseStream, int httpResponseCode) {
        CNMLACmnLog.outObjectInfo(Log.DEBUG, this, "analyzeResponseData", "statusCode = "+httpResponseCode);
        CNMLACmnLog.outObjectInfo(Log.DEBUG, this, "analyzeResponseData", "mResultCode = "+statusCode);
        if (statusCode == 0) {
            CNMLSoapEnvelopeWSDScanService cjobSoap = new CNMLSoapEnvelopeWSDScanService();
            String responseData = HttpRequestOperation.readStream(responseStream);
            // The checks short-circuit in order, so the parser never sees a null or non-XML body.
            if (responseData == null || !responseData.startsWith("<?") || !cjobSoap.cancelJobResponseWithSoapMessage(jobId, responseData)) {
                statusCode = 33829120;
            }
        }
    }

    //------------------------------------------------------------------------------------------------------------------

    public CancelJobRequest(String url) {
        super(url);
    }
}
//----------------------------------------------------------------------------------------------------------------------
