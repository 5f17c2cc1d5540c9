/*
 * Asks the executor for the access points the printer can see and returns them under msg_apinfos.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.command.setup;

import android.os.Bundle;

public final class FetchApInfoListAction implements SetupController.SetupAction {
    public final SetupController controller;

    public FetchApInfoListAction(final SetupController controller) {
        this.controller = controller;
    }

    @Override
    public Bundle execute() throws SetupException {
        final Bundle data = new Bundle();
        // Set before the fetch so that, if it throws, a later cancel still calls the executor's
        // cancel.
        controller.apSetupActive = true;
        final ApInfo[] apInfoList = controller.executor.fetchApInfoList();
        data.putParcelableArray("msg_apinfos", apInfoList);
        data.putInt("msg_status", 0);

        return data;
    }
}
