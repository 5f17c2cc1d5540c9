/*
 * Fetches a device's metadata over SOAP. The constructor prebuilds the "Get" action and the
 * request body from the device ID and address. It keeps the ID so handleResponse can parse the
 * reply for that device into metaData. Parsing happens only while statusCode is 0, and a null,
 * non-XML or unparsable reply sets statusCode to 33829120.
 */
package app.printer;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cpb.jp.co.canon.android.cnml.scan.soap.CNMLSoapEnvelopeWSMetaData;
import cpb.jp.co.canon.android.cnml.scan.soap.response.CNMLSoapEnvelopeMetaData;

import java.io.InputStream;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

import app.http.HttpRequestOperation;

//----------------------------------------------------------------------------------------------------------------------

public final class GetMetaDataRequest extends SoapRequest {

    /**
     * Null unless the last parsed reply succeeded; a failed parse also sets statusCode to
     * 33829120.
     */
    public @Nullable CNMLSoapEnvelopeMetaData metaData = null;
    public @NonNull final String deviceId;

    //------------------------------------------------------------------------------------------------------------------

    @Override
    public final void handleResponse(@Nullable InputStream responseStream, int httpResponseCode) {
        CNMLACmnLog.outObjectInfo(Log.DEBUG, this, "analyzeResponseData", "statusCode = "+httpResponseCode);
        CNMLACmnLog.outObjectInfo(Log.DEBUG, this, "analyzeResponseData", "mResultCode = "+statusCode);
        if (statusCode == 0) {
            String responseData = HttpRequestOperation.readStream(responseStream);
            CNMLSoapEnvelopeWSMetaData cjobSoap = new CNMLSoapEnvelopeWSMetaData();
            // Reset so that a previous result cannot make a failed parse look successful.
            metaData = null;
            if (responseData != null && responseData.startsWith("<?")) {
                // Parsed against the same deviceId that built the request body.
                metaData = cjobSoap.metaDataWithSoapMessage(deviceId, responseData);
            }
            if (metaData == null) {
                statusCode = 33829120;
            }
        }
    }

    //------------------------------------------------------------------------------------------------------------------

    public GetMetaDataRequest(@NonNull String deviceId, @NonNull String address, @NonNull String url) {
        super(url);
        CNMLSoapEnvelopeWSMetaData cjobSoap = new CNMLSoapEnvelopeWSMetaData();
        // Both SOAP fields are set here, so this request needs nothing more before it is sent.
        soapAction = cjobSoap.actionURIWithActionName("Get");
        soapBody = cjobSoap.getMetaDataWithDeviceID(deviceId, address);
        this.deviceId = deviceId;
    }
}
//----------------------------------------------------------------------------------------------------------------------
