/*
 * Server-side failure exception, always created with category code 91. A message alone implies
 * DC_OTHER_ERROR; a detailed code alone implies an empty message.
 */
package jp.co.fenrovex.ij.libeishelper.tools;

import jp.co.fenrovex.ij.libeishelper.EisHelper;

public class EISServerErrorException extends EISException {

    public EISServerErrorException(String message){
        super(91, EisHelper.DetailedCode.DC_OTHER_ERROR, message);
    }

    public EISServerErrorException(EisHelper.DetailedCode detailedCode){
        super(91, detailedCode, "");
    }

    public EISServerErrorException(EisHelper.DetailedCode detailedCode, String message){
        super(91, detailedCode, message);
    }
}
