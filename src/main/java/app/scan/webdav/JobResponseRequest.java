/*
 * Sends a job identifier as the SOAP body and reads either a job response or a job fault from the
 * reply. handleResponse works in two stages. First, while statusCode is still 0, it maps the HTTP
 * status, giving 4xx and 5xx their own codes. Then it either parses a success envelope into
 * response or, for the 4xx and 5xx codes, reads the fault cause and turns it into a more specific
 * code. Anything it cannot interpret ends as 34484480.
 */
package app.scan.webdav;

import androidx.annotation.Nullable;

import app.http.HttpRequestOperation;

import cpb.jp.co.canon.android.cnml.scan.meap.soap.CNMLSoapEnvelopeMeapScanJobResponse;
import cpb.jp.co.canon.android.cnml.scan.meap.soap.CNMLSoapEnvelopeMeapScanService;

import java.io.InputStream;
import java.net.HttpURLConnection;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * PerformJobResponse / PerformJobFault SOAP exchanger.
 */
public final class JobResponseRequest extends MeapSoapRequest
{
    /**
     * Returned unchanged by getRequestBody.
     */
    public String jobId;
    public CNMLSoapEnvelopeMeapScanJobResponse response;

    @Override
    public final void handleResponse(@Nullable InputStream inputStream, int status) {
        CNMLACmnLog.outObjectInfo(
                3, this, "analyzeResponseData", "statusCode = " + status);
        // The status mapping is skipped when an earlier stage has already set a nonzero
        // statusCode, so that earlier code is kept.
        if (this.statusCode == 0) {
            switch (status) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_CREATED:
                case HttpURLConnection.HTTP_ACCEPTED:
                case HttpURLConnection.HTTP_NOT_AUTHORITATIVE:
                case HttpURLConnection.HTTP_NO_CONTENT:
                case HttpURLConnection.HTTP_RESET:
                case HttpURLConnection.HTTP_PARTIAL:
                    break;
                default:
                    // Integer division groups statuses by class: 404 / 100 = 4 gives 34484748, 503
                    // / 100 = 5 gives 34484749, and a 302 falls through to 34484480.
                    if (status / 100 == 4) {
                        this.statusCode = 34484748;
                    } else if (status / 100 == 5) {
                        this.statusCode = 34484749;
                    } else {
                        this.statusCode = 34484480;
                    }
                    break;
            }
        }
        CNMLACmnLog.outObjectInfo(
                3, this, "analyzeResponseData", "mResultCode = " + this.statusCode);
        if (this.statusCode == 0) {
            if (hasSoapContentType()) {
                String content = HttpRequestOperation.readStream(inputStream);
                if (content != null) {
                    response = CNMLSoapEnvelopeMeapScanService.performJobResponse(content);
                }
                if (response == null) {
                    this.statusCode = 34484480;
                }
            } else {
                this.statusCode = 34484480;
            }
        } else if (this.statusCode == 34484748 || this.statusCode == 34484749) {
            if (hasSoapContentType()) {
                // Starts as the generic code, which stays when the body is missing, cannot be
                // parsed, or names a cause not listed below.
                int errorCode = 34484480;
                String content = HttpRequestOperation.readStream(inputStream);
                if (content != null) {
                    String errorCause = CNMLSoapEnvelopeMeapScanService.performJobFault(content);
                    if (errorCause != null) {
                        // ConflictingParams and UnsupportedParamValue both give 34484746 and
                        // LicenseError gives 34484745; the 4xx or 5xx class code is always
                        // replaced in this branch.
                        switch (errorCause) {
                            case "ConflictingParams":
                            case "UnsupportedParamValue":
                                errorCode = 34484746;
                                break;
                            case "LicenseError":
                                errorCode = 34484745;
                                break;
                        }
                    }
                }
                this.statusCode = errorCode;
            } else {
                this.statusCode = 34484480;
            }
        }
        CNMLACmnLog.outObjectInfo(
                3, this, "analyzeResponseData", "mResultCode = " + this.statusCode);
    }

    @Override
    @Nullable
    public final String getRequestBody() {
        return jobId;
    }

    public JobResponseRequest(String baseUrl) {
        super(baseUrl);
    }
}
