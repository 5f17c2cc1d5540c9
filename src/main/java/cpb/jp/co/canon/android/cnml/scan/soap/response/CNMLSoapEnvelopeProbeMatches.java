package cpb.jp.co.canon.android.cnml.scan.soap.response;

import java.util.ArrayList;

/**
 * WS-Discovery ProbeMatches応答（ネイティブ層で生成される）
 */
public class CNMLSoapEnvelopeProbeMatches {
    private String mDeviceID;
    private String mDeviceURI;
    private ArrayList<String> mDeviceTypes = new ArrayList<>();

    public String getDeviceID() { return mDeviceID; }
    public void setDeviceID(String deviceID) { mDeviceID = deviceID; }
    public String getDeviceURI() { return mDeviceURI; }
    public void setDeviceURI(String deviceURI) { mDeviceURI = deviceURI; }
    public ArrayList<String> getDeviceTypes() { return mDeviceTypes; }
    public void setDeviceTypes(ArrayList<String> deviceTypes) { mDeviceTypes = deviceTypes; }
}
