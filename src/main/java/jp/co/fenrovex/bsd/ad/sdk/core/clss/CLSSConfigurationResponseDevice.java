package jp.co.fenrovex.bsd.ad.sdk.core.clss;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSConfigurationDeviceInfo;

/**
 * ConfigurationResponse (デバイスサービス) の解析結果.
 */
public class CLSSConfigurationResponseDevice extends CLSSConfigurationDeviceInfo {

    public String xml = null;
    private String str_error = "load library Error( nothing code \" System.loadLibrary();\" or nothing JNI folder)";

    public native int WrapperCLSSParseConfigurationResponseDevice(String xml);

    /** The stored configuration of a registered printer is read back into an empty one. */
    public CLSSConfigurationResponseDevice() {
    }

    /**
     * コンストラクタ<br>
     * @param xml レスポンス
     * @throws CLSS_Exception
     */
    public CLSSConfigurationResponseDevice(String xml) throws CLSS_Exception {
        this.xml = xml;
        try {
            WrapperCLSSParseConfigurationResponseDevice(xml);
        }
        catch (UnsatisfiedLinkError err) {
            throw new CLSS_Exception(str_error);
        }
        catch (Exception ex) {
            throw new CLSS_Exception(ex.toString(), -3);
        }
    }
}
