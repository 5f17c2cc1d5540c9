/*
 * Sends the reserved infrastructure flag and access point details to the printer, leaving the
 * setup flags and wifi state unchanged.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.command.setup;

import android.os.Bundle;

public final class SendReservedInfraAction implements SetupController.SetupAction {
    public final SetupController controller;
    public final ApInfo apInfo;
    public final boolean reservedFlag;

    public SendReservedInfraAction(final SetupController controller, final ApInfo apInfo, final boolean reservedFlag) {
        this.controller = controller;
        this.apInfo = apInfo;
        this.reservedFlag = reservedFlag;
    }

    @Override
    public Bundle execute() throws SetupException {
        final Bundle data = new Bundle();
        // The AP info goes into the bundle first; if the send throws, SetupTaskRunnable replaces
        // the bundle with one holding only the error status.
        data.putParcelable("msg_apinfo", apInfo);
        controller.executor.sendReservedInfraSsidInfo(reservedFlag, apInfo);

        return data;
    }
}
