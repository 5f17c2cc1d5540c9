/*
 * Builds WS-Discovery Probe messages for a list of device types and parses Probe replies into a
 * CNMLSoapEnvelopeProbeMatches, with all the work done in native mscan code. The two static
 * getters return the print and scan device-type strings from the same library, ready to go into
 * the probe list.
 */
package cpb.jp.co.canon.android.cnml.scan.soap;

import cpb.jp.co.canon.android.cnml.scan.soap.response.CNMLSoapEnvelopeProbeMatches;

import java.util.ArrayList;

public class CNMLSoapEnvelopeWSDiscovery extends CNMLSoapEnvelope {

    private native CNMLSoapEnvelopeProbeMatches nativeCnmlSOAPEnvelopeProbeMatchesWithSoapMessage(String soapMessage);
    private native  String nativeCnmlSOAPEnvelopeProbeWithDeviceTypes(String[] deviceTypes);
    private native static String nativeCnmlSOAPEnvelopePrintDeviceType();
    private native static String nativeCnmlSOAPEnvelopeScanDeviceType();

    /**
     * Probeレスポンス結果取得
     * @param soapMessage (IN) Probeレスポンスメッセージ
     * @return Probeレスポンス結果
     */
    public CNMLSoapEnvelopeProbeMatches probeMatchesWithSoapMessage(String soapMessage){
        return nativeCnmlSOAPEnvelopeProbeMatchesWithSoapMessage(soapMessage);
    }

    /**
     * Probeリクエスト
     * @param arrDeviceTypes (IN) デバイスタイプ配列
     * @return ProbeリクエストのSOAPメッセージ
     */
    public String probeWithDeviceTypes(ArrayList<String> arrDeviceTypes) {
        // Copied into an array because the native takes String[]. An empty list gives a
        // zero-length array, and a null list throws NullPointerException before the native call.
        return nativeCnmlSOAPEnvelopeProbeWithDeviceTypes(arrDeviceTypes.toArray(new String[0]));
    }

    public static String printDeviceType(){ return nativeCnmlSOAPEnvelopePrintDeviceType(); }
    public static String scanDeviceType(){ return nativeCnmlSOAPEnvelopeScanDeviceType(); }
}
