/*
 * Coordinates a printer wifi setup session. Callers queue SetupAction objects with submitTask,
 * which runs them one at a time in posting order on a background HandlerThread, and each result
 * Bundle comes back through callbackHandler under the caller's message code. The actions share
 * this object's mutable state: the executor chosen by version detection, the deviceId, the latch
 * that holds the setup thread until releaseLatch is called, and the apSetupActive, wifiChanged and
 * cancelled flags that tell teardown what to undo.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.command.setup;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.CountDownLatch;

import jp.co.fenrovex.bsd.ad.SnmpCommLib.SnmpCommunication.SnmpCommunicator;
import app.net.NetUtils;
import app.net.Throttle;
import app.strings.StringPair;
import app.webarchive.SharedInstanceHolder;
import app.webarchive.WifiSetupNotifier;
import app.wifisetup.WifiHelper;
import app.wifisetup.WifiNetworkRequester;

public final class SetupController {

    public final ApConnector wifiConnector;
    public final WifiHelper legacyWifi;
    public final WifiSetupNotifier tracker;
    public final SharedInstanceHolder logger;
    public final Context context;
    public final Handler callbackHandler;
    /**
     * Created by submitTask once the thread is running.
     */
    public Handler workerHandler;
    public final HandlerThread thread;
    /**
     * Replaced by each wait in ConnectSetupAction; null until the first wait.
     */
    public CountDownLatch latch;

    public final ApKey params;

    public int version = -1 /* UNKNOWN_VERSION */;
    /**
     * Null until DetectVersionAction assigns it; the actions that use it assume detection has
     * already run.
     */
    public SetupExecutor executor = null;
    public ApConnector activeConnector = null;
    /**
     * Once set it is never cleared, so cancel acts only once and version polling stops.
     */
    public boolean cancelled = false;
    public boolean wifiChanged = false;
    public boolean apSetupActive = false;
    @Nullable
    public String deviceId = null;

    public SetupController(@NonNull final Context ctx, @NonNull final Handler h, @NonNull final ApKey params) {
        context = ctx.getApplicationContext();
        // used below Android Q
        wifiConnector = new ApConnector(context, 0);
        legacyWifi = new WifiHelper(context, 0, false);

        callbackHandler = h;
        this.params = params;

        thread = new HandlerThread("SetupThread", Process.THREAD_PRIORITY_BACKGROUND);

        tracker = WifiSetupNotifier.INSTANCE;
        logger = SharedInstanceHolder.INSTANCE;

        wifiChanged = false;
        apSetupActive = false;
    }

    public final void submitTask(final int message, final SetupAction f) {
        // The thread starts on first use, and getLooper is polled until it returns a looper before
        // the worker handler is built.
        if (!thread.isAlive()) {
            thread.start();
            Looper looper = null;
            while (null == looper) {
                looper = thread.getLooper();
            }
            workerHandler = new Handler(looper);
        }
        // Posting everything to one looper keeps actions serial, so no action ever sees another
        // one halfway through.
        workerHandler.post(new SetupTaskRunnable(this, message, f));
    }

    /*
     * Reads the printer's device ID over SNMP, retrying until the throttle expires.
     * The callback handler is notified before and after.
     */
    public static void fetchDeviceId(@NonNull SetupController self) {
        final Message msg = new Message();
        msg.what = 14;
        self.callbackHandler.sendMessage(msg);

        // The SNMP target is a fixed address paired with the phone's current wifi IP.
        StringPair spair = new StringPair("192.168.114.1", NetUtils.getWifiIpAddress(self.context));
        final SnmpCommunicator comm = new SnmpCommunicator(spair);

        final Throttle throttle = new Throttle(40000);
        // deviceId is overwritten on every attempt and stays null if the throttle runs out first.
        while ((self.deviceId = comm.getDeviceId()) == null && !throttle.tryTick()) {
            NetUtils.sleep(500);
        }

        final Message msgExit = new Message();
        msgExit.what = 15;
        self.callbackHandler.sendMessage(msgExit);
    }

    /** Cancels the running setup and restores the wifi state on the setup thread. */
    public final void cancel(final boolean force) {
        if (cancelled)
            return;
        // Connectors are cancelled at once on the calling thread, while the executor cancel and
        // wifi restore are queued under message 9 and run only after any action in progress
        // returns.
        cancelled = true;
        wifiConnector.cancel();
        if (null != activeConnector) {
            activeConnector.cancel();
        }

        submitTask(9, new SetupAction() {
            @Override
            public Bundle execute() {
                final Bundle data = new Bundle();
                if (apSetupActive) {
                    try {
                        // The caller's force flag is passed through, while CancelSetupAction
                        // always passes false.
                        executor.cancel(force);
                    } catch (SetupException e) {
                        // ignored
                    }
                    apSetupActive = false;
                }
                if (wifiChanged) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        WifiNetworkRequester.releaseWifiNetwork(context);
                    } else {
                        legacyWifi.restoreWifiState();
                    }
                    wifiChanged = false;
                }
                thread.quit();
                data.putInt("msg_status", 0);
                return data;
            }
        });
    }

    public final boolean isSetupPending() {
        // True while printer configuration or a wifi change is still outstanding, unless a cancel
        // has already begun.
        return (apSetupActive | wifiChanged) && !cancelled;
    }

    /** Releases the latch the setup thread is waiting on. */
    public final void releaseLatch() {
        // A call before any latch exists, or after the current one has been released, has no
        // effect.
        if (null != latch) {
            latch.countDown();
        }
    }

    /** A unit of work run on the setup thread. */
    public interface SetupAction {
        /**
         * Throwing SetupException lets the runner report the exception's code as msg_status in
         * place of a result bundle.
         */
        Bundle execute() throws SetupException;
    }
}
