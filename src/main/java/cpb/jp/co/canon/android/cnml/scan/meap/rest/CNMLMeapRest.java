/*
 * Static JNI front end to the native mscan library for three device queries: acquisition status,
 * user name and applet status. Each query is a pair of calls. One takes no argument and yields a
 * String from native code. The other turns XML text into a typed response object. Every public
 * method forwards its argument unchanged and returns the native result as is.
 */
package cpb.jp.co.canon.android.cnml.scan.meap.rest;

public class CNMLMeapRest {
    static {
        // Runs once at class initialization, so the natives are bound before any public method
        // runs. A missing library makes initialization fail with UnsatisfiedLinkError.
        System.loadLibrary("mscan");
    }
    private native static String nativeCnmlGetAcqStatus();
    private native static CNMLMeapRestAcqStatusResponse nativeCnmlGetAcqStatusResponse(String xmlText);

    private native static String nativeCnmlGetUserName();
    private native static CNMLMeapRestUserNameResponse nativeCnmlGetUserNameResponse(String xmlText);

    private native static String nativeCnmlGetAppletStatus();
    private native static CNMLMeapRestAppletStatusResponse nativeCnmlGetAppletStatusResponse(String xmlText);

    public static String getAcqStatus() {
        return nativeCnmlGetAcqStatus();
    }

    public static CNMLMeapRestAcqStatusResponse getAcqStatusResponse(String xmlText) {
        return nativeCnmlGetAcqStatusResponse(xmlText);
    }

    public static String getUserName() {
        return nativeCnmlGetUserName();
    }

    public static CNMLMeapRestUserNameResponse getUserNameResponse(String xmlText) {
        return nativeCnmlGetUserNameResponse(xmlText);
    }

    public static String getAppletStatus() {
        return nativeCnmlGetAppletStatus();
    }

    public static CNMLMeapRestAppletStatusResponse getAppletStatusResponse(String xmlText) {
        return nativeCnmlGetAppletStatusResponse(xmlText);
    }
}
