/*
 * Sends a job identifier as the SOAP request body and parses the reply into a job-status envelope
 * stored in notification. handleResponse first maps the HTTP status onto statusCode. Only while
 * statusCode is still 0 does it check for a SOAP Content-Type and parse the body with
 * getJobStatusResponse. A wrong content type, a missing body or a body that cannot be parsed sets
 * the generic code 34484480.
 */
package app.scan.webdav;

import androidx.annotation.Nullable;

import app.http.HttpRequestOperation;

import cpb.jp.co.canon.android.cnml.scan.meap.soap.CNMLSoapEnvelopeMeapScanJobNotification;
import cpb.jp.co.canon.android.cnml.scan.meap.soap.CNMLSoapEnvelopeMeapScanService;

import java.io.InputStream;
import java.net.HttpURLConnection;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * ScanJobNotification SOAP exchanger.
 */
public final class JobNotificationRequest extends MeapSoapRequest
{
    /**
     * Returned unchanged by getRequestBody as the whole request body.
     */
    public String jobId;
    public CNMLSoapEnvelopeMeapScanJobNotification notification;

    @Override
    public final void handleResponse(@Nullable InputStream inputStream, int status) {
        CNMLACmnLog.outObjectInfo(
                3, this, "analyzeResponseData", "statusCode = " + status);
        // Status 400 gets its own code, 34484752, statuses 200 to 206 leave statusCode untouched,
        // and every other status sets 34484480. Unlike JobResponseRequest, this mapping runs even
        // when statusCode is already nonzero.
        switch (status) {
            case HttpURLConnection.HTTP_BAD_REQUEST:
                this.statusCode = 34484752;
                break;
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_CREATED:
            case HttpURLConnection.HTTP_ACCEPTED:
            case HttpURLConnection.HTTP_NOT_AUTHORITATIVE:
            case HttpURLConnection.HTTP_NO_CONTENT:
            case HttpURLConnection.HTTP_RESET:
            case HttpURLConnection.HTTP_PARTIAL:
                break;
            default:
                this.statusCode = 34484480;
                break;
        }
        CNMLACmnLog.outObjectInfo(
                3, this, "analyzeResponseData", "mResultCode = " + this.statusCode);
        if (this.statusCode == 0) {
            if (hasSoapContentType()) {
                String content = HttpRequestOperation.readStream(inputStream);
                if (content != null) {
                    notification = CNMLSoapEnvelopeMeapScanService.getJobStatusResponse(content);
                }
                // notification stays null when the body is null, and a null parse result is also
                // treated as failure.
                if (notification == null) {
                    this.statusCode = 34484480;
                }
            } else {
                this.statusCode = 34484480;
            }
        }
    }

    @Override
    @Nullable
    public final String getRequestBody() {
        return jobId;
    }

    public JobNotificationRequest(String baseUrl) {
        super(baseUrl);
    }
}
