/*
 * Sends a SOAP create-scan-job call, stores the parsed reply in jobResponse and flags the linked
 * ScanJobTask when the run ends. handleResponse parses only when statusCode is 0. A reply that is
 * null, lacks a leading "<?" or yields no parse result sets statusCode to 33829120.
 */
package app.printer;

import android.util.Log;

import androidx.annotation.Nullable;

import cpb.jp.co.canon.android.cnml.scan.soap.CNMLSoapEnvelopeWSDScanService;
import cpb.jp.co.canon.android.cnml.scan.soap.response.CNMLSoapEnvelopeScanJobResponse;

import java.io.InputStream;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

import app.http.HttpRequestOperation;
import scan.job.ScanJobTask;

//----------------------------------------------------------------------------------------------------------------------

public final class CreateScanJobRequest extends SoapRequest {

    /**
     * Name handed to the response parser along with the reply text.
     */
    public String jobName;
    public ScanJobTask job;
    public CNMLSoapEnvelopeScanJobResponse jobResponse;

    //------------------------------------------------------------------------------------------------------------------

    @Override
    public final void handleResponse(@Nullable InputStream responseStream, int httpResponseCode) {
        CNMLACmnLog.outObjectInfo(Log.DEBUG, this, "analyzeResponseData", "statusCode = "+httpResponseCode);
        CNMLACmnLog.outObjectInfo(Log.DEBUG, this, "analyzeResponseData", "mResultCode = "+statusCode);
        if (statusCode == 0) {
            CNMLSoapEnvelopeWSDScanService cjobSoap = new CNMLSoapEnvelopeWSDScanService();
            String responseData = HttpRequestOperation.readStream(responseStream);
            // Cleared first so that a result left from an earlier run cannot hide a failed parse.
            jobResponse = null;
            if (responseData != null && responseData.startsWith("<?")) {
                jobResponse = cjobSoap.createScanJobResponseWithSoapMessage(jobName, responseData);
            }
            if (jobResponse == null) {
                statusCode = 33829120;
            }
        }
    }

    //------------------------------------------------------------------------------------------------------------------

    @Override
    public final void run() {
        super.run();
        // Read into a local once, so the null check and the write use the same object even if the
        // field is changed meanwhile.
        ScanJobTask job = this.job;
        if (job != null) {
            // Set after super.run() returns, whether the request succeeded or not; statusCode
            // tells which.
            job.operationDone = true;
        }
    }

    //------------------------------------------------------------------------------------------------------------------

    public CreateScanJobRequest(String url) {
        super(url);
    }
}
//----------------------------------------------------------------------------------------------------------------------
