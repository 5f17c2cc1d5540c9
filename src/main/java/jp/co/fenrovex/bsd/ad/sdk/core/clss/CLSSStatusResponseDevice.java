package jp.co.fenrovex.bsd.ad.sdk.core.clss;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSStatusDeviceInfo;

/**
 * StatusResponse (デバイスサービス) の解析結果.
 */
public class CLSSStatusResponseDevice extends CLSSStatusDeviceInfo {

    public String xml = null;
    private String str_error = "load library Error( nothing code \" System.loadLibrary();\" or nothing JNI folder)";

    public native int WrapperCLSSParseStatusResponseDevice(String xml);

    /**
     * コンストラクタ<br>
     * @param xml レスポンス
     * @throws CLSS_Exception
     */
    public CLSSStatusResponseDevice(String xml) throws CLSS_Exception {
        this.xml = xml;
        try {
            WrapperCLSSParseStatusResponseDevice(xml);
        }
        catch (UnsatisfiedLinkError err) {
            throw new CLSS_Exception(str_error);
        }
        catch (Exception ex) {
            throw new CLSS_Exception(ex.toString(), -3);
        }
    }
}
