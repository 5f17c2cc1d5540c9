package app.wifi;

import androidx.annotation.Nullable;

import app.net.NetUtils;
import app.net.NetworkUtils;
import app.presenter.SmartGettingStartMapper;
import app.printer.notify.ServerUrls;
import app.printer.select2.PrinterResultHandler;
import app.webarchive.BackgroundTaskRunner;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import jp.co.fenrovex.bsd.ad.SnmpCommLib.SnmpCommunication.SnmpCommunicator;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

public final class WifiInfoLookup extends BackgroundTaskRunner {
    public static Object runWithTimeout(Callable callable, int i) throws InterruptedException, ExecutionException, TimeoutException {
        ExecutorService newSingleThreadExecutor = Executors.newSingleThreadExecutor();
        try {
            return newSingleThreadExecutor.submit(callable).get((long) i, TimeUnit.MILLISECONDS);
        } finally {
            newSingleThreadExecutor.shutdown();
        }
    }

    public static final class WifiInfoTask implements Callable {
        public final SnmpCommunicator communicator;
        public final PrinterDevice printer;
        public final PrinterResultHandler callback;

        public WifiInfoTask(SnmpCommunicator snmpCommunicator, PrinterDevice printerDevice, PrinterResultHandler resultHandler) {
            this.communicator = snmpCommunicator;
            this.printer = printerDevice;
            this.callback = resultHandler;
        }

        @Override
        public final Object call() throws InterruptedException, ExecutionException, TimeoutException {
            PrinterResultHandler resultHandler = this.callback;
            SnmpCommunicator snmpCommunicator = this.communicator;
            PrinterDevice printerDevice = this.printer;
            WifiInfoHolder holder = new WifiInfoHolder();
            holder.ssid = null;
            holder.authentication = -1;
            try {
                String broadcastAddress;
                int connectionType = printerDevice.getConnectionType();
                if (connectionType == 0 || connectionType == 1) {
                    broadcastAddress = NetUtils.getBroadcastAddress(MyApplication.getAppContext());
                } else if (connectionType == 2) {
                    broadcastAddress = NetworkUtils.getBroadcastAddress(printerDevice.getIpAddress());
                } else {
                    throw new RuntimeException("unknown the connection type.");
                }
                if (isNotInKnownRange(broadcastAddress, printerDevice)) {
                    String str = (String) runWithTimeout(() -> snmpCommunicator.getSsid(), 4000);
                    holder.ssid = str;
                    if (str != null) {
                        holder.authentication = (Integer) runWithTimeout(() -> snmpCommunicator.getAuthentication(), 4000);
                    }
                }
            } finally {
                resultHandler.handleConnectionResult(holder);
            }
            return null;
        }

        public static boolean isNotInKnownRange(String str, PrinterDevice printerDevice) throws InterruptedException, ExecutionException, TimeoutException {
            if (((PrinterDevice) runWithTimeout(new PrinterAddressFetcher(str, printerDevice), 5000)) != null) {
                String ipAddress = printerDevice.getIpAddress();
                boolean inKnownRange = false;
                if (ipAddress != null) {
                    String[] split = ipAddress.split("\\.");
                    if (split.length == 4) {
                        String prefix = SmartGettingStartMapper.appendTwo(
                                new StringBuilder().append(split[0]).append(".").append(split[1]).append("."),
                                split[2], ".");
                        String[] strArr = ServerUrls.localNetworkPrefixes;
                        for (int i = 0; i < 2; i++) {
                            if (strArr[i].equals(prefix)) {
                                inKnownRange = true;
                                break;
                            }
                        }
                    }
                }
                return !inKnownRange;
            }
            return false;
        }
    }

    public static final class WifiInfoHolder {
        @Nullable
        public String ssid;
        public int authentication;
    }
}
