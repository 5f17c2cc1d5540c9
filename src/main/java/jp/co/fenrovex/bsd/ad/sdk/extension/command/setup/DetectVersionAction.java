/*
 * Polls the printer for its protocol version through a probe executor built with version -1 and
 * chooses the controller's executor from the first reply of at least 256. Cancellation aborts with
 * SetupException(2) and an expired throttle with SetupException(-2), each code becoming msg_status
 * in SetupTaskRunnable.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.command.setup;

import android.os.Bundle;

import app.net.NetUtils;
import app.net.Throttle;

public final class DetectVersionAction implements SetupController.SetupAction {
    public final SetupController controller;

    public DetectVersionAction(final SetupController controller) {
        this.controller = controller;
    }

    @Override
    public Bundle execute() throws SetupException {
        final Bundle data = new Bundle();
        final SetupExecutor probe = new SetupExecutor(-1);
        final Throttle throttle = new Throttle(40000);
        while (!throttle.tryTick()) {
            if (controller.cancelled) {
                throw new SetupException(2);
            }
            final int version = probe.getVersion(controller.deviceId);
            if (256 <= version) {
                controller.version = version;
                // An existing executor is kept; otherwise 768 and above selects SetupExecutorSnmp
                // and lower values NccSetupExecutor, so version 300 gets NccSetupExecutor and
                // direct setup reported true.
                if (controller.executor == null) {
                    if (768 <= version) {
                        controller.executor = new SetupExecutorSnmp(version);
                    } else {
                        controller.executor = new NccSetupExecutor(version);
                    }
                }
                data.putInt("msg_status", 0);
                data.putInt("msg_version", controller.version);
                // direct setup is supported from version 272 on
                data.putBoolean("msg_direct_setup_support", 272 <= controller.version);
                return data;
            }
            // Replies below 256 count as not ready and are retried after a pause.
            NetUtils.sleep(500);
        }
        throw new SetupException(-2);
    }
}
