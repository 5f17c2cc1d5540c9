package cpb.jp.co.canon.android.cnml.scan.soap.response;

import java.util.ArrayList;

/**
 * GetMetaData応答（ネイティブ層で生成される）
 */
public class CNMLSoapEnvelopeMetaData {
    private ArrayList<CNMLSoapEnvelopeServiceMetaData> mServiceMetaData = new ArrayList<>();

    public ArrayList<CNMLSoapEnvelopeServiceMetaData> getServiceMetaData() { return mServiceMetaData; }
    public void setServiceMetaData(ArrayList<CNMLSoapEnvelopeServiceMetaData> serviceMetaData) { mServiceMetaData = serviceMetaData; }
}
