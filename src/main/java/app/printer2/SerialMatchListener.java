package app.printer2;

import androidx.annotation.WorkerThread;

import java.util.Arrays;

import app.discovery.PrinterInfo;
import app.discovery.ResolveQueue;
import printer.Printer;
import app.printer.discovery.SearchSourceWrapper;
import app.printer.discovery.Search;
import app.search.UdpSearch;

import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.search.SnmpSearch;

/**
 * Implementation of the resolve callback that will listen for a matching serial number.
 */
public final class SerialMatchListener implements ResolveQueue.Resolver {

    public final byte[] serialNumber;

    /**
     * @param serialNumber bytes of a serial number to match.
     */
    public SerialMatchListener(byte[] serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * Searches the resolved printer and checks its serial number.
     *
     * @param printerInfo The printer information that just resolved.
     * @param resolveQueue     The queue of printer information that is awaiting processing.
     */
    @Override
    public final void resolve(final PrinterInfo printerInfo,
                        final ResolveQueue resolveQueue)
    {
        final String address = printerInfo.host;
        final String uuid = printerInfo.uuid;
        final String model = printerInfo.model;

        // Both callbacks notify the shared waiter first, so a thread waiting on the search wakes
        // for every result.
        final Search.Callback callback = new Search.Callback() {
            @Override
            @WorkerThread
            public void onPrinterFound(Printer printer) {
                PrinterRegistrar2.waiter.notifyWaiter();
                // Only a PrinterDevice can be checked for a serial, so any other result advances
                // the queue.
                if (!(printer instanceof PrinterDevice)) {
                    resolveQueue.completeCurrent();
                    return;
                }
                PrinterDevice device = (PrinterDevice) printer;
                byte[] serialNumber = device.parseSerialNumber();
                // A null serial never matches. On a match the queue is not advanced here, and the
                // device is published with the uuid and model from the resolved info.
                if (serialNumber != null && Arrays.equals(serialNumber, SerialMatchListener.this.serialNumber)) {
                    device.setNsdUuid(uuid);
                    device.setNsdMdl(model);
                    PrinterRegistrar2.discoveredPrinter = device;
                } else {
                    resolveQueue.completeCurrent();
                }
            }

            @Override
            @WorkerThread
            public void onSearchFinished() {
                // Finishing always advances the queue, even after a match.
                PrinterRegistrar2.waiter.notifyWaiter();
                resolveQueue.completeCurrent();
            }
        };
        // Searches the resolved host through both an SNMP source and a UDP source.
        PrinterRegistrar2.waiter.start(callback, new SearchSourceWrapper(new SnmpSearch(address)), new SearchSourceWrapper(new UdpSearch(address)));
    }
}
