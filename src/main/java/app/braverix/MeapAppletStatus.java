/*
 * Asks a device for the status of an applet over HTTP on port 8000 and reduces the outcome to one
 * integer code. fetchAppletStatus hands an AppletStatusRequest to the shared operation manager and
 * waits for it to finish. MeapResponseHelper.resolveErrorCode then derives the returned code,
 * while the raw status code in the reply sets appletReady. Callers read appletReady after the
 * call. It keeps its previous value whenever no future is returned or the wait throws.
 */
package app.braverix;

import app.fenlabex.requests.AppletStatusRequest;
import app.scan.MeapScanService;
import app.scan.meap.MeapScanJobOperation;

import cpb.jp.co.canon.android.cnml.scan.meap.rest.CNMLMeapRestAppletStatusResponse;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

public final class MeapAppletStatus implements MeapScanJobOperation.ScanNotifyListener {
    public MeapScanService statusInfo = null;
    public final String host;
    /**
     * True when the last applet status code was one of 10000 to 10003.
     */
    public boolean appletReady = false;

    public MeapAppletStatus(String host) {
        this.host = host;
    }


    public final int fetchAppletStatus() {
        CNMLACmnLog.outStaticMethod(
                3,
                MeapAppletStatus.class.getName(), "getMeapCmsAppletStatus");

        // The host is inserted verbatim between the scheme and the port, so it must carry neither
        // a scheme nor a port of its own.
        String hostAddress = "http://" + host + ":8000";

        AppletStatusRequest statusRequest = new AppletStatusRequest(hostAddress);

        // The request runs on the operation manager's "MeapService" queue rather than on the
        // calling thread.
        Future<?> future = CNMLOperationManager.addOperation("MeapService", statusRequest);

        // This starting value is what gets returned when the manager gives no future or when
        // waiting on it throws one of the three caught exceptions.
        int errorCode = 34484480;
        if (null != future) {
            try {
                // Blocks the calling thread until the queued request has run; the request's status
                // and reply fields read below are only meaningful after this.
                future.get();
                errorCode = MeapResponseHelper.resolveErrorCode(statusRequest);
                CNMLMeapRestAppletStatusResponse appletStatus = statusRequest.appletStatusResponse;
                if (appletStatus != null) {
                    // Status 10003 also counts as ready here, even though resolveErrorCode turns
                    // that same status into a nonzero code.
                    appletReady = appletStatus.getStatusCode() == 10000
                            || appletStatus.getStatusCode() == 10001
                            || appletStatus.getStatusCode() == 10002
                            || appletStatus.getStatusCode() == 10003;
                } else {
                    appletReady = false;
                }
                // A zero code from a request whose last hop was not https is returned as 34472705.
                if (errorCode == 0 && !statusRequest.secure) {
                    errorCode = 34472705;
                }
            } catch (InterruptedException e) {
                CNMLACmnLog.out(e);
            } catch (ExecutionException e) {
                CNMLACmnLog.out(e);
            } catch (CancellationException e) {
                CNMLACmnLog.out(e);
            }
        }
        return errorCode;
    }
}
