/*
 * Feeds discovered, non-ignored entries into the resolve queue. An entry is kept when its model
 * equals the printer's NSD model, or in every case when that model is null.
 */
package reconnect;

import app.discovery.PrinterDiscovery;
import app.discovery.PrinterInfo;
import app.discovery.ResolveQueue;

import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

public final class NsdModelFilter implements PrinterDiscovery.DiscoveryCallback {
	public final ResolveQueue resolveQueue;
	public final PrinterDevice printer;

	public NsdModelFilter(ResolveQueue resolveQueue, PrinterDevice printer) {
		this.resolveQueue = resolveQueue;
		this.printer = printer;
	}

	@Override
	public void onPrinterFound(PrinterInfo pi) {
		// Ignored entries do not pass this filter.
		if (pi.isIgnored()) {
			return;
		}
		ResolveQueue resolveQueue = this.resolveQueue;
		String nsdMdl = this.printer.getNsdMdl();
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

	}
}
