package jp.co.fenrovex.bsd.ad.sdk.core.clss;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPrintSettingsInfo;

/**
 * ConfigurationResponse (印刷サービス) の解析結果.
 */
public class CLSSConfigurationResponsePrint extends CLSSPrintSettingsInfo {

    public String xml = null;
    private String str_error = "load library Error( nothing code \" System.loadLibrary();\" or nothing JNI folder)";

    public native int WrapperCLSSParseConfigurationResponsePrint(String xml, String xmlCapPrint, int type);

    /** The stored configuration of a registered printer is read back into an empty one. */
    public CLSSConfigurationResponsePrint() {
    }

    /**
     * コンストラクタ<br>
     * @param xml レスポンス
     * @param xmlCapPrint 印刷サービスのCapability
     * @param type 1 または 2 (JPEGダイレクト)
     * @throws CLSS_Exception
     */
    public CLSSConfigurationResponsePrint(String xml, String xmlCapPrint, int type) throws CLSS_Exception {
        this.xml = xml;
        try {
            super.init();
            WrapperCLSSParseConfigurationResponsePrint(xml, xmlCapPrint, type);
        }
        catch (UnsatisfiedLinkError err) {
            throw new CLSS_Exception(str_error);
        }
        catch (Exception ex) {
            super.init();
            throw new CLSS_Exception(ex.toString(), -3);
        }
    }
}
