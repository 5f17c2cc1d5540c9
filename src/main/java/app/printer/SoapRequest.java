/*
 * Shared base for the SOAP requests. It supplies soapBody as the POST body, adds the SOAP content
 * type and an optional SOAPAction header, sets timeouts, and maps transport error types to status
 * codes. Subclasses or their callers fill soapAction and soapBody, and each subclass implements
 * handleResponse.
 */
package app.printer;

import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.UnknownHostException;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

import app.http.HttpRequestOperation;
import app.network2.HttpConnections;

/**
 * Base class for SOAP requests
 */
public abstract class SoapRequest extends HttpRequestOperation {

    /**
     * Checks that the message starts with the two bytes "<?" decoded as UTF-8. A message of two
     * bytes or fewer returns false, so "<?" alone fails while "<?x" passes.
     */
    public static boolean isXmlDeclaration(byte[] soapMsgBytes) {
        final int xmlDeclMinLength = 2;
        if (soapMsgBytes.length <= xmlDeclMinLength) {
            return false;
        }
        byte[] xmlTagBytes = new byte[xmlDeclMinLength];
        System.arraycopy(soapMsgBytes, 0, xmlTagBytes, 0, xmlDeclMinLength);
        String xmlTagString;
        try {
            xmlTagString = new String(xmlTagBytes, "UTF-8");
        }
        catch (UnsupportedEncodingException error) {
            CNMLACmnLog.out(error);
            return false;
        }
        return xmlTagString.equals("<?");
    }

    //------------------------------------------------------------------------------------------------------------------

    @Nullable public String soapAction;
    /**
     * Returned as is by getRequestBody; it may stay null.
     */
    @Nullable public String soapBody;

    //------------------------------------------------------------------------------------------------------------------

    @Override
    @Nullable
    public final String getRequestBody() {
        return soapBody;
    }

    @Override
    public final int resolveStatus(int errorType) {
        // A local that shadows the statusCode field, so this method only returns a code and leaves
        // the field unchanged.
        int statusCode;
        switch (errorType) {
        case 0:
            statusCode = 0;
            break;
        case 34603776:
            statusCode = 33817344;
            break;
        case 34607360:
            statusCode = 33820928;
            break;
        case 34615808:
            statusCode = 33829376;
            // error is the inherited exception; host-lookup and socket failures get the general
            // code 33829120 instead.
            if (error instanceof UnknownHostException || error instanceof SocketException) {
                statusCode = 33829120;
            }
            break;
        default:
            statusCode = 33829120;
            break;
        }
        return statusCode;
    }

    @Override
    public void prepareRequest() {
        if (connection == null) {
            // Without a connection nothing is configured, and this code is left in statusCode.
            statusCode = 34615552;
            return;
        }

        HttpConnections.trustAllHosts(connection);
        connection.setInstanceFollowRedirects(false);

        // If the POST connection cannot be opened, the headers and timeouts are skipped.
        if (!openPostConnection()) {
            return;
        }

        connection.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
        if (soapAction != null) {
            connection.setRequestProperty("SOAPAction", soapAction);
        }

        // Applied separately to connecting and to each read, so either phase may wait up to 7
        // seconds.
        int timeoutInMillis = 7000;
        connection.setConnectTimeout(timeoutInMillis);
        connection.setReadTimeout(timeoutInMillis);
    }

    //------------------------------------------------------------------------------------------------------------------

    public SoapRequest(String url) {
        super(url);
    }
}
//----------------------------------------------------------------------------------------------------------------------
