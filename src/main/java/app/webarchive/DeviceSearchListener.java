/*
 * Resolves one discovered printer for PrinterRegister. It first claims the timedOut flag that it
 * shares with WifiFinderListener, so only one of resolve and timeout goes on. It then stops
 * discovery. A non-ignored entry is queried for device info and registered. An ignored entry is
 * searched by SNMP and UDP through the presenter's connectionGuard. Outcomes reach selectPresenter
 * as success, failure or a found printer.
 */
package app.webarchive;

import androidx.annotation.WorkerThread;

import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.search.SnmpSearch;
import app.discovery.PrinterDiscovery;
import app.discovery.PrinterInfo;
import app.discovery.ResolveQueue;
import app.printer.discovery.Search;
import app.printer.discovery.SearchSourceWrapper;
import app.printer.discovery2.PrinterDeviceInfo;
import app.search.UdpSearch;
import reconnect.ConnectionHelper;
import printer.Printer;

public final class DeviceSearchListener implements ResolveQueue.Resolver {

    public final PrinterRegister owner;

    public DeviceSearchListener(PrinterRegister presenter) {
        this.owner = presenter;
    }

    @Override
    public void resolve(final PrinterInfo printerInfo, final ResolveQueue resolveQueue) {
        PrinterRegister presenter = this.owner;
        // WifiFinderListener.onTimeout shares this flag, so a resolve and a timeout
        // report exclude each other.
        if (!presenter.timedOut.compareAndSet(false, true)) {
            return;
        }

        PrinterDiscovery discovery = PrinterDiscovery.getInstance();
        // Discovery stops before any per-host query starts.
        discovery.stopDiscovery(MyApplication.getAppContext());
        final String hostName = printerInfo.host;

        if (!printerInfo.isIgnored()) {
            ConnectionHelper.requestDeviceInfo(hostName, new ConnectionHelper.DeviceInfoCallback() {
                @Override
                public void onFailed() {
                    // FALSE marks a failed device-info query; the SNMP/UDP path reports TRUE,
                    // which lets the two failure kinds be told apart.
                    presenter.selectPresenter.onSearchFailed(Boolean.FALSE);
                }

                @Override
                public void onReceived(final PrinterDeviceInfo deviceInfo) {
                    presenter.nsdUuid = printerInfo.uuid;
                    presenter.nsdModel = printerInfo.model;
                    // finished lets only the first onReceived reach handleRegistration. uuid
                    // and model are still overwritten before the check.
                    if (presenter.finished) {
                        return;
                    }
                    presenter.finished = true;
                    presenter.selectPresenter.onSearchSucceeded();
                    PrinterRegister.handleRegistration(presenter, deviceInfo);
                }
            });
            return;
        }

        // The callbacks run on a worker thread, as their annotations declare.
        Search.Callback wrapper = new Search.Callback() {
            @Override
            @WorkerThread
            public void onPrinterFound(Printer printer) {
                presenter.connectionGuard.cancel();
                // The NSD uuid and model are stored before the printer is passed on, so they are
                // set when the presenter's callback runs.
                presenter.nsdUuid = printerInfo.uuid;
                presenter.nsdModel = printerInfo.model;
                presenter.callback.onPrinterFound(printer);
            }

            @Override
            @WorkerThread
            public void onSearchFinished() {
                presenter.selectPresenter.onSearchFailed(Boolean.TRUE);
            }
        };

        // Both sources query the same host name, and the guard receives both of them together with
        // the callback.
        SearchSourceWrapper snmp = new SearchSourceWrapper(new SnmpSearch(hostName));
        SearchSourceWrapper udp = new SearchSourceWrapper(new UdpSearch(hostName));
        presenter.connectionGuard.start(wrapper, snmp, udp);
    }
}
