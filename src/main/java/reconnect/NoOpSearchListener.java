/*
 * Discovery callback that ignores both found and timeout events.
 */
package reconnect;

import app.discovery.PrinterDiscovery;
import app.discovery.PrinterInfo;

public final class NoOpSearchListener implements PrinterDiscovery.DiscoveryCallback {
	@Override
	public void onTimeout() {
	}

	@Override
	public void onPrinterFound(PrinterInfo pi) {
	}
}
