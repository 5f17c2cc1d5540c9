/*
 * Keeps a capability response string and decodes one print-media-map entry at a time. Each
 * get(cnt) resets the inherited CLSSPrintMediaMapInfo fields and calls the native parser for entry
 * cnt, then returns this same instance.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.clss;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPrintMediaMapInfo;

/**
 * CLSSCapabilityResponseの情報保持<br>
 * （レスポンス情報）
 */
public class CLSSCapabilityResponsePrintMediaMap extends CLSSPrintMediaMapInfo {

    public String xml = null;
    private String str_error = "load library Error( nothing code \" System.loadLibrary();\" or nothing JNI folder)";

    public native int WrapperCLSSParseCapabilityResponsePrintMediaMap(String res, int cnt);
    /**
     * コンストラクタ<br>
     * @param res
     */
    public CLSSCapabilityResponsePrintMediaMap(String res) {
        //CapabilityResponse
        this.xml = res;
    }

    public CLSSPrintMediaMapInfo get(int cnt) throws CLSS_Exception {
        try {
            //共通情報初期化を行う
            super.init();

            // The int returned by the native parse is ignored, so failures surface only as
            // exceptions.
            WrapperCLSSParseCapabilityResponsePrintMediaMap(xml, cnt);
        }
        catch( UnsatisfiedLinkError err) {
            // A missing native library is turned into CLSS_Exception, and other failures are
            // reported with code -3.
            throw new CLSS_Exception(str_error);
        }
        catch (Exception ex) {
            throw new CLSS_Exception(ex.toString(), -3);
        }
        // Every call returns the same object, so keeping results from get(0) and get(1) gives two
        // references that both show entry 1.
        return(this);
    }
}
