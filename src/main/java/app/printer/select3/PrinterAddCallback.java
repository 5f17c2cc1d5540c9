/*
 * Discovery callback that records each newly found printer once. Under the presenter's lock it
 * drops entries already seen, matching by uuid, or by host when there is no uuid. It then
 * remembers the identifiers and the info and appends a PrinterDevice with that host to the shared
 * printers list. If a view is attached, it shows the printer's details. Timeouts are ignored.
 */
package app.printer.select3;

import app.discovery.PrinterDiscovery;
import app.discovery.PrinterInfo;
import app.view.MainScreenView;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

public final class PrinterAddCallback implements PrinterDiscovery.DiscoveryCallback {

    public final PrinterSelectPresenter presenter;

    public PrinterAddCallback(PrinterSelectPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onTimeout() {
        // No action needed.
    }

    @Override
    public void onPrinterFound(final PrinterInfo info) {
        // The presenter's monitor guards discoveredDevices, discoveredNames and nsdInfos; printers
        // has its own lock, shared with the other callbacks that insert into it.
        synchronized (presenter) {
            if (info.uuid != null) {
                if (presenter.discoveredDevices.contains(info.uuid)) {
                    return;
                }
            } else if (info.host == null || presenter.discoveredNames.contains(info.host)) {
                return;
            }

            if (info.uuid != null) {
                presenter.discoveredDevices.add(info.uuid);
            }
            // The host is recorded even when a uuid exists, so a later uuid-less entry with the
            // same host is dropped.
            presenter.discoveredNames.add(info.host);
            presenter.nsdInfos.add(info);

            PrinterDevice device = new PrinterDevice();
            device.setIpAddress(info.host);
            synchronized (presenter.printers) {
                presenter.printers.add(device);
            }

            final int position = info.isIgnored() ? 1 : 3;
            MainScreenView view = presenter.view;
            if (view != null) {
                view.showDeviceDetail(null, position, info.name, info.host);
            }
        }
    }
}
