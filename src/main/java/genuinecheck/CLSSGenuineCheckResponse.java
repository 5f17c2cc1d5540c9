package genuinecheck;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;

/**
 * The genuine-consumables check that the printer reports in its print status reply, parsed by the
 * CLSS library.
 */
public class CLSSGenuineCheckResponse {

    /** What the printer found on its installed consumables. */
    public enum CLSSGenuineCheckResult {
        CLSS_GENUINE_CONSUMABLES,
        CLSS_NOT_GENUINE_CONSUMABLES,
        CLSS_CONFIRMING_GENUINE_CONSUMABLES
    }

    /** Set by the parser; stays null when the reply holds no check result. */
    public CLSSGenuineCheckResult result = null;

    public String xml = null;
    private String str_error = "load library Error( nothing code \" System.loadLibrary();\" or nothing JNI folder)";

    public native int WrapperCLSSParseGenuineCheckResponse(String xml);

    /**
     * @param xml レスポンス
     * @throws CLSS_Exception
     */
    public CLSSGenuineCheckResponse(String xml) throws CLSS_Exception {
        this.xml = xml;
        try {
            WrapperCLSSParseGenuineCheckResponse(xml);
        }
        catch (UnsatisfiedLinkError err) {
            throw new CLSS_Exception(str_error);
        }
        catch (Exception ex) {
            throw new CLSS_Exception(ex.toString(), -3);
        }
    }
}
