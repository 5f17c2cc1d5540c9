/*
 * Reads the printer's own access point details from the executor and returns them under
 * msg_printerap.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.command.setup;

import android.os.Bundle;

public final class FetchPrinterApInfoAction implements SetupController.SetupAction {
    public final SetupController controller;

    public FetchPrinterApInfoAction(final SetupController controller) {
        this.controller = controller;
    }

    @Override
    public Bundle execute() throws SetupException {
        final Bundle data = new Bundle();
        // Set first so a failed fetch still leaves the printer side marked for cancellation during
        // teardown.
        controller.apSetupActive = true;
        final PrinterApInfo apInfo = controller.executor.fetchPrinterApInfo();
        data.putParcelable("msg_printerap", apInfo);
        data.putInt("msg_status", 0);

        return data;
    }
}
