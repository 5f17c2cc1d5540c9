/*
 * Reports whether the printer supports reserved infrastructure settings, under
 * msg_is_reserved_infra_supported with status 0.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.command.setup;

import android.os.Bundle;

public final class FetchReservedInfraAction implements SetupController.SetupAction {
    public final SetupController controller;

    public FetchReservedInfraAction(final SetupController controller) {
        this.controller = controller;
    }

    @Override
    public Bundle execute() throws SetupException {
        boolean isReservedInfraSupported;
        // NccSetupExecutor, chosen for versions below 768, gets false without asking the printer,
        // so version 512 always reports false.
        if (controller.executor instanceof NccSetupExecutor) {
            isReservedInfraSupported = false;
        } else {
            isReservedInfraSupported = controller.executor.fetchReservedInfraSupportInfo();
        }
        final Bundle data = new Bundle();
        data.putInt("msg_status", 0);
        data.putBoolean("msg_is_reserved_infra_supported", isReservedInfraSupported);

        return data;
    }
}
