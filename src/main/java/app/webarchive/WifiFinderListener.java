/*
 * Handles discovery events for PrinterRegister. Found printers go to the resolve queue until the
 * shared timedOut flag is set. A timeout wins that flag only if no resolve has claimed it, and
 * then stops discovery, the connection guard and the Wi-Fi finder before reporting the timeout.
 */
package app.webarchive;

import jp.co.fenrovex.android.cnml.device.CNMLDeviceWifiFinder;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import app.discovery.PrinterDiscovery;
import app.discovery.PrinterInfo;
import app.discovery.ResolveQueue;

public final class WifiFinderListener implements PrinterDiscovery.DiscoveryCallback {

    public final PrinterRegister owner;

    public final ResolveQueue resolveQueue;

    public WifiFinderListener(PrinterRegister presenter, ResolveQueue resolveQueue) {
        this.owner = presenter;
        this.resolveQueue = resolveQueue;
    }

    @Override
    public void onPrinterFound(PrinterInfo printerInfo) {
        PrinterRegister presenter = this.owner;
        // Printers found after the flag is set are dropped, which includes any found after a
        // resolve has claimed it.
        if (!presenter.timedOut.get()) {
            this.resolveQueue.enqueue(printerInfo);
        }
    }

    @Override
    public void onTimeout() {
        PrinterRegister presenter = this.owner;
        // This uses the same compareAndSet as DeviceSearchListener.resolve, so if a resolve has
        // already started, the timeout does nothing.
        if (!presenter.timedOut.compareAndSet(false, true)) {
            return;
        }

        PrinterDiscovery discovery = PrinterDiscovery.getInstance();
        discovery.stopDiscovery(MyApplication.getAppContext());
        presenter.connectionGuard.cancel();

        CNMLDeviceWifiFinder finder = CNMLDeviceWifiFinder.getInstance();
        // The receiver is cleared before the search is stopped.
        finder.setReceiver(null);
        finder.stopFindDevice();
        // The timeout is reported only after every search has been stopped.
        presenter.selectPresenter.onSearchTimeout();
    }
}
