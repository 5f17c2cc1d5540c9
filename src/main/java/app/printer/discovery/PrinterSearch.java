/*
 * Finds a specific printer on the local network and returns it, blocking the calling worker
 * thread. search runs the given sources through the shared Search queue and waits on a latch until
 * a listener sees a printer that the AddressMatcher accepts. The serial, MAC and IP lookups are
 * thin wrappers that choose the source and matcher. discoverByMac instead starts system discovery
 * and polls foundPrinter, which NameSearchHandler sets from a worker callback. stopSearch ends
 * both kinds of search.
 */
package app.printer.discovery;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.discovery.PrinterDiscovery;
import app.discovery.ResolveQueue;
import printer.Printer;
import reconnect.ConnectionHelper;
import app.search.DualProtocolSearch;
import app.search.UdpSearch;

import arc.network.ArcSystemUtils;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.search.SnmpSearch;

import lombok.SneakyThrows;

public final class PrinterSearch {

    @NonNull
    public final Search searchQueue;

    /**
     * Volatile because NameSearchHandler writes it on a search callback thread while discoverByMac
     * polls it.
     */
    public volatile PrinterDevice foundPrinter = null;

    /**
     * コンストラクタ
     */
    public PrinterSearch() {
        searchQueue = new Search();
    }

    @Nullable
    @WorkerThread
    @SneakyThrows
    public Printer search(int timeout, AddressMatcher addressMatcher, SearchSourceWrapper... sources) {
        CountDownLatch localCountDownLatch = new CountDownLatch(1);
        AtomicReference<Printer> foundPrinter = new AtomicReference<>();
        SingleResultListener listener = new SingleResultListener(addressMatcher, foundPrinter, localCountDownLatch);

        try {
            Search queue = this.searchQueue;
            // The idle check and execute run under the queue's lock, so concurrent callers cannot
            // both start a task. If the queue is busy, no task is started here and the call only
            // waits on the latch.
            synchronized (queue) {
                if (!queue.isBusy()) {
                    Search.SearchTask searchTask = new Search.SearchTask(listener, true, sources);
                    queue.execute(searchTask);
                }
            }

            // A positive timeout bounds the wait in milliseconds; zero or less waits until a match
            // arrives, which searchByMac uses by passing -1. An interrupt from await is rethrown
            // through SneakyThrows.
            if (timeout > 0) {
                localCountDownLatch.await((long) timeout, TimeUnit.MILLISECONDS);
            } else {
                localCountDownLatch.await();
            }
        } finally {
            // The queue is cancelled whether a match came, the wait timed out or an exception was
            // thrown.
            this.searchQueue.cancel();
        }

        // Null when the wait ended without a match.
        return foundPrinter.get();
    }

    @Nullable
    public Printer searchBySerial(int timeout, String address, byte[] serialNumber) {
        DualProtocolSearch searchSource = new DualProtocolSearch(address);
        SearchSourceWrapper searchSourceWrapper = new SearchSourceWrapper(searchSource);
        SerialNumberMatcher addressMatcher = new SerialNumberMatcher(serialNumber);
        return this.search(timeout, addressMatcher, searchSourceWrapper);
    }

    @Nullable
    @WorkerThread
    public Printer searchByMac(@NonNull String address, @NonNull String mac) throws InterruptedException {
        DualProtocolSearch search = new DualProtocolSearch(address);
        SearchSourceWrapper sourceWrapper = new SearchSourceWrapper(search);
        MacStringMatcher matcher = new MacStringMatcher(mac);
        return this.search(-1, matcher, sourceWrapper);
    }

    @Nullable
    @WorkerThread
    public PrinterDevice discoverByMac(@NonNull String macAddress) throws InterruptedException {
        this.foundPrinter = null;
        // An empty MAC returns null at once without starting discovery.
        if (macAddress.isEmpty()) {
            return null;
        } else {
            ResolveQueue resolveQueue = new ResolveQueue(new NameSearchHandler(this, macAddress));
            SearchSessionListener listener = new SearchSessionListener(resolveQueue);
            // Discovery results flow through SearchSessionListener into the ResolveQueue, whose
            // NameSearchHandler sets foundPrinter on a match.
            ConnectionHelper.startDiscoveryWithoutTimeout(listener);

            // Checks every 500 ms and returns null as soon as discovery stops scanning. Any
            // exception from the sleep stops the search and becomes an InterruptedException.
            while (foundPrinter == null) {
                if (!PrinterDiscovery.getInstance().scanning.get()) {
                    return null;
                }

                try {
                    Thread.sleep(500L);
                } catch (final Exception e) {
                    this.stopSearch();
                    throw new InterruptedException();
                }
            }

            stopSearch();
            return this.foundPrinter;
        }
    }

    /**
     * Keeps only the first printer the matcher accepts and counts the latch down once; later
     * matches are dropped.
     */
    private static final class SingleResultListener implements Search.Callback {

        private final AddressMatcher matcher;

        private final AtomicReference<Printer> result;

        private final CountDownLatch latch;

        public SingleResultListener(AddressMatcher matcher, AtomicReference<Printer> result, CountDownLatch latch) {
            this.matcher = matcher;
            this.result = result;
            this.latch = latch;
        }

        /**
         * タイムアウトを通知する。
         */
        @Override
        public void onSearchFinished() {
            // Throws if the queue reports the search as finished; search ends its wait through the
            // latch and its own timeout.
            throw new UnsupportedOperationException("Should not call this callback.");
        }

        /**
         * 見つかったことを通知する。
         *
         * @param info 検索結果
         */
        @Override
        public void onPrinterFound(Printer info) {
            if (matcher.matches(info)) {
                if (result.get() == null) {
                    result.set(info);
                    latch.countDown();
                }
            }
        }
    }

    /**
     * Matches a PrinterDevice whose parsed serial number equals the expected bytes element by
     * element. Other printer types, and devices with no parsed serial, never match.
     */
    private static final class SerialNumberMatcher implements AddressMatcher {

        private final byte[] expected;

        public SerialNumberMatcher(byte[] expected) {
            this.expected = expected;
        }

        /**
         * マッチするかどうか判定を行う。
         *
         * @param printer プリンタ情報
         * @return 判定結果
         */
        @Override
        public boolean matches(Printer printer) {
            if (printer instanceof PrinterDevice) {
                PrinterDevice device = (PrinterDevice) printer;
                byte[] serialNumber = device.parseSerialNumber();
                if (serialNumber != null) {
                    return Arrays.equals(serialNumber, expected);
                }
            }
            return false;
        }
    }

    /**
     * Compares the device MAC, with separators removed and case ignored, against a target given
     * without separators; a null on either side is no match.
     */
    private static final class MacStringMatcher implements AddressMatcher {

        private final String mac;

        private MacStringMatcher(String mac) {
            this.mac = mac;
        }

        @Override
        public boolean matches(Printer printer) {
            if (!(printer instanceof PrinterDevice)) {
                return false;
            } else {
                PrinterDevice sdkDevice = (PrinterDevice) printer;
                String printerMac = sdkDevice.getMacAddress();
                if (printerMac != null && mac != null) {
                    String formattedMac = printerMac.replace(":", "");
                    return formattedMac.equalsIgnoreCase(mac);
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * 追加の問い合わせを行う。
     *
     * @param timeout          タイムアウト(ms)
     * @param ipAddress        問い合わせ先のIPアドレス
     * @param referencePrinter 参照プリンタ
     * @return 見つかったプリンタ、見つからなかった場合はnull
     */
    public PrinterDevice refreshIp(int timeout, @NonNull String ipAddress, @NonNull PrinterDevice referencePrinter) {
        AddressMatcher addressMatcher = new MacAddressMatcher(referencePrinter);
        // Protocol searching 1 queries by SNMP; any other value queries by UDP.
        app.printer.PrinterSearch searchMethod = referencePrinter.getProtocolSearching() == 1 ? new SnmpSearch(ipAddress) : new UdpSearch(ipAddress);
        Printer updatedPrinter = search(timeout, addressMatcher, new SearchSourceWrapper(searchMethod));
        String newIpAddress = updatedPrinter != null ? updatedPrinter.getIpAddress() : null;
        // On a match the reference printer's IP is updated in place, so callers holding it see the
        // new address.
        if (newIpAddress != null) {
            referencePrinter.setIpAddress(newIpAddress);
        }
        return (PrinterDevice) updatedPrinter;
    }

    public void stopSearch() {
        searchQueue.cancel();
        // System discovery is stopped only when the ARC feature is present; otherwise only the
        // search queue is cancelled.
        if (ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
            PrinterDiscovery.getInstance().stopDiscovery(MyApplication.getAppContext());
        }
    }

    /**
     * Delegates to the reference device's isEqualMacAddress, passing the found printer's MAC.
     */
    private static final class MacAddressMatcher implements AddressMatcher {

        private final PrinterDevice printer;

        private MacAddressMatcher(PrinterDevice printer) {
            this.printer = printer;
        }

        /**
         * マッチするかどうか判定を行う。
         *
         * @param info プリンタ情報
         * @return 判定結果
         */
        @Override
        public boolean matches(Printer info) {
            info.getModelName();
            info.getMacAddress();

            return printer.isEqualMacAddress(info.getMacAddress());
        }
    }
}
