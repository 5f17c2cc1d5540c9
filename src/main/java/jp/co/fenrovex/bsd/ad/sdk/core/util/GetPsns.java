/*
 * Returns the string produced by a native routine, always queried with index 0; a missing native
 * library or any other exception is rethrown as CLSS_Exception.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.util;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;

public class GetPsns {
    public static String getStr() throws CLSS_Exception {
        String returnStr;
        try {
            // Index 0 is fixed here, and the native result, null included, is returned unchanged.
            returnStr = WrapperGetStr(0);
        } catch (UnsatisfiedLinkError e) {
            throw new CLSS_Exception("load library Error( nothing code \" System.loadLibrary();\" or nothing JNI folder)");
        } catch (Exception e) {
            throw new CLSS_Exception(e.toString());
        }
        return returnStr;
    }

    private static native String WrapperGetStr(int index);
}
