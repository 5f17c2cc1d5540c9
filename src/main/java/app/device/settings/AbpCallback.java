/*
 * Drives the progress and registration steps around a printer config fetch. onStarted shows a
 * progress dialog. A fetched config connects the device and starts registration with the analysis
 * consent taken from the device's agreement info. An unavailable config starts registration with
 * the app-wide consent instead, and cancellation only dismisses the progress.
 */
package app.device.settings;

import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;

import app.agreement.AgreementManager;
import app.agreement.AgreementState;
import app.dialog.InputDialogTag;
import app.printer.discovery2.PrinterDeviceInfo;
import app.webarchive.PrinterConnectWorker;
import jp.co.fenrovex.ij.libeishelper.printer.AbpInformation;

public final class AbpCallback implements PrinterConnectWorker.ConnectListener {

    public final LoadingStateBinding owner;
    public final PrinterDeviceInfo device;
    public final MainActivity activity;

    public AbpCallback(LoadingStateBinding owner, PrinterDeviceInfo device, MainActivity activity) {
        this.owner = owner;
        this.device = device;
        this.activity = activity;
    }

    @Override
    public final void onStarted() {
        final LoadingStateBinding owner = this.owner;
        owner.showProgressDialog(InputDialogTag.IKKYU_PROGRESS_FETCHING_CONFIG_TAG, null);
    }

    @Override
    public final void onConfigFetched() {
        final LoadingStateBinding owner = this.owner;
        final PrinterDeviceInfo device = this.device;
        final MainActivity activity = this.activity;
        activity.connector.connect(device);
        // Consent counts only when the device reports purpose value 2; any other value, e.g. 1,
        // builds the parameters with false.
        final AbpInformation abpParams = new AbpInformation(
                device.agreementInfo.getPurposeAgreementAnalysis() == 2,
                AgreementManager.policyVersion);
        owner.startRegistration(device, abpParams);
    }

    @Override
    public final void onConfigUnavailable() {
        final LoadingStateBinding owner = this.owner;
        // Without a fetched config the app-wide analysis consent is used, and only AGREE gives
        // true.
        final AbpInformation abpParams = new AbpInformation(
                AgreementManager.analysisAgreement == AgreementState.AGREE,
                AgreementManager.policyVersion);
        owner.startRegistration(device, abpParams);
    }

    @Override
    public final void onCancelled() {
        final LoadingStateBinding owner = this.owner;
        owner.dismissProgress();
    }
}
