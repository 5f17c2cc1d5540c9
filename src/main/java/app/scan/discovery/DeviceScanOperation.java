/*
 * Probes one device address first for web-service scan support and then for applet status,
 * collecting both outcomes as string codes in a map that is handed to the listener when run
 * finishes. The two checks run in sequence inside run, with a cancellation check after each. Once
 * cancelled, the listener receives a null map with result 2 instead of the codes, and a
 * cancellation after the probe skips the applet request entirely.
 */
package app.scan.discovery;

import scan.job.WsdOperation;

import app.lantedor.DeviceCapabilityListener;
import app.braverix.MeapAppletStatus;

import cpb.jp.co.canon.android.cnml.scan.soap.CNMLSoapEnvelope;
import cpb.jp.co.canon.android.cnml.scan.soap.CNMLSoapEnvelopeWSDiscovery;
import cpb.jp.co.canon.android.cnml.scan.soap.response.CNMLSoapEnvelopeProbeMatches;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.fenrovex.android.cnml.common.operation.CNMLOperation;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

public final class DeviceScanOperation extends CNMLOperation {
    public final String address;
    /**
     * Set by the caller before run; when left null the results are computed but never delivered.
     */
    public DeviceCapabilityListener listener = null;

    public DeviceScanOperation(String address) {
        this.address = address;
    }

    /**
     * 指定アドレスに対してWebサービス対応確認とMEAP対応確認を行い、
     * 各対応確認の結果をリスナーに通知する。
     */
    @Override
    public final void run() {
        // Stays 0 unless a cancellation check sets it to 2, and decides whether the listener gets
        // the map or null.
        int result = 0;

        Map<String, String> capabilityMap = new HashMap<>();

        // Webサービス対応プローブ
        String deviceType = CNMLSoapEnvelopeWSDiscovery.scanDeviceType();
        WsdOperation wsd;
        wsd = new WsdOperation(
                                       deviceType, // 引数：serviceType
                                       CNMLSoapEnvelope.staticGenerateClientID(), // ProbeMatchesの要求元判定用ID
                                       address); // IPアドレス

        // The probe goes to this single address with a freshly generated client ID and the
        // requested device type.
        int wsdResult = wsd.probe();
        boolean isWebService = false;
        // Support is claimed only when a successful probe returned matches listing exactly the
        // requested device type; a success without such a type falls through to code "2".
        if(wsdResult == 0) {
            CNMLSoapEnvelopeProbeMatches probeMatches = wsd.probeMatches;
            if(probeMatches != null) {
                Iterator<String> iteratorWsdType = probeMatches.getDeviceTypes().iterator();
                String type = null;
                while(iteratorWsdType.hasNext()) {
                    type = iteratorWsdType.next();
                    if (type.equals(deviceType)) {
                        isWebService = true;
                        break;
                    }
                }
            }
        }
        else if(wsdResult == 33829120){
            // Webサービス非対応デバイスとして扱う。
            wsdResult = 84029696;
        }
        // Worked cases: probe result 0 with a matching type gives "1"; 33829120 was remapped above
        // to 84029696, so it and a direct 84029696 give "0"; any other result, including 0 without
        // a match, gives "2".
        if(isWebService) {
            capabilityMap.put("WSDScanSupportType", "1");
        }
        else if(wsdResult == 84029696){
            capabilityMap.put("WSDScanSupportType", "0");
        }
        else{
            capabilityMap.put("WSDScanSupportType", "2");
        }

        // Checked between the two steps so a cancelled operation never starts the applet status
        // request.
        if(isCanceled()) {
            result = 2;
        }

        // MEAP対応確認処理
        if(result == 0){
            MeapAppletStatus meapAppletStatus = new MeapAppletStatus(address);
            int statusResult = meapAppletStatus.fetchAppletStatus();
            String mappAppletStatus = null;
            // Status 0 and 34472705 give "2", 34484741 gives "1", 34484744 and 34484759 give "0",
            // and every other value gives "3" with the code logged.
            switch(statusResult){
                case 0:
                case 34472705:
                    mappAppletStatus = "2";
                    CNMLACmnLog.outObjectInfo(2, this,
                            "run", "CMS VISIBLE");
                    break;
                case 34484741:
                    CNMLACmnLog.outObjectInfo(2, this,
                            "run", "CMS NOT VISIBLE");
                    mappAppletStatus = "1";
                    break;
                case 34484744:
                case 34484759:
                    CNMLACmnLog.outObjectInfo(2, this,
                            "run", "CMS NOT INSTALLED");
                    mappAppletStatus = "0";
                    break;
                default:
                    CNMLACmnLog.outObjectInfo(2, this,
                            "run", "CMS NOT SUPPORTED. resultCode=" + statusResult);
                    mappAppletStatus = "3";
                    break;
            }
            capabilityMap.put("MeapCMSAppletStatusKey", mappAppletStatus);
            // Status "3" always gives type "0" without consulting appletReady; otherwise
            // appletReady true gives "2" and false gives "1".
            if("3".equals(mappAppletStatus)){
                capabilityMap.put("MeapAppletType", "0");
            }else if(meapAppletStatus.appletReady) {
                capabilityMap.put("MeapAppletType", "2");
            } else{
                capabilityMap.put("MeapAppletType", "1");
            }

            // A cancellation during the applet check still discards the whole map, even though all
            // three entries are already filled.
            if(isCanceled()) {
                result = 2;
            }
        }

        // Example: without cancellation the listener gets WSDScanSupportType,
        // MeapCMSAppletStatusKey and MeapAppletType with result 0; with cancellation it gets null
        // and 2.
        if(listener != null) {
            listener.onCapabilityChecked(result == 0 ? capabilityMap : null, result);
        }
    }
}
