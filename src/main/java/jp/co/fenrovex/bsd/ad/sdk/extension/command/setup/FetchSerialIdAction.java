/*
 * Returns the serial ID bytes from the executor under msg_serial_id; it depends on the executor
 * that DetectVersionAction assigns, which starts out null.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.command.setup;

import android.os.Bundle;

public final class FetchSerialIdAction implements SetupController.SetupAction {
    public final SetupController controller;

    public FetchSerialIdAction(final SetupController controller) {
        this.controller = controller;
    }

    @Override
    public Bundle execute() {
        final byte[] serialId = controller.executor.fetchSerialId();
        final Bundle data = new Bundle();
        data.putInt("msg_status", 0);
        data.putByteArray("msg_serial_id", serialId);

        return data;
    }
}
