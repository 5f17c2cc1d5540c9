/*
 * Connection failure exception built from a message only, with category code 92 and
 * DC_OTHER_ERROR.
 */
package jp.co.fenrovex.ij.libeishelper.tools;

import jp.co.fenrovex.ij.libeishelper.EisHelper;

public class EISConnectionErrorException extends EISException {

    public EISConnectionErrorException(String message){
        super(92, EisHelper.DetailedCode.DC_OTHER_ERROR, message);
    }

}
