/*
 * Asks a scanner for one named element over SOAP and parses the reply into the matching one of
 * three result fields. The constructor builds the GetScannerElements action and a body from the
 * device ID, element name and URL. It stores the ID and name, which handleResponse later uses to
 * choose a parser. Parsing runs only while statusCode is 0; if no result field ends up set,
 * statusCode becomes 33829120.
 */
package app.printer;

import android.util.Log;

import androidx.annotation.Nullable;

import cpb.jp.co.canon.android.cnml.scan.soap.CNMLSoapEnvelope;
import cpb.jp.co.canon.android.cnml.scan.soap.CNMLSoapEnvelopeWSDScanService;
import cpb.jp.co.canon.android.cnml.scan.soap.response.CNMLSoapEnvelopeScanTicket;
import cpb.jp.co.canon.android.cnml.scan.soap.response.CNMLSoapEnvelopeScannerConfiguration;
import cpb.jp.co.canon.android.cnml.scan.soap.response.CNMLSoapEnvelopeScannerStatus;

import java.io.InputStream;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

import app.http.HttpRequestOperation;

//----------------------------------------------------------------------------------------------------------------------

public final class GetScannerElementsRequest extends SoapRequest {

    public String deviceId = null;
    /**
     * Chooses which parser reads the reply; it is compared against the three element names that
     * the scan-service class defines.
     */
    public String elementName = null;

    /**
     * A parse assigns only the field that matches elementName; the other two keep their values.
     */
    public CNMLSoapEnvelopeScanTicket scanTicket = null;
    public CNMLSoapEnvelopeScannerConfiguration scannerConfiguration = null;
    public CNMLSoapEnvelopeScannerStatus scannerStatus = null;

    //------------------------------------------------------------------------------------------------------------------

    @Override
    public final void handleResponse(@Nullable InputStream responseStream, int httpResponseCode) {
        CNMLACmnLog.outObjectInfo(Log.DEBUG, this, "analyzeResponseData", "statusCode = "+httpResponseCode);
        CNMLACmnLog.outObjectInfo(Log.DEBUG, this, "analyzeResponseData", "mResultCode = "+statusCode);
        if (statusCode == 0) {
            String responseData = HttpRequestOperation.readStream(responseStream);
            // A null elementName skips parsing entirely, as does a reply lacking the leading "<?".
            if (responseData != null && responseData.startsWith("<?") && elementName != null) {
                CNMLSoapEnvelopeWSDScanService soap = new CNMLSoapEnvelopeWSDScanService();
                // The names are tried in the order ticket, configuration, status; a name matching
                // none of them parses nothing.
                if (elementName.equals(CNMLSoapEnvelopeWSDScanService.defaultScanTicketElementName())) {
                    scanTicket = soap.getScannerElementsResponseForDefaultScanTicketWithSoapMessage(deviceId, responseData);
                }
                else
                if (elementName.equals(CNMLSoapEnvelopeWSDScanService.scannerConfigurationElementName())) {
                    scannerConfiguration = soap.getScannerElementsResponseForScannerConfigurationWithSoapMessage(deviceId, responseData);
                }
                else
                if (elementName.equals(CNMLSoapEnvelopeWSDScanService.scannerStatusElementName())) {
                    scannerStatus = soap.getScannerElementsResponseForScannerStatusWithSoapMessage(deviceId, responseData);
                }
            }
            // One non-null result is enough to keep statusCode at 0.
            if (scanTicket == null && scannerConfiguration == null && scannerStatus == null) {
                statusCode = 33829120;
            }
        }
    }

    //------------------------------------------------------------------------------------------------------------------

    public GetScannerElementsRequest(String deviceId, String elementName, String url) {
        super(url);
        CNMLSoapEnvelopeWSDScanService cjobSoap = new CNMLSoapEnvelopeWSDScanService();
        soapAction = CNMLSoapEnvelope.staticActionURIWithActionName("GetScannerElements");
        // The URL goes into the body as well as serving as the endpoint.
        soapBody = cjobSoap.getScannerElementsWithElementName(deviceId, elementName, url);
        this.deviceId = deviceId;
        this.elementName = elementName;
    }
}
//----------------------------------------------------------------------------------------------------------------------
