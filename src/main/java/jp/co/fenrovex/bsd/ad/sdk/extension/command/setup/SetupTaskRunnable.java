/*
 * Runs one SetupAction on the setup thread and posts its result to the callback handler under
 * messageWhat. When params.kind is 0 it first requests wifi, and it records a setup event
 * afterwards whether the action returned or threw.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.command.setup;

import android.os.Bundle;
import android.os.Message;

import androidx.annotation.NonNull;

import app.tasks3.NetworkHelper;

public final class SetupTaskRunnable implements Runnable {
    public final SetupController controller;
    public final int messageWhat;
    public final SetupController.SetupAction action;

    public SetupTaskRunnable(@NonNull final SetupController controller, final int messageWhat, @NonNull final SetupController.SetupAction action) {
        this.controller = controller;
        this.messageWhat = messageWhat;
        this.action = action;
    }

    @Override
    public void run() {
        final boolean viaWifi = controller.params.kind == 0;

        // Start event
        if (viaWifi) {
            try {
                NetworkHelper.INSTANCE.requestWifi("setup_via_wifi");
            } catch (Exception e) {
                // the call may throw InterruptedException without declaring it
                if (!(e instanceof InterruptedException)) {
                    // Other exceptions pass through unchanged; after an interrupt the flag is set
                    // again so later blocking calls in the action still see it.
                    throw e;
                }
                Thread.currentThread().interrupt();
            }
        }

        Bundle data = null;
        try {
            data = action.execute();
        } catch (SetupException e) {
            // A SetupException becomes a bundle carrying only its code as msg_status.
            data = new Bundle();
            data.putInt("msg_status", e.errorCode);
        } finally {
            // Event end
            controller.tracker.sendSetupEvent(viaWifi ? 1 : 0);
        }

        // Any other exception escapes once the event is sent, so no result message is posted.
        Message msg = controller.callbackHandler.obtainMessage(messageWhat);
        msg.setData(data);
        controller.callbackHandler.sendMessage(msg);
    }
}
