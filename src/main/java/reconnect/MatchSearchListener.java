/*
 * Resolves each queued discovery entry by asking its host for device info. A MacMatchCallback,
 * given the same queue, then completes the entry or reports the match.
 */
package reconnect;

import app.printer.discovery2.PrinterDeviceInfo;
import app.discovery.PrinterInfo;
import app.discovery.ResolveQueue;

import reconnect.ConnectionHelper.ReconnectTask.SearchTask.PollStarter;

public final class MatchSearchListener implements ResolveQueue.Resolver {
	public final PrinterDeviceInfo device;
	public final PollStarter parentTask;

	public MatchSearchListener(PrinterDeviceInfo device, PollStarter task) {
		this.device = device;
		this.parentTask = task;
	}

	@Override
	public void resolve(PrinterInfo pi, ResolveQueue resolveQueue) {
		PrinterDeviceInfo printer = this.device;
		PollStarter task = this.parentTask;
		String ip = pi.host;
		MacMatchCallback callback = new MacMatchCallback(printer, resolveQueue, task, ip);
		ConnectionHelper.requestDeviceInfo(ip, callback);
	}
}
