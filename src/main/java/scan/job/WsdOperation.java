/*
 * Runs the WS-Discovery steps shared by scanner operations. probe sends a Probe for the configured
 * device type to the host and keeps the matches. fetchMetaData then asks the matched device for
 * its metadata and keeps the first scanner service in the expected namespace, while execute runs
 * each SOAP request on the operation manager and waits for it. The steps pass state through
 * probeMatches and serviceMetaData, so they must run in that order before a subclass uses the
 * service address. Each step returns 0 on success, and a step started after a cancel returns the
 * cancel code.
 */
package scan.job;

import app.printer.GetMetaDataRequest;
import app.printer.ProbeRequest;
import app.printer.SoapRequest;

import cpb.jp.co.canon.android.cnml.scan.soap.CNMLSoapEnvelope;
import cpb.jp.co.canon.android.cnml.scan.soap.CNMLSoapEnvelopeWSDiscovery;
import cpb.jp.co.canon.android.cnml.scan.soap.CNMLSoapEnvelopeWSMetaData;
import cpb.jp.co.canon.android.cnml.scan.soap.response.CNMLSoapEnvelopeProbeMatches;
import cpb.jp.co.canon.android.cnml.scan.soap.response.CNMLSoapEnvelopeServiceMetaData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import jp.co.fenrovex.android.cnml.common.operation.CNMLOperation;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

public class WsdOperation extends CNMLOperation {

    public final String deviceType;
    public final String deviceId;
    public final String host;
    /**
     * Set only when the probe's transport and SOAP status both succeed; fetchMetaData treats null
     * as missing input.
     */
    public CNMLSoapEnvelopeProbeMatches probeMatches = null;
    /**
     * The first matching scanner service found by fetchMetaData, or null when none matched or the
     * request failed; subclasses take the service address from it.
     */
    public CNMLSoapEnvelopeServiceMetaData serviceMetaData = null;

    public WsdOperation(String deviceType, String deviceId, String host) {
        this.deviceType = deviceType;
        this.deviceId = deviceId;
        this.host = host;
    }

    public final int probe() {
        CNMLACmnLog.outObjectMethod(3, this, "requestProbe", "requestProbe start.");

        int result;
        if (isCanceled()) {
            result = 33817344;
        } else {
            String deviceType = this.deviceType;
            if (deviceType == null) {
                result = 33829120;
            } else {
                String host = this.host;
                if (host == null) {
                    result = 33829120;
                } else {
                    ArrayList<String> deviceTypes = new ArrayList<>();
                    deviceTypes.add(deviceType);
                    // The request goes to a fixed discovery path on the given host, and the Probe
                    // body lists the single device type.
                    ProbeRequest probeRequest = new ProbeRequest("http://" + host + "/active/msu/discovery");
                    probeRequest.probeMatches = null;

                    CNMLSoapEnvelopeWSDiscovery wsDiscovery = new CNMLSoapEnvelopeWSDiscovery();
                    String soapAction = wsDiscovery.actionURIWithActionName("Probe");
                    String probeBody = wsDiscovery.probeWithDeviceTypes(deviceTypes);
                    probeRequest.soapAction = soapAction;
                    probeRequest.soapBody = probeBody;
                    // Cleared before sending, so a failed probe cannot leave earlier matches
                    // behind.
                    this.probeMatches = null;
                    result = execute(probeRequest, "WsdServiceGeneralOperation", true);
                    // A transport failure takes priority over the SOAP status; the matches are
                    // kept only when both are 0.
                    if (result == 0) {
                        int soapResult = probeRequest.statusCode;
                        if (soapResult != 0) {
                            result = soapResult;
                        } else {
                            this.probeMatches = probeRequest.probeMatches;
                        }
                    }
                }
            }
        }

        CNMLACmnLog.outObjectMethod(3, this, "requestProbe", "requestProbe end. result = " + result);
        return result;
    }

    public final int fetchMetaData() {
        CNMLACmnLog.outObjectMethod(3, this, "requestGetMetaData", "requestGetMetaData start.");

        int result;
        if (isCanceled()) {
            result = 33817344;
        } else {
            String deviceId = this.deviceId;
            if (deviceId == null) {
                result = 33829120;
            } else {
                CNMLSoapEnvelopeProbeMatches probeMatches = this.probeMatches;
                if (probeMatches == null) {
                    result = 33829120;
                } else {
                    // The request carries this operation's device id plus the device id and
                    // address taken from the probe matches.
                    GetMetaDataRequest getMetaDataRequest = new GetMetaDataRequest(deviceId, probeMatches.getDeviceID(), this.probeMatches.getDeviceURI());
                    this.serviceMetaData = null;
                    result = execute(getMetaDataRequest, "WsdServiceGeneralOperation", true);
                    if (result == 0) {
                        int soapResult = getMetaDataRequest.statusCode;
                        if (soapResult == 0) {
                            ArrayList<CNMLSoapEnvelopeServiceMetaData> metaData = getMetaDataRequest.metaData.getServiceMetaData();
                            if (metaData != null) {
                                Iterator<CNMLSoapEnvelopeServiceMetaData> it = metaData.iterator();
                                while (true) {
                                    if (it.hasNext()) {
                                        CNMLSoapEnvelopeServiceMetaData serviceMetaData = it.next();
                                        // The limit of -1 keeps trailing empty parts, and the part
                                        // before the first colon is the namespace prefix, so for a
                                        // type written as pfx:ScanType the prefix pfx is resolved.
                                        String[] split = serviceMetaData.getServiceType().split(":", -1);
                                        ArrayList arrayList = new ArrayList(Arrays.asList(split));
                                        String namespaceURIWithNamespacePrefix = arrayList.size() > 0 ? CNMLSoapEnvelope.staticNamespaceURIWithNamespacePrefix((String) arrayList.get(0)) : null;
                                        // A service is kept only when its prefix resolves, its
                                        // type ends with the scanner service type and the
                                        // namespace is the expected one; the first such service
                                        // wins.
                                        if (namespaceURIWithNamespacePrefix != null && serviceMetaData.getServiceType().endsWith(CNMLSoapEnvelopeWSMetaData.scannerServiceType()) && namespaceURIWithNamespacePrefix.equals("http://www.fenrovex.com/ns/active/msu")) {
                                            this.serviceMetaData = serviceMetaData;
                                            break;
                                        }
                                    } else {
                                        // With no match, result stays 0 and serviceMetaData stays
                                        // null, which callers must check separately.
                                        break;
                                    }
                                }
                            }
                        } else {
                            result = soapResult;
                        }
                    }
                }
            }
        }

        CNMLACmnLog.outObjectMethod(3, this, "requestGetMetaData", "requestGetMetaData end. result = " + result);
        return result;
    }

    /**
     * Does nothing here; subclasses override it to chain the steps above.
     */
    @Override
    public void run() {
    }

    /**
     * Submits the request under operationName, or under that name with DisableCancel appended when
     * it must not be cancelable, and blocks until it finishes.
     */
    public final int execute(SoapRequest soapRequest, String operationName, boolean cancelable) {
        // Stays the error code if the manager accepts no operation or the request throws.
        int result = 33829120;
        String name = cancelable ? operationName : operationName + "DisableCancel";
        Future<?> addOperation = CNMLOperationManager.addOperation(name, soapRequest);
        if (addOperation != null) {
            try {
                addOperation.get();
                result = 0;
            } catch (InterruptedException e) {
                CNMLACmnLog.out(e);
                // An interrupt of a cancelable wait marks the operation cancelled, so the final
                // check returns the cancel code; a non-cancelable wait takes the interrupt as
                // success and the caller reads the request's status code.
                if (cancelable) {
                    setCancelFlagTrue();
                }
                result = 0;
            } catch (ExecutionException e2) {
                CNMLACmnLog.out(e2);
            }
        }
        // A cancel, whether from the interrupt above or from elsewhere, overrides every other
        // outcome.
        return isCanceled() ? 33817344 : result;
    }
}
