package jp.co.fenrovex.bsd.ad.pixmaprint.ui.contract.lepairing;

import androidx.annotation.NonNull;

import base.TaskContext;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.ApKey;

/**
 * The LE pairing screen, as its presenter drives it. The show methods return false when the
 * dialog could not be shown.
 */
public interface LePairingView extends TaskContext {
    boolean showBluetoothCommunicatingDialog();

    boolean showTurnOnPrinterDialog();

    boolean showBleCommunicatingDialog();

    boolean showRestartBluetoothDialog();

    boolean dismissAnyDialog();

    void showCancelingToast();

    void finishWithResult(int result, boolean withSuccessDialog);

    void showRegistrationLimitDialog();

    void startSetupActivity(@NonNull ApKey setupTarget);

    void showPrinterAutoOnDialog();

    void showCancelingDialog();

    void hideDialog();

    boolean showPairingConfirmDialog();
}
