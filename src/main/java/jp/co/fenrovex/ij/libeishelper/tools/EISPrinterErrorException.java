/*
 * Printer-side failure exception, always created with category code 90. The message-only
 * constructor uses DC_OTHER_ERROR, and the code-only one uses an empty message.
 */
package jp.co.fenrovex.ij.libeishelper.tools;

import jp.co.fenrovex.ij.libeishelper.EisHelper;

public class EISPrinterErrorException extends EISException {

    public EISPrinterErrorException(String message){
        super(90, EisHelper.DetailedCode.DC_OTHER_ERROR, message);
    }

    public EISPrinterErrorException(EisHelper.DetailedCode detailedCode){
        super(90, detailedCode, "");
    }

    public EISPrinterErrorException(EisHelper.DetailedCode detailedCode, String message){
        super(90, detailedCode, message);
    }
}
