package cpb.jp.co.canon.android.cnml.scan.soap.response;

/**
 * GetMetaData応答に含まれるサービス1件分の情報（ネイティブ層で生成される）
 */
public class CNMLSoapEnvelopeServiceMetaData {
    private String mServiceType;
    private String mServiceURI;

    public String getServiceType() { return mServiceType; }
    public void setServiceType(String serviceType) { mServiceType = serviceType; }
    public String getServiceURI() { return mServiceURI; }
    public void setServiceURI(String serviceURI) { mServiceURI = serviceURI; }
}
