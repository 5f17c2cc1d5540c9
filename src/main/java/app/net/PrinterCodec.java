/*
 * Converts between encrypted printer data and a capability XML string using the library's
 * DeliveryPrinterInfo. decode feeds the cipher's data and params with the account ID and token,
 * and returns the resulting XML or an empty string when none was produced. encode wraps the XML in
 * a PrinterDevice, runs the encode step, and packs the produced data and params into a new
 * CipherData. Library failures surface as CLSS_Exception.
 */
package app.net;

import androidx.annotation.NonNull;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.util.DeliveryPrinterInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.util.struct.CipherData;

public final class PrinterCodec {
    @NonNull
    public static String decode(@NonNull CipherData cipherData, @NonNull String accountID,
                                @NonNull String token) throws CLSS_Exception {
        DeliveryPrinterInfo printerInfo = new DeliveryPrinterInfo();
        printerInfo.setDencodeParms(cipherData.getData(), cipherData.getParams(), accountID, token)
                .excecuteDecode();
        String xmlCapPrint = printerInfo.mXmlCapPrint;
        return xmlCapPrint != null ? xmlCapPrint : "";
    }

    @NonNull
    public static CipherData encode(@NonNull String xmlCapPrint, @NonNull String accountID,
                                    @NonNull String token) throws CLSS_Exception {
        DeliveryPrinterInfo printerInfo = new DeliveryPrinterInfo();
        PrinterDevice printer = new PrinterDevice();
        printer.setXmlCapPrint(xmlCapPrint);
        printerInfo.setEncodeParms(
                printer,
                2,
                accountID,
                token
        ).excecuteEncode();
        return new CipherData(printerInfo.mData, printerInfo.mParms);
    }
}
