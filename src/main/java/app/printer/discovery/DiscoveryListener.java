package app.printer.discovery;

import app.discovery.PrinterDiscovery;
import app.discovery.ResolveQueue;
import app.webarchive.DeviceSearchListener;
import app.webarchive.PrinterRegister;
import app.webarchive.WifiFinderListener;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectActionHandler;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment;
import reconnect.ConnectionHelper;

/**
 * The home tab's search for a printer on the phone's network: discovery runs for up to 60 s and
 * the first printer it resolves is registered through PrinterRegister, which reports back to the
 * tab through its SelectActionHandler.
 */
public final class DiscoveryListener {

    public final SelectFragment fragment;

    /** The registration of the running search; null when none runs. */
    public PrinterRegister register;

    public DiscoveryListener(SelectFragment fragment) {
        this.fragment = fragment;
    }

    /** Starts a search, replacing a running one. */
    public synchronized void onSearchConfirmed() {
        cancel();
        final PrinterRegister task = new PrinterRegister(fragment.getMainActivity().printerRepository, new SelectActionHandler(fragment));
        register = task;
        ConnectionHelper.startDiscovery(60000, new WifiFinderListener(task, new ResolveQueue(new DeviceSearchListener(task))));
    }

    /** Stops the running search; its late results are dropped. Returns false when none runs. */
    public synchronized boolean cancel() {
        final PrinterRegister task = register;
        if (task == null) {
            return false;
        }
        register = null;
        task.timedOut.set(true);
        PrinterDiscovery.getInstance().stopDiscovery(MyApplication.getAppContext());
        task.connectionGuard.cancel();
        return true;
    }
}
