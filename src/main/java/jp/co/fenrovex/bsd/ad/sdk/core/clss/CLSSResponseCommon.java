package jp.co.fenrovex.bsd.ad.sdk.core.clss;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSResponseInfo;

/**
 * CLSSレスポンス共通部の解析結果.
 */
public class CLSSResponseCommon extends CLSSResponseInfo {

    public String xml = null;
    private String str_error = "load library Error( nothing code \" System.loadLibrary();\" or nothing JNI folder)";

    public native int WrapperCLSSParseResponseCommon(String xml);

    /**
     * コンストラクタ<br>
     * @param xml レスポンス
     * @throws CLSS_Exception
     */
    public CLSSResponseCommon(String xml) throws CLSS_Exception {
        this.xml = xml;
        try {
            super.init();
            WrapperCLSSParseResponseCommon(xml);
        }
        catch (UnsatisfiedLinkError err) {
            throw new CLSS_Exception(str_error);
        }
        catch (Exception ex) {
            super.init();
            throw new CLSS_Exception(ex.toString(), -3);
        }
    }

    /**
     * このレスポンスが応答する要求コマンドのオペレーションID (レスポンスのIDの1つ前).
     */
    public int getOperationPair() {
        return operationID - 1;
    }
}
