/*
 * Runs one Wi-Fi printer discovery pass on its own thread and reports each newly seen device, then
 * the final result, to a PrinterSearch callback. run first clears any earlier search.
 * searchDevices then registers this object as the finder's receiver, starts the search and waits
 * on this object's monitor until findDeviceFinishNotify wakes it or 36 seconds pass, while a timer
 * stops the finder after 18 seconds. Both notify callbacks go through collectFoundDevices, which
 * wraps new devices in PrinterDeviceInfo. The timer task and the callbacks share the cancelled and
 * aborted flags.
 */
package app.printer.discovery2;

import app.network.NetworkRouter;
import printer.Printer;
import app.printer.PrinterSearch;
import app.lantedor.CanonDevice;
import app.lantedor.ScanSupportFactory;
import device.session.RemotePrinter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceFinderInterface;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceWifiFinder;
import jp.co.fenrovex.android.cnml.print.CNMLPrintLibrary;
import jp.co.fenrovex.android.cnml.type.CNMLWifiFindInterfaceModeType;

public final class DeviceFinderThread extends Thread implements CNMLDeviceWifiFinder.ReceiverInterface {

    /**
     * Invoked by run after the search ends, under this object's lock, before the callback receives
     * the result.
     */
    @Nullable
    public DeviceSearch.FinishListener finishListener = null;
    public boolean aborted;
    @NonNull
    public final ArrayList<CNMLDevice> foundDevices;
    /**
     * Once set, no search starts, nothing more is collected, and a started search reports 1.
     */
    public boolean cancelled;

    @NonNull
    public final PrinterSearch.DeviceFinderCallback callback;

    public DeviceFinderThread(@NonNull PrinterSearch.DeviceFinderCallback callback) {
        this.foundDevices = new ArrayList<>();
        this.cancelled = false;
        this.aborted = false;
        this.callback = callback;
        Objects.toString(callback);
        Authenticator authenticator = Authenticator.INSTANCE;
    }

    public final void collectFoundDevices() {

        Authenticator auth = Authenticator.INSTANCE;
        synchronized (this.foundDevices) {
            if (!this.cancelled) {
                // Iterates a copy of the finder's list and skips null and already-reported
                // devices, so the callback fires at most once per device.
                for (CNMLDevice device : new ArrayList<>(CNMLDeviceWifiFinder.getInstance().getFoundDevices())) {
                    if (device != null && !this.foundDevices.contains(device)) {
                        // Every found device is expected to be a CanonDevice. Any other type throws
                        // ClassCastException, which the notify handlers catch.
                        RemotePrinter wifiDevice = (CanonDevice) device;
                        ScanSupportFactory.updateScanSupportType(device);
                        // In Wi-Fi Direct find mode the device is marked as a Wi-Fi Direct
                        // connection before it is reported.
                        if (CNMLWifiFindInterfaceModeType.WIFI_DIRECT.equals(CNMLPrintLibrary.getWifiFindInterfaceMode())) {
                            wifiDevice.setWifiDirectConnection();
                        }
                        // Recorded before the callback runs, so a later notification cannot report
                        // it again even if the callback throws.
                        this.foundDevices.add(device);
                        Printer printer = new PrinterDeviceInfo(device);
                        this.callback.onPrinterFound(printer);
                        printer.getIpAddress();
                        printer.getModelName();
                        printer.getMacAddress();
                        Authenticator added = Authenticator.INSTANCE;
                    }
                }
            }
        }
    }

    public final int searchDevices() {

        Authenticator auth = Authenticator.INSTANCE;
        CNMLDeviceWifiFinder instance = CNMLDeviceWifiFinder.getInstance();
        int i = 1;
        if (!this.cancelled) {
            instance.setReceiver(this);
            NetworkRouter.INSTANCE.setFindInterfaceMode();
            int startFindDevice = instance.startFindDevice();
            // Maps the finder's start code to the result: 0 stays 0, 2 becomes 1, and any other
            // code becomes 2. A cancelled run skips the start and keeps 1.
            i = startFindDevice == 0 ? 0 : startFindDevice == 2 ? 1 : 2;
        }
        if (i == 0) {
            final Timer timer = new Timer();
            // Timer delays are in milliseconds, so this stops the finder after 18 seconds unless
            // the run was cancelled or run has already set aborted.
            timer.schedule(new TimerTask() {
                private void stopIfStillSearching() {

                    if (!DeviceFinderThread.this.cancelled && !DeviceFinderThread.this.aborted) {
                        instance.stopFindDevice();
                        Authenticator stopped = Authenticator.INSTANCE;
                    }
                }

                @Override
                public void run() {
                    stopIfStillSearching();
                }
            }, 18000);
            synchronized (this) {
                try {
                    // Woken by notifyAll in findDeviceFinishNotify, or gives up after 36 seconds.
                    // An interrupt also ends the wait.
                    wait(36000);
                } catch (InterruptedException e) {
                    Authenticator interrupted = Authenticator.INSTANCE;
                }
            }
            timer.cancel();
        }
        // A search that started but was cancelled meanwhile reports 1 instead of 0.
        if (i == 0 && this.cancelled) {
            i = 1;
        }
        Authenticator done = Authenticator.INSTANCE;
        return i;
    }

    @Override
    public void findDeviceFinishNotify(@NonNull CNMLDeviceFinderInterface cnmlDeviceFinderInterface, int i) {
        Authenticator auth = Authenticator.INSTANCE;
        try {
            // Collects once more at completion and then wakes searchDevices. Each step has its own
            // guard, so a failed collection still releases the waiting thread.
            collectFoundDevices();
        } catch (Throwable th) {
            Authenticator failed = Authenticator.INSTANCE;
        }
        try {
            synchronized (this) {
                notifyAll();
            }
        } catch (Throwable th2) {
            Authenticator failed = Authenticator.INSTANCE;
        }
    }

    @Override
    public void foundDevicesNotify(@NonNull CNMLDeviceFinderInterface cnmlDeviceFinderInterface, int i) {
        Authenticator auth = Authenticator.INSTANCE;
        try {
            collectFoundDevices();
        } catch (Throwable th) {
            Authenticator failed = Authenticator.INSTANCE;
        }
    }

    @Override
    public void foundDevicesV6Notify(@NonNull CNMLDeviceWifiFinder cnmlDeviceWifiFinder, int i) {
    }

    @Override
    public final void run() {

        Authenticator auth = Authenticator.INSTANCE;
        int i = 2;
        try {
            if (!this.cancelled) {
                CNMLDeviceWifiFinder instance = CNMLDeviceWifiFinder.getInstance();
                // Detaches and stops any search left running before a fresh one starts.
                instance.setReceiver(null);
                instance.stopFindDevice();
            }
            i = searchDevices();
        } catch (Throwable th) {
            Authenticator failed = Authenticator.INSTANCE;
        }
        try {
            // Set before stopping, so a still-pending timer task skips its own stop call.
            this.aborted = true;
            CNMLDeviceWifiFinder instance4 = CNMLDeviceWifiFinder.getInstance();
            instance4.setReceiver(null);
            instance4.stopFindDevice();
        } catch (Throwable th9) {
            Authenticator failed = Authenticator.INSTANCE;
        }
        // Each stage has its own guard, so a failing listener cannot keep the callback from
        // receiving the result.
        try {
            synchronized (this) {
                if (this.finishListener != null) {
                    this.finishListener.onFinish();
                }
            }
        } catch (Throwable th10) {
            Authenticator failed = Authenticator.INSTANCE;
        }
        try {
            Objects.toString(this.callback);
            this.callback.onSearchFinished(i);
        } catch (Throwable th11) {
            Authenticator failed = Authenticator.INSTANCE;
        }
    }

}
