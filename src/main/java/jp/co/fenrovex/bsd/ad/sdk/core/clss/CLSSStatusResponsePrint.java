package jp.co.fenrovex.bsd.ad.sdk.core.clss;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSBatteryInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSInkInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSStatusPrintInfo;

/**
 * StatusResponse (印刷サービス) の解析結果.
 */
public class CLSSStatusResponsePrint extends CLSSStatusPrintInfo {

    public String xml = null;
    private String str_error = "load library Error( nothing code \" System.loadLibrary();\" or nothing JNI folder)";

    public native int WrapperCLSSParseStatusResponsePrint(String xml, String uuid, int type);

    /** 解析済みのレスポンスからインク情報を作る. */
    public native CLSSInkInfo[] CLSSInkInfoFactry();

    /** 解析済みのレスポンスからバッテリー情報を作る. */
    public native CLSSBatteryInfo CLSSBatteryInfoFactory();

    /**
     * コンストラクタ<br>
     * @param xml レスポンス
     * @param type 解析種別
     * @throws CLSS_Exception
     */
    public CLSSStatusResponsePrint(String xml, int type) throws CLSS_Exception {
        this(xml, null, type);
    }

    /**
     * コンストラクタ<br>
     * @param xml レスポンス
     * @param uuid ジョブのUUID
     * @param type 解析種別
     * @throws CLSS_Exception
     */
    public CLSSStatusResponsePrint(String xml, String uuid, int type) throws CLSS_Exception {
        this.xml = xml;
        try {
            super.init();
            WrapperCLSSParseStatusResponsePrint(xml, uuid, type);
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
