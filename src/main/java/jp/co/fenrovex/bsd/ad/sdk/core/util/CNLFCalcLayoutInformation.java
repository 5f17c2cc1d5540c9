/*
 * Hands the print settings and an output layout object to a native routine and returns its int
 * result; a missing native library and any other exception both surface as CLSS_Exception.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.util;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.util.struct.CNLFLayoutInformation;
import jp.co.fenrovex.bsd.ad.sdk.core.util.struct.CNLFPrintsettings;

public class CNLFCalcLayoutInformation {
    public static int calcLayout(CNLFPrintsettings printsettings, CNLFLayoutInformation outLayoutInfo)
            throws CLSS_Exception {
        try {
            return WrapperCNLFCalcLayoutInformation(printsettings, outLayoutInfo);
        } catch (UnsatisfiedLinkError e) {
            // UnsatisfiedLinkError is an Error rather than an Exception, so it needs its own catch
            // to be wrapped; it gets a fixed load-error text.
            throw new CLSS_Exception("load library Error( nothing code \" System.loadLibrary();\" or nothing JNI folder)");
        } catch (Exception e) {
            throw new CLSS_Exception(e.toString());
        }
    }

    private static native int WrapperCNLFCalcLayoutInformation(CNLFPrintsettings printsettings,
                                                              CNLFLayoutInformation outLayoutInfo);
}
