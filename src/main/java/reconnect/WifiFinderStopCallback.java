/*
 * Applies the same filter as NsdModelFilter, queueing each non-ignored entry whose model matches
 * the device's NSD model, or every such entry when that model is null. On timeout, it clears the
 * Wi-Fi finder's receiver, stops the device search, and reports to the parent task that the
 * printer was not found.
 */
package reconnect;

import app.printer.discovery2.PrinterDeviceInfo;
import app.discovery.PrinterDiscovery;
import app.discovery.PrinterInfo;
import app.discovery.ResolveQueue;

import jp.co.fenrovex.android.cnml.device.CNMLDeviceWifiFinder;

import reconnect.ConnectionHelper.ReconnectTask.SearchTask.PollStarter;

public final class WifiFinderStopCallback implements PrinterDiscovery.DiscoveryCallback {
	public final PrinterDeviceInfo device;
	public final ResolveQueue resolveQueue;
	public final PollStarter parentTask;

	public WifiFinderStopCallback(PrinterDeviceInfo device, ResolveQueue resolveQueue, PollStarter parentTask) {
		this.device = device;
		this.resolveQueue = resolveQueue;
		this.parentTask = parentTask;
	}

	@Override
	public void onPrinterFound(PrinterInfo pi) {
		// Ignored entries are skipped, as in NsdModelFilter.
		if (pi.isIgnored()) {
			return;
		}
		ResolveQueue resolveQueue = this.resolveQueue;
		String nsdMdl = this.device.getNsdMdl();
		// A null model disables the filter, so every non-ignored entry is queued for resolution.
		if (nsdMdl != null) {
			if (nsdMdl.equals(pi.model)) {
				resolveQueue.enqueue(pi);
			}
		} else {
			resolveQueue.enqueue(pi);
		}
	}

	@Override
	public void onTimeout() {
		CNMLDeviceWifiFinder wifiFinder = CNMLDeviceWifiFinder.getInstance();
		wifiFinder.setReceiver(null);
		wifiFinder.stopFindDevice();
		this.parentTask.this$1.this$0.val$b.onPrinterNotFound();
	}
}
