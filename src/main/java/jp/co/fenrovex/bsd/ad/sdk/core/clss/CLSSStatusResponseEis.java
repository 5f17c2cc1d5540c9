package jp.co.fenrovex.bsd.ad.sdk.core.clss;

/**
 * StatusResponse (EISサービス) の解析結果.
 */
public class CLSSStatusResponseEis {

    /** 接続性テストの状態. */
    public int connectivityTest = 65535;

    public String xml = null;
    private String str_error = "load library Error( nothing code \" System.loadLibrary();\" or nothing JNI folder)";

    public native int WrapperCLSSParseStatusResponseEis(String xml);

    /**
     * コンストラクタ<br>
     * @param xml レスポンス
     * @throws CLSS_Exception
     */
    public CLSSStatusResponseEis(String xml) throws CLSS_Exception {
        this.xml = xml;
        try {
            WrapperCLSSParseStatusResponseEis(xml);
        }
        catch (UnsatisfiedLinkError err) {
            throw new CLSS_Exception(str_error);
        }
        catch (Exception ex) {
            throw new CLSS_Exception(ex.toString(), -3);
        }
    }
}
