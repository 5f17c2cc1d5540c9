/*
 * Relocates a registered printer whose address may have changed, trying three ways in turn and
 * returning the printer, or null if none succeeds. It first asks the last known IP for a device
 * with the same MAC. Failing that, a printer without an NSD UUID is looked for by MAC address
 * through filtered discovery for 30 s. A printer with a UUID is looked for through discovery
 * within the given timeout, and its new IP is then saved. Both discovery paths stop discovery
 * before returning or throwing.
 */
package app.printer.discovery;

import androidx.annotation.Nullable;

import app.di2.SettingsComponent;
import app.discovery.PrinterDiscovery;
import app.discovery.ResolveQueue;
import app.net.Throttle;
import reconnect.ConnectionHelper;
import reconnect.SearchState;
import reconnect.NoOpSearchListener;
import reconnect.NsdModelFilter;
import reconnect.PrinterSearchCallback;
import app.search.PrinterFinder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

import lombok.SneakyThrows;

public final class PrinterSearcher {

    @Nullable
    @SneakyThrows
    public static PrinterDevice findPrinter(PrinterDevice printer, int timeout) {
        PrinterDiscovery discovery = PrinterDiscovery.getInstance();
        PrinterSearch search = new PrinterSearch();
        // Makes a 3 s query at the saved address. On a match, refreshIp has already written the
        // new IP into printer, so printer itself is returned.
        PrinterDevice result = search.refreshIp(3000, printer.getIpAddress(), printer);
        Thread.sleep(500L);
        if (result != null) {
            return printer;

        } else {
            String nsdUuid = printer.getNsdUuid();
            if (nsdUuid == null) {
                // UUID 未設定のプリンタ
                final SearchState state = new SearchState();

                state.printer = null;
                state.macAddresses = new ArrayList<>();
                state.searchResult = new Search();
                state.printer = null;
                state.macAddresses = new ArrayList<>();

                // MACs are lowercased with Locale.ENGLISH so the keys don't depend on the device
                // locale, and duplicates are dropped.
                Iterator<String> results = ((ArrayList<String>) PrinterFinder.collectMacAddresses(printer)).iterator();
                String mac;
                String key;
                while (results.hasNext()) {
                    mac = results.next();
                    key = mac.toLowerCase(Locale.ENGLISH);
                    if (!state.macAddresses.contains(key)) {
                        state.macAddresses.add(key);
                    }
                }

                // The loop below polls state.printer, which is set through this resolve chain,
                // every 500 ms until the 30 s throttle expires.
                ResolveQueue resolve = new ResolveQueue(new PrinterSearchCallback(state, printer));

                ConnectionHelper.startDiscovery(30000, new NsdModelFilter(resolve, printer));

                Throttle throttle = new Throttle(30000);

                while (!throttle.isExpired()) {
                    if (state.printer != null) {
                        PrinterDiscovery.getInstance().stopDiscovery(MyApplication.getAppContext());
                        state.searchResult.cancel();
                        return state.printer;
                    }
                    try {
                        Thread.sleep(500L);
                    } catch (Exception e) {
                        PrinterDiscovery.getInstance().stopDiscovery(MyApplication.getAppContext());
                        state.searchResult.cancel();
                        throw new InterruptedException();
                    }
                }


                PrinterDiscovery.getInstance().stopDiscovery(MyApplication.getAppContext());
                state.searchResult.cancel();

            } else {
                // Only this path uses the timeout argument; each 100 ms it checks with
                // ConnectionHelper.isFound whether discovery has seen the printer.
                ConnectionHelper.startDiscovery(timeout, new NoOpSearchListener());
                Throttle localThrottle = new Throttle(timeout);


                while (!localThrottle.isExpired()) {
                    boolean found = ConnectionHelper.isFound(printer, discovery);
                    if (found) {
                        discovery.stopDiscovery(MyApplication.getAppContext());
                        String ipAddress = ConnectionHelper.getFoundIpAddress(printer, discovery);
                        // The found address is stored on the printer and persisted through the
                        // settings use case before returning.
                        printer.setIpAddress(ipAddress);

                        SettingsComponent.create(MyApplication.getAppContext()).buildUseCase().savePrinter(printer);

                        return printer;
                    }

                    try {
                        Thread.sleep(100L);
                    } catch (final InterruptedException e) {
                        discovery.stopDiscovery(MyApplication.getAppContext());
                        throw new InterruptedException();
                    }
                }

                discovery.stopDiscovery(MyApplication.getAppContext());
            }
        }
        return null;
    }
}
