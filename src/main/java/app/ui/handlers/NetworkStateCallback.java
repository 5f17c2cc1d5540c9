/*
 * Handles the two buttons of the printer list dialog on RestoreNetworkStatePhoneActivity. The
 * first button closes the dialog and cancels the activity's mJob. The second records the checked
 * printers on the activity and passes the user's choice to the restore use case held by that job.
 */
package app.ui.handlers;

import app.dialog3.DialogFactory;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.RestoreNetworkStatePhoneActivity;
import app.printer3.RestoreNetworkStatePhoneUseCase;

public final class NetworkStateCallback implements DialogFactory.TwoButtonCallback {
    public final RestoreNetworkStatePhoneActivity activity;

    public NetworkStateCallback(RestoreNetworkStatePhoneActivity restoreNetworkStatePhoneActivity) {
        this.activity = restoreNetworkStatePhoneActivity;
    }

    @Override // app.dialog3.DialogFactory.TwoButtonCallback
    public final void onFirstButton() {
        RestoreNetworkStatePhoneActivity restoreNetworkStatePhoneActivity = this.activity;
        restoreNetworkStatePhoneActivity.dismissPrinterListDialog();
        restoreNetworkStatePhoneActivity.mJob.cancel();
    }

    @Override // app.dialog3.DialogFactory.TwoButtonCallback
    public final void onSecondButton() {
        RestoreNetworkStatePhoneActivity restoreNetworkStatePhoneActivity = this.activity;
        // Both values are read from mDialog before dismissPrinterListDialog runs, so the selection
        // is taken while the dialog still holds it.
        boolean allChecked = restoreNetworkStatePhoneActivity.mDialog.allChecked();
        restoreNetworkStatePhoneActivity.mCheckedIndices = restoreNetworkStatePhoneActivity.mDialog.getCheckedIndices();
        restoreNetworkStatePhoneActivity.dismissPrinterListDialog();
        // Unlike the first button, this path leaves mJob running and answers its use case.
        RestoreNetworkStatePhoneUseCase restoreNetworkStateUseCase = restoreNetworkStatePhoneActivity.mJob.job;
        // Response 11 means every printer is checked and 1 means a partial selection.
        // mCheckedIndices is stored in both cases.
        if (allChecked) {
            restoreNetworkStateUseCase.setUserResponse(11);
        } else {
            restoreNetworkStateUseCase.setUserResponse(1);
        }
    }
}
