/*
 * Polls Wi-Fi state in the background and tells a listener only about changes. StatusPollTask
 * loops until interrupted and classifies each check as 0 (Wi-Fi off), 1 (no SSID or no Wi-Fi IP
 * address) or 2 (connected, with the SSID as the value). It sleeps intervalMs between checks and
 * returns null once interrupted.
 */
package app.tasks3;

import android.content.Context;

import app.net.NetUtils;
import app.net.NetworkUtils;
import app.webarchive.BackgroundTaskRunner;

import java.util.concurrent.Callable;

import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

public final class PrinterStatusMonitor extends BackgroundTaskRunner {
    public static final class StatusPollTask implements Callable {
        public String lastValue;
        public final PrinterStatusListener statusListener;
        public final int intervalMs;
        public int lastState = -1;

        public StatusPollTask(PrinterStatusListener listener, int interval) {
            this.statusListener = listener;
            this.intervalMs = interval;
        }

        /**
         * The listener runs only when the state or the value differs from the last report, with
         * two nulls counting as equal. lastState starts at -1, so the first check always reports.
         */
        public final void reportStatus(int state, String value) {
            if (this.lastState == state
                    && (value == null && this.lastValue == null || value != null && value.equals(this.lastValue))) {
                return;
            }
            this.lastState = state;
            this.lastValue = value;
            this.statusListener.onStatusChanged(state, value);
        }

        @Override
        public final Object call() {
            Context context = MyApplication.getAppContext();
            while (true) {
                if (!NetworkUtils.isWifiEnabled2(context)) {
                    this.reportStatus(0, null);
                } else {
                    String ssid = NetworkUtils.getWifiSsid(context);
                    if (ssid == null || NetUtils.getWifiIpAddress(context) == null) {
                        this.reportStatus(1, null);
                    } else {
                        this.reportStatus(2, ssid);
                    }
                }
                try {
                    Thread.sleep((long) this.intervalMs);
                    continue;
                } catch (InterruptedException exception) {
                    // Interruption is the only way out of the loop.
                    return null;
                }
            }
        }
    }

    public interface PrinterStatusListener {
        void onStatusChanged(int status, String ssid);
    }
}
