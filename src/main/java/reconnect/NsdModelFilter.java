package reconnect;

import app.discovery.PrinterDiscovery;
import app.discovery.PrinterInfo;
import app.discovery.ResolveQueue;

import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

public final class NsdModelFilter implements PrinterDiscovery.DiscoveryCallback {
	public final ResolveQueue listener;
	public final PrinterDevice printer;

	public NsdModelFilter(ResolveQueue listener, PrinterDevice printer) {
		this.listener = listener;
		this.printer = printer;
	}

	@Override
	public void onPrinterFound(PrinterInfo pi) {
		// Ignored entries do not pass this filter.
		if (pi.isIgnored()) {
			return;
		}
		ResolveQueue listener = this.listener;
		String nsdMdl = this.printer.getNsdMdl();
		// Without a stored model every entry is queued. With one, only entries whose model equals
		// it are queued.
		if (nsdMdl != null) {
			if (nsdMdl.equals(pi.model)) {
				listener.enqueue(pi);
			}
		} else {
			listener.enqueue(pi);
		}
	}

	/**
	 * Timeout needs no handling here.
	 */
	@Override
	public void onTimeout() {

	}
}
