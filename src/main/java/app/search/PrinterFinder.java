package app.search;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.NonNull;

import app.flags.PairHolder;
import app.net.Throttle;
import printer.Printer;
import app.printer.PrinterSearch;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

import java.util.ArrayList;
import java.util.Locale;

/*
 * Runs the added searches on a background thread and waits until a printer
 * with one of the expected MAC addresses is found or the timeout passes.
 */
public final class PrinterFinder {
    public final SearchState queue = new SearchState();
    public int nextId = 0;
    public final ArrayList<String> searchedAddresses = new ArrayList<>();
    /**
     * Wait limit for search(); zero or less is reset to 10 s.
     */
    public int timeoutMs = 10000;

    /**
     * Returns the primary MAC first, then the WFD, wired, wireless and wireless AP addresses that
     * are set and differ from it. Throws if the device or its primary MAC is null.
     */
    public static ArrayList collectMacAddresses(@NonNull PrinterDevice device) {
        if (device == null)
            throw new IllegalArgumentException("");
        var addresses = new ArrayList<String>();

        String primaryAddr = device.getMacAddress();
        if (primaryAddr == null)
            throw new IllegalArgumentException("");
        addresses.add(primaryAddr);

        // add any other mac address
        if (device.getWfdMacAddress() != null && !primaryAddr.equals(device.getWfdMacAddress()))
            addresses.add(device.getWfdMacAddress());

        if (device.getWiredMacAddress() != null && !primaryAddr.equals(device.getWiredMacAddress()))
            addresses.add(device.getWiredMacAddress());

        if (device.getWirelessMacAddress() != null && !primaryAddr.equals(device.getWirelessMacAddress()))
            addresses.add(device.getWirelessMacAddress());

        if (device.getWirelessApMacAddress() != null && !primaryAddr.equals(device.getWirelessApMacAddress()))
            addresses.add(device.getWirelessApMacAddress());

        return addresses;
    }

    /**
     * Entries added while a search loop is running are not picked up, because the loop works on a
     * copy.
     */
    public final void addListener(PrinterSearch listener) {
        int id;
        SearchState state;
        state = this.queue;
        id = this.nextId++;

        synchronized (state.lock) {
            state.entries.add(new SearchState.SearchEntry(id, listener));
        }
    }

    public final void addAddress(String macAddress) {
        if (macAddress == null)
            throw new IllegalArgumentException();
        // Stored lower-case so matching ignores case; duplicates are skipped.
        var lower = macAddress.toLowerCase(Locale.ENGLISH);

        if (!this.searchedAddresses.contains(lower))
            this.searchedAddresses.add(lower);
    }

    /**
     * Blocks for up to timeoutMs, polling every 100 ms, and returns the first printer whose MAC
     * matches, or null. A null expectedDevice keeps the addresses added earlier.
     */
    public final Printer search(PrinterDevice expectedDevice) {
        // set valid addresses
        if (expectedDevice != null) {
            this.searchedAddresses.clear();

            ArrayList<String> list = collectMacAddresses(expectedDevice);
            // add addresses to search list
            for (String addr : list)
                addAddress(addr);
        }
        if (timeoutMs <= 0)
            timeoutMs = 10000;

        Printer[] outFoundRef = new Printer[1];
        outFoundRef[0] = null;

        // search all lib searches in separate thread (so they can all run simultaneously)
        PairHolder holder = new PairHolder();
        holder.tag = this;
        holder.payload = outFoundRef;
        SearchState state = this.queue;
        var entries = new ArrayList<SearchState.SearchEntry>();
        startLoop:
        {
            synchronized(state.lock) {
                // At least one searcher must have been added first.
                if (state.entries.size() == 0)
                    throw new IllegalStateException();
                // a loop told to stop is still exiting: wait for it before starting a new one
                while (state.running && state.complete) {
                    try {
                        state.lock.wait(10);
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                        return null;
                    }
                }
                // already running: only wait for the result
                if (state.running)
                    break startLoop;
                state.running = true;
                state.complete = false;
                for (var entry : (ArrayList<SearchState.SearchEntry>) state.entries)
                    entries.add(entry);
            }
            HandlerThread searchThread = new HandlerThread("SearchCoreThread", 10);
            searchThread.start();
            Looper looper;
            while ((looper = searchThread.getLooper()) == null);
            Handler handler = new Handler(looper);
            // The loop runs on its own thread and keeps restarting searches until complete is set
            // below.
            handler.post( new SearchLoop(state, entries, holder, searchThread) );
        }

        // try waiting for found printer
        var throttle = new Throttle( this.timeoutMs );
        while (!throttle.tryTick()) {
            Printer outFound = outFoundRef[0];
            if (outFound != null) {
                outFound.getModelName();
                break;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                // Restores the interrupt flag so the caller can still see it.
                Thread.currentThread().interrupt();
                break;  // break on thread interrupt
            }
        }

        // mark complete so the search loop stops
        state.complete = true;

        // return result, if any
        return outFoundRef[0];
    }
}
