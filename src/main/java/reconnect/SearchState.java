/*
 * Mutable state shared by the search callbacks: the MACs to match, the running search, and the
 * matched printer.
 */
package reconnect;

import app.printer.discovery.Search;

import java.util.ArrayList;

import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

public final class SearchState {
	public PrinterDevice printer;
	public ArrayList<String> macAddresses;
	public Search searchResult;
}
