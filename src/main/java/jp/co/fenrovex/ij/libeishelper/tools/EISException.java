package jp.co.fenrovex.ij.libeishelper.tools;

import jp.co.fenrovex.ij.libeishelper.EisHelper;

/**
 * Base of the EIS exceptions: each carries its result code and detailed code.
 */
public class EISException extends Exception {

    private final int code;
    private final EisHelper.DetailedCode detailedCode;

    public EISException(int code, EisHelper.DetailedCode detailedCode, String message){
        super(message);
        this.code = code;
        this.detailedCode = detailedCode;
    }

    public int getCode(){
        return code;
    }

    public EisHelper.DetailedCode getDetailedCode(){
        return detailedCode;
    }
}
