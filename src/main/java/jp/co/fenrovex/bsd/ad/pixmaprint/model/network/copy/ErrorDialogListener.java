/*
 * Links an error dialog back to the CopyEventHandler that raised it, reaching the service and
 * activity through the ShowErrorRunnable it holds.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.model.network.copy;

import app.dialog3.DialogUtils;

public final class ErrorDialogListener implements DialogUtils.DialogCallback {
    public final ShowErrorRunnable runnable;

    public ErrorDialogListener(ShowErrorRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onAction() {
        // Cancels the running task and ends the copy screen.
        ShowErrorRunnable owner = runnable;
        owner.handler.service.controller.cancelAll();
        owner.handler.activity.finishCopy();
    }
}
