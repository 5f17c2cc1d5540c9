package jp.co.fenrovex.bsd.ad.pixmaprint.ui.presenter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import base.TaskContext;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.contract.blesearch.BleSearchPresenter;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.contract.blesearch.BleSearchView;
import jp.co.fenrovex.bsd.ad.sdk.extension.bluetooth.LeScanResult;

/**
 * Scans for BLE printers while the search screen is shown and lists each one once (by address).
 * A selected printer with an LE authentication method is paired over LE; any other goes to the
 * pairing guide.
 */
public final class BleSearchPresenterImpl extends BleSearchPresenter {

    /** Request code of the LE pairing screen. */
    private static final int REQUEST_LE_PAIRING = 1;

    /** Request code of the Bluetooth enable request and of the setup screen. */
    private static final int REQUEST_BLUETOOTH_OR_SETUP = 2;

    private BleSearchView view;
    private final ArrayList<LeScanResult> printers = new ArrayList<>();
    private boolean notFindAnyWifiPrinters;
    private BluetoothLeScanner scanner;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            addPrinter(result);
        }
    };

    @Override
    public void attachView(@NonNull TaskContext viewController) {
        view = (BleSearchView) viewController;
        view.showPrinters(printers);
        if (!printers.isEmpty()) {
            view.showSearchingOtherText();
        }
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void startSearch(boolean notFindAnyWifiPrinters) {
        this.notFindAnyWifiPrinters = notFindAnyWifiPrinters;
        if (scanner != null) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        scanner = adapter != null ? adapter.getBluetoothLeScanner() : null;
        if (scanner != null) {
            scanner.startScan(scanCallback);
        }
    }

    @Override
    public void stopSearch() {
        if (scanner != null) {
            scanner.stopScan(scanCallback);
            scanner = null;
        }
    }

    /** Adds a printer not listed yet; the first one found switches the text to the search for others. */
    private void addPrinter(ScanResult result) {
        String address = result.getDevice().getAddress();
        for (LeScanResult printer : printers) {
            if (printer.address.equals(address)) {
                return;
            }
        }
        ScanRecord record = result.getScanRecord();
        printers.add(new LeScanResult(record != null ? record.getDeviceName() : null, address,
                false, -1));
        if (view != null) {
            if (printers.size() == 1) {
                view.showSearchingOtherText();
            }
            view.refreshPrinterList();
        }
    }

    @Override
    public void onPrinterSelected(int position) {
        LeScanResult printer = printers.get(position);
        stopSearch();
        if (printer.leAuthentication >= 0) {
            view.startLePairing(printer, REQUEST_LE_PAIRING);
        } else {
            view.openPairingGuide(printer.name, printer.address, printer.hasPanel,
                    printer.leAuthentication);
        }
    }

    /**
     * A printer set up after LE pairing ends the search with that result; Bluetooth left off (or
     * the setup cancelled) closes the screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LE_PAIRING && resultCode == Activity.RESULT_OK) {
            view.finishWithResult(Activity.RESULT_OK, data);
        } else if (requestCode == REQUEST_BLUETOOTH_OR_SETUP && resultCode == Activity.RESULT_CANCELED) {
            view.closeScreen();
        }
    }

    @Override
    public void cancelCommunication() {
        view.dismissDialog();
    }

    @Override
    public void onBrowserNotFound() {
        view.showPrinterNotFoundDialog();
    }

    /** With no Wi-Fi printer found either, the link leads to the printer setup; else to the help page. */
    @Override
    public void onNotFoundLinkClicked() {
        if (notFindAnyWifiPrinters) {
            view.openSetup();
        } else {
            view.openBrowser();
        }
    }
}
