/*
 * Builds the GetMetaData request for a URI and client ID and parses its reply into a
 * CNMLSoapEnvelopeMetaData, with the work done in native mscan code. The static getters return
 * printer and scanner service-type strings from the same library and need no instance.
 */
package cpb.jp.co.canon.android.cnml.scan.soap;

import cpb.jp.co.canon.android.cnml.scan.soap.response.CNMLSoapEnvelopeMetaData;

public class CNMLSoapEnvelopeWSMetaData extends CNMLSoapEnvelope {

    /**
     * Its first parameter is a URI string, passed through as given by getMetaDataWithDeviceID.
     */
    private native String nativeCnmlSOAPEnvelopeGetMetaDataWithDeviceID(String aURI, String clientID);
    /**
     * Takes the reply message together with an action name, and both reach native code unchanged.
     */
    private native CNMLSoapEnvelopeMetaData nativeCnmlSOAPEnvelopeMetaDataWithSoapMessage(String metaData, String action);
    private native static String nativeCnmlSOAPEnvelopeStaticPrinterServiceType();
    private native static String nativeCnmlSOAPEnvelopeStaticScannerServiceType();

    /**
     * メタデータ要求（GetMetaDataアクションの要求）
     * @param aURI (IN) URI
     * @param clientID (IN) Client ID
     * @return メタデータ要求のSOAPメッセージ
     */
    public String getMetaDataWithDeviceID(String aURI, String clientID){
        // Pairs with metaDataWithSoapMessage: the message of the reply to this request is what
        // that method parses.
        return nativeCnmlSOAPEnvelopeGetMetaDataWithDeviceID(aURI, clientID);
    }

    /**
     * GetMetaDataアクションレスポンス受信処理
     * @param metaData (IN) GetMetaDataアクションのレスポンスに含まれるSOAPメッセージ内容
     * @param action (IN) アクション名
     * @return メタデータレスポンス
     */
    public CNMLSoapEnvelopeMetaData metaDataWithSoapMessage(String metaData, String action){
        // No Java-side check is made on the message or the action, so null and empty values reach
        // native code as they are.
        return nativeCnmlSOAPEnvelopeMetaDataWithSoapMessage(metaData, action);
    }

    /**
     【意味】プリンターサービスタイプ返却
     【戻り値】
     (1) プリンターサービスタイプ
     */
    public static String printerServiceType(){ return nativeCnmlSOAPEnvelopeStaticPrinterServiceType(); }

    /**
     【意味】スキャナーサービスタイプ返却
     【戻り値】
     (1) スキャナーサービスタイプ
     */
    public static String scannerServiceType(){ return nativeCnmlSOAPEnvelopeStaticScannerServiceType(); }

}
