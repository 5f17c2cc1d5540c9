package jp.co.fenrovex.bsd.ad.pixmaprint.ui.contract;

import androidx.annotation.NonNull;

import base.PresenterBase;
import base.TaskContext;

/**
 * The guide screen for pairing with a printer over Bluetooth, and its presenter.
 */
public final class BlePairingContract {

    private BlePairingContract() {
    }

    public interface View2 extends TaskContext {
        void showPrinterNameForPanelPrinter(@NonNull String printerName);

        void showPrintInformation();

        void showPrinterNameForNoPanelPrinter(@NonNull String printerName);

        void openBluetoothSettings();

        void showSelectPrinter(String printerName);

        void showInputPincode();

        void showReturnToAppMessage();

        void showPairingFailedToast();

        void showPairingSuccessDialog();

        void showPairingFailedDialog();

        void showBluetoothSettingsErrorDialog();

        void showPrinterAutoOnDialog();

        void showCommunicatingDialog();

        void dismissDialog();

        void retryPairing();

        void closeScreen();

        void showWifiConnectionDialog(String ssid);

        void showRegistrationFailedDialog();
    }

    public abstract static class Presenter extends PresenterBase<View2> {
        /** Runs the presenter's onStop hook. */
        public void stop() {
            onStop();
        }

        public abstract void onBackPressed();

        public abstract void onNextClicked();

        public abstract void onBluetoothSettingsFailed();

        public abstract void onWifiConnectionConfirmed();

        public abstract void onPairingSuccessConfirmed();

        public abstract void onPrinterAutoOnConfirmed();

        public abstract void onCancel();
    }
}
