/*
 * Runnable that takes one of two paths, picked by kind. Kind 0 finishes a WebDAV receive on the
 * fragment: it closes the progress dialog, refreshes the view from the received list and publishes
 * that list to SessionState. It then joins the waitFlag rendezvous, so finishReceiving runs only
 * when the second notifier arrives. Kind 1 stores a Bundle as the default event parameters and,
 * when the measurement service allows it and the feature flag is on, pushes them to the service.
 */
package app.beldeto;

import android.os.Bundle;

import java.util.ArrayList;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

import app.measurement.AppContext;
import app.measurement.ClientInfo;
import app.measurement.FeatureFlags;
import app.measurement.JsResultCallback;
import app.measurement.MeasurementService;
import app.measurement.SetDefaultParametersTask;

import app.network.SessionState;

public final class DeferredTask implements Runnable {

    public final int kind;

    /**
     * Kind 0 keeps the fragment here and the list in secondary; kind 1 keeps the Bundle here and
     * the JsResultCallback in secondary. The no-argument constructor leaves both null for the
     * caller to set.
     */
    public Object primary;
    public Object secondary;

    public DeferredTask() {
        this.kind = 1;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                WebDavServerFragment webDavServerFragment = (WebDavServerFragment) this.primary;
                if (webDavServerFragment.destroyed) {
                    return;
                }
                webDavServerFragment.dismissProgress();
                ArrayList arrayList = (ArrayList) this.secondary;
                webDavServerFragment.updateReceivedView(!CNMLJCmnUtil.isEmpty(arrayList), false);
                // The list is shared through a static field, so any later reader sees the list
                // from the most recent finish.
                SessionState.pendingItems = arrayList;
                // Whichever of this task and FinishNotifier runs second sees waitFlag true and
                // finishes; the first one only raises the flag.
                if (webDavServerFragment.waitFlag) {
                    CNMLACmnLog.outObjectInfo(2, this, "webDAVServerServiceFinishNotify", "待ち合わせ通過(WebDAV)");
                    webDavServerFragment.finishReceiving();
                    return;
                }
                CNMLACmnLog.outObjectInfo(2, this, "webDAVServerServiceFinishNotify", "待ち合わせフラグON(WebDAV)");
                webDavServerFragment.waitFlag = true;
                return;
            default:
                JsResultCallback jsResultCallback = (JsResultCallback) this.secondary;
                Bundle bundle2 = (Bundle) this.primary;
                // An empty Bundle is stored as is; only a non-empty one is sanitized first.
                if (!bundle2.isEmpty()) {
                    bundle2 = jsResultCallback.sanitizeParameters(bundle2);
                }
                jsResultCallback.storage().defaultEventParameters.set(bundle2);
                AppContext appContext = (AppContext) jsResultCallback.host;
                MeasurementService service = androidx.constraintlayout.core.state.c_2.b(appContext);
                // Parameters are pushed for a local service, or for a remote one reporting version
                // 243100 or higher; an older remote service only gets the stored value.
                if (!service.isRemote() || service.versionInfo().getVersion() >= 243100) {
                    MeasurementService service2 = androidx.constraintlayout.core.state.c_2.b(appContext);
                    if (!((AppContext) service2.host).config.isEnabled(null, FeatureFlags.defaultParametersFlag)) {
                        return;
                    }
                    ClientInfo clientInfo = service2.getClientInfo(false);
                    service2.runOnService(new SetDefaultParametersTask(service2, clientInfo, bundle2));
                    return;
                }
                return;
        }
    }

    public DeferredTask(WebDavServerFragment webDavServerFragment, ArrayList arrayList) {
        this.kind = 0;
        this.primary = webDavServerFragment;
        this.secondary = arrayList;
    }
}
