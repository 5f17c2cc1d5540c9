/*
 * Wi-Fi finder receiver that turns a found-devices notification into a printer selection. It stops
 * the finder and cancels and clears the presenter's search timer. It then updates the scan support
 * type of the device at the reported position, wraps it as a PrinterDeviceInfo, and inserts that
 * into the shared printers list at this receiver's own index. Afterwards it resets the same static
 * error state as DeviceInsertCallback and selects through cachedList or a new deviceLoader load.
 * The other two notifications are ignored.
 */
package app.printer.select3;

import androidx.annotation.NonNull;

import app.lantedor.ScanSupportFactory;
import app.printer.discovery.PrinterErrorReporter;
import app.printer.discovery2.PrinterDeviceInfo;

import java.util.ArrayList;
import java.util.Timer;

import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceFinderInterface;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceWifiFinder;

public final class WifiFinderReceiver implements CNMLDeviceWifiFinder.ReceiverInterface {

    public final PrinterSelectPresenter presenter;
    public final int index;

    public WifiFinderReceiver(PrinterSelectPresenter presenter, int index) {
        this.presenter = presenter;
        this.index = index;
    }

    @Override
    public void findDeviceFinishNotify(@NonNull CNMLDeviceFinderInterface finder, int type) {
        // No action needed.
    }

    @Override
    public void foundDevicesNotify(@NonNull CNMLDeviceFinderInterface finder, int index) {
        finder.stopFindDevice();

        Timer timer = presenter.timer;
        if (timer != null) {
            timer.cancel();
        }
        // Cleared after cancel, so that neither a later notification nor anything else cancels the
        // same timer again.
        presenter.timer = null;

        // getFoundDevices() must hold more than index entries, and the element is cast to
        // CNMLDevice.
        CNMLDevice device = (CNMLDevice) finder.getFoundDevices().get(index);
        ScanSupportFactory.updateScanSupportType(device);
        PrinterDeviceInfo object = new PrinterDeviceInfo(device);
        PrinterSelectPresenter.updateConnectionState(object);

        // Same lock as the other callbacks that insert into printers; add throws
        // IndexOutOfBoundsException when this.index exceeds the list size.
        synchronized (presenter.printers) {
            presenter.printers.add(this.index, object);
        }

        // Clear the reported printer state.
        PrinterErrorReporter.ipError = false;
        PrinterErrorReporter.busyError = false;
        PrinterErrorReporter.capError = false;
        PrinterErrorReporter.bjnpErrors.clear();
        PrinterErrorReporter.chmpErrors.clear();
        presenter.searchCompleted = false;

        ArrayList cachedList = presenter.cachedList;
        if (cachedList != null) {
            presenter.selectPrinter(cachedList, this.index);
        } else {
            PrinterListCallback listener = new PrinterListCallback(presenter, this.index);
            presenter.deviceLoader.load(listener, presenter.settingsStore);
        }
    }

    @Override
    public void foundDevicesV6Notify(@NonNull CNMLDeviceWifiFinder finder, int type) {
        // No action needed.
    }
}
