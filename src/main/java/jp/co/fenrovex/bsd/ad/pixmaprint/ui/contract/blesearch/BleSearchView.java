package jp.co.fenrovex.bsd.ad.pixmaprint.ui.contract.blesearch;

import android.content.Intent;

import androidx.annotation.NonNull;

import java.util.List;

import base.TaskContext;
import jp.co.fenrovex.bsd.ad.sdk.extension.bluetooth.LeScanResult;

/**
 * The BLE printer search screen, as its presenter drives it.
 */
public interface BleSearchView extends TaskContext {
    void showPrinters(List<LeScanResult> foundPrinter);

    void refreshPrinterList();

    void showSearchingOtherText();

    void showCommunicatingDialog();

    void dismissDialog();

    void showTurnOnPrinterDialog();

    void showBusyDialog();

    void openPairingGuide(String printerName, String bluetoothAddress, boolean hasPanel,
                          int leAuthentication);

    void openBrowser();

    void showPrinterNotFoundDialog();

    void startLePairing(@NonNull LeScanResult item, int requestCode);

    void openSetup();

    void closeScreen();

    void finishWithResult(int resultCode, Intent data);
}
