/*
 * For each queued discovered host, runs an SNMP search and a UDP search on that host through the
 * Search kept in SearchState. It then checks whether the printer found has one of the known MAC
 * addresses. On a match, the device is recorded in SearchState, its IP is copied into the stored
 * printer, the printer is saved through the settings use case, and discovery is stopped. Otherwise
 * the queue's current entry is completed, so the next host can be resolved.
 */
package reconnect;

import app.discovery.PrinterDiscovery;
import app.discovery.PrinterInfo;
import app.discovery.ResolveQueue;
import printer.Printer;
import app.printer.discovery.Search;
import app.printer.discovery.SearchSourceWrapper;
import app.di2.SettingsComponent;
import app.search.UdpSearch;

import androidx.annotation.WorkerThread;

import java.util.Locale;

import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.search.SnmpSearch;

public final class PrinterSearchCallback implements ResolveQueue.Resolver {
	public final SearchState searchState;
	public final PrinterDevice printer;

	public PrinterSearchCallback(SearchState searchState, PrinterDevice printer) {
		this.searchState = searchState;
		this.printer = printer;
	}

	@Override
	public void resolve(PrinterInfo pi, ResolveQueue queue) {
		String host = pi.host;
		Search.Callback callback = new Search.Callback() {
			@Override
			@WorkerThread
			public void onSearchFinished() {
				searchState.searchResult.cancel();
				queue.completeCurrent();
			}

			@Override
			@WorkerThread
			public void onPrinterFound(Printer printer) {
				searchState.searchResult.cancel();
				// A result that is not a PrinterDevice cannot be matched, so the queue moves on.
				if (!(printer instanceof PrinterDevice)) {
					queue.completeCurrent();
					return;
				}
				PrinterDevice device = (PrinterDevice) printer;
				// The found MAC is lower-cased with a fixed locale, so entries in macAddresses
				// must be lower case to match.
				String mac = printer.getMacAddress().toLowerCase(Locale.ENGLISH);
				if (searchState.macAddresses.contains(mac)) {
					// On a match the queue entry is not completed; discovery is stopped instead.
					searchState.printer = device;
					String ip = device.getIpAddress();
					PrinterSearchCallback.this.printer.setIpAddress(ip);
					SettingsComponent component = SettingsComponent.create(MyApplication.getAppContext());
					component.buildUseCase().savePrinter(PrinterSearchCallback.this.printer);
					PrinterDiscovery discovery = PrinterDiscovery.getInstance();
					discovery.stopDiscovery(MyApplication.getAppContext());
				} else {
					queue.completeCurrent();
				}
			}
		};
		searchState.searchResult.start(callback,
				new SearchSourceWrapper(new SnmpSearch(host)),
				new SearchSourceWrapper(new UdpSearch(host)));
	}
}
