/*
 * Checks on its own thread whether the target's printer answers a search and, if it does, sends
 * the HTTPS request of ConnectionTarget.requestIpAddress to the printer's IP address. The search
 * uses the broadcast address of the app context's network for connection types 0 and 1, and one
 * derived from the printer's stored IP address for type 2; any other type throws.
 */
package app.printer2;

import app.net.NetUtils;
import app.net.NetworkUtils;
import app.printer.discovery.PrinterSearchUtil;

import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

public final class ConnectionCheckThread extends Thread {

    /** Connection target. */
    public final ConnectionTarget target;

    public ConnectionCheckThread(ConnectionTarget ctarget) {
        target = ctarget;
    }

    /**
     * Connection execution thread.
     */
    @Override
    public final void run() {
        ConnectionTarget target = this.target;
        // Priority 10 is below Android's default of 0, so this check runs as background work.
        android.os.Process.setThreadPriority(10);
        try {
            PrinterDevice printer = target.printer;
            int connectionType = target.connectionType;
            String address;
            if (connectionType != 0 && connectionType != 1) {
                if (connectionType != 2) {
                    throw new RuntimeException("unknown the connection type.");
                }
                address = NetworkUtils.getBroadcastAddress(printer.getIpAddress());
            } else {
                address = NetUtils.getBroadcastAddress(MyApplication.getAppContext());
            }
            // A null search result means no request is sent.
            if (PrinterSearchUtil.resolvePrinter(4000, 20000, address, printer) == null) {
                printer = null;
            }
            if (printer != null) {
                ConnectionTarget.requestIpAddress(target, printer.getIpAddress());
            }
        } catch (InterruptedException e) {
            // interrupted: give up
        }
    }
}
