package jp.co.fenrovex.bsd.ad.pixmaprint.ui.presenter;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import base.TaskContext;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.printer.info.PrinterInfo;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.contract.BlePairingContract;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import jp.co.fenrovex.bsd.ad.sdk.extension.bluetooth.BluetoothUtil;
import printer.registration.PrinterRegistrar;

/**
 * Guides the pairing with a printer in the system's Bluetooth settings: a printer with a panel
 * shows the PIN, one without prints it first. Once paired, the printer's network address is read
 * over BLE and the printer is registered.
 */
public final class BlePairingPresenterImpl extends BlePairingContract.Presenter {

    /** The pages of the guide: the panel printer's PIN, the no-panel printer's print, its PIN. */
    private static final int PAGE_PANEL_PIN = 0;
    private static final int PAGE_PRINT_INFORMATION = 1;
    private static final int PAGE_NO_PANEL_PIN = 2;

    private final String printerName;
    private final String bluetoothAddress;
    private final boolean hasPanel;
    private final PrinterInfo printerInfo;
    private final PrinterRegistrar printerRegistrar;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BlePairingContract.View2 view;
    private int page = -1;
    private boolean settingsOpened;
    private boolean paired;
    @Nullable
    private String ipAddress;

    public BlePairingPresenterImpl(String printerName, String bluetoothAddress, boolean hasPanel,
                                   int leAuthentication, PrinterInfo printerInfo,
                                   PrinterRegistrar printerRegistrar) {
        this.printerName = printerName != null ? printerName : bluetoothAddress;
        this.bluetoothAddress = bluetoothAddress;
        this.hasPanel = hasPanel;
        this.printerInfo = printerInfo;
        this.printerRegistrar = printerRegistrar;
    }

    @Override
    public void attachView(@NonNull TaskContext viewController) {
        view = (BlePairingContract.View2) viewController;
    }

    @Override
    public void detachView() {
        view = null;
    }

    /**
     * The first resume shows the first page. A return from the settings tells whether the pairing
     * worked.
     */
    @Override
    public void onResume() {
        if (paired) {
            return;
        }
        if (BluetoothUtil.isPairedDevice(bluetoothAddress)) {
            paired = true;
            settingsOpened = false;
            view.showPairingSuccessDialog();
            return;
        }
        if (settingsOpened) {
            settingsOpened = false;
            view.showPairingFailedToast();
        }
        if (page < 0) {
            showPage(hasPanel ? PAGE_PANEL_PIN : PAGE_PRINT_INFORMATION);
        }
    }

    private void showPage(int page) {
        this.page = page;
        if (page == PAGE_PANEL_PIN) {
            view.showPrinterNameForPanelPrinter(printerName);
        } else if (page == PAGE_PRINT_INFORMATION) {
            view.showPrintInformation();
        } else {
            view.showPrinterNameForNoPanelPrinter(printerName);
        }
    }

    /** From the print page to the PIN page; from a PIN page to the Bluetooth settings. */
    @Override
    public void onNextClicked() {
        if (page == PAGE_PRINT_INFORMATION) {
            showPage(PAGE_NO_PANEL_PIN);
            return;
        }
        settingsOpened = true;
        view.openBluetoothSettings();
        view.showSelectPrinter(printerName);
        view.showInputPincode();
        view.showReturnToAppMessage();
    }

    @Override
    public void onBluetoothSettingsFailed() {
        settingsOpened = false;
        view.showBluetoothSettingsErrorDialog();
    }

    /** Reads the printer's network address; a printer on its own network asks to join it first. */
    @Override
    public void onPairingSuccessConfirmed() {
        view.showCommunicatingDialog();
        boolean started = printerInfo.read(bluetoothAddress, new PrinterInfo.Callback() {
            @Override
            public void onRead(@Nullable final String ipAddress, @Nullable final String ssid) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPrinterInfoRead(ipAddress, ssid);
                    }
                });
            }
        });
        if (!started) {
            onPrinterInfoRead(null, null);
        }
    }

    private void onPrinterInfoRead(@Nullable String ipAddress, @Nullable String ssid) {
        if (view == null) {
            return;
        }
        view.dismissDialog();
        if (ipAddress == null) {
            view.showRegistrationFailedDialog();
            return;
        }
        this.ipAddress = ipAddress;
        if (ssid != null) {
            view.showWifiConnectionDialog(ssid);
        } else {
            registerPrinter();
        }
    }

    @Override
    public void onWifiConnectionConfirmed() {
        registerPrinter();
    }

    private void registerPrinter() {
        PrinterDevice printer = new PrinterDevice();
        printer.setIpAddress(ipAddress);
        printer.setBluetoothAddress(bluetoothAddress);
        printerRegistrar.register(printer);
        view.closeScreen();
    }

    @Override
    public void onPrinterAutoOnConfirmed() {
        view.retryPairing();
    }

    @Override
    public void onCancel() {
        view.dismissDialog();
        view.closeScreen();
    }

    @Override
    public void onBackPressed() {
        view.closeScreen();
    }
}
