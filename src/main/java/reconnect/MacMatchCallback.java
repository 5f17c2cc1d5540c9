/*
 * Handles the device-info reply for one discovered host and decides by MAC address whether it is
 * the printer being reconnected. On a match, discovery is stopped and the found callback of the
 * parent task receives printerName. On a failure, a missing MAC or a mismatch, the queue's current
 * entry is completed so the next one can be tried.
 */
package reconnect;

import app.printer.discovery2.PrinterDeviceInfo;
import app.discovery.PrinterDiscovery;
import app.discovery.ResolveQueue;

import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

import reconnect.ConnectionHelper.ReconnectTask.SearchTask.PollStarter;

public final class MacMatchCallback implements ConnectionHelper.DeviceInfoCallback {
	public final PrinterDeviceInfo printer;
	public final ResolveQueue resolveQueue;
	public final PollStarter parentTask;
	/**
	 * MatchSearchListener fills this with the host of the discovered entry.
	 */
	public final String printerName;

	public MacMatchCallback(PrinterDeviceInfo printer, ResolveQueue resolveQueue, PollStarter parentTask, String printerName) {
		this.printer = printer;
		this.resolveQueue = resolveQueue;
		this.parentTask = parentTask;
		this.printerName = printerName;
	}

	@Override
	public void onFailed() {
		this.resolveQueue.completeCurrent();
	}

	@Override
	public void onReceived(PrinterDeviceInfo info) {
		String macAddress = this.printer.device.getMacAddress();
		String deviceMac = info.device.getMacAddress();
		ResolveQueue resolveQueue = this.resolveQueue;
		if (deviceMac == null) {
			resolveQueue.completeCurrent();
		} else {
			// A null MAC on the target printer never matches, since equals with null is false.
			if (deviceMac.equals(macAddress)) {
				PrinterDiscovery discovery = PrinterDiscovery.getInstance();
				discovery.stopDiscovery(MyApplication.getAppContext());
				this.parentTask.this$1.this$0.val$b.onPrinterFound(this.printerName);
			} else {
				resolveQueue.completeCurrent();
			}
		}
	}
}
