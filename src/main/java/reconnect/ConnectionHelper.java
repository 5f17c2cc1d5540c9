package reconnect;

import android.content.Context;

import java.util.Timer;

import app.discovery.CallbackHolder;
import app.discovery.PrinterDiscovery;
import app.discovery.PrinterInfo;
import app.discovery.TimeoutTask;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import printer.Printer;

/**
 * Starts the NSD printer discovery of PrinterDiscovery and reads its results for a printer.
 */
public final class ConnectionHelper {

	private ConnectionHelper() {
	}

	/**
	 * Starts a discovery that stops and reports onTimeout after timeout ms.
	 */
	public static void startDiscovery(int timeout, PrinterDiscovery.DiscoveryCallback callback) {
		Context context = MyApplication.getAppContext();
		PrinterDiscovery discovery = PrinterDiscovery.getInstance();
		startDiscoveryWithoutTimeout(callback);
		synchronized (discovery) {
			discovery.refreshTimer = new Timer();
			discovery.refreshTimer.schedule(new TimeoutTask(context, callback), timeout);
		}
	}

	/**
	 * Starts a discovery that runs until stopDiscovery.
	 */
	public static void startDiscoveryWithoutTimeout(PrinterDiscovery.DiscoveryCallback callback) {
		PrinterDiscovery discovery = PrinterDiscovery.getInstance();
		discovery.stopDiscovery(MyApplication.getAppContext());
		discovery.scanning.set(true);
		discovery.startDiscovery(MyApplication.getAppContext(), callback);
	}

	/**
	 * Sends the results of the running discovery to callback, or starts one for it.
	 */
	public static void setDiscoveryListener(PrinterDiscovery.DiscoveryCallback callback) {
		PrinterDiscovery discovery = PrinterDiscovery.getInstance();
		if (discovery.scanning.get()) {
			discovery.callbackHolder = new CallbackHolder(discovery, callback);
		} else {
			startDiscoveryWithoutTimeout(callback);
		}
	}

	/**
	 * Whether the discovery found the printer, by its NSD uuid.
	 */
	public static boolean isFound(Printer printer, PrinterDiscovery discovery) {
		return printer.getNsdUuid() != null && discovery.printers.containsKey(printer.getNsdUuid());
	}

	/**
	 * The host the discovery found the printer at, or null.
	 */
	public static String getFoundIpAddress(Printer printer, PrinterDiscovery discovery) {
		PrinterInfo info = discovery.printers.get(printer.getNsdUuid());
		return (info != null) ? info.host : null;
	}

	public static String findHost(Printer printer, PrinterDiscovery discovery) {
		return getFoundIpAddress(printer, discovery);
	}

	/**
	 * Stops the running discovery that looks for the printer.
	 */
	public static void cancelDiscovery(Printer printer) {
		PrinterDiscovery.getInstance().stopDiscovery(MyApplication.getAppContext());
	}
}
