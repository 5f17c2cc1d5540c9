/*
 * Timer task that, on each tick, asks the system to join the setup target SSID until the device is
 * connected to it, then stops the retry timer, finishes setup and notifies the result; a canceled
 * pending enable operation or a cleared target only stops the timer.
 */
package wifisetup;

import java.util.TimerTask;

import jp.co.fenrovex.android.cnml.CNMLManager;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

public final class ConnectRetryTask extends TimerTask {
    public final WifiUtil setupManager;

    public ConnectRetryTask(WifiUtil setupManager) {
        this.setupManager = setupManager;
    }

    @Override
    public void run() {
        // A null pending operation counts as not canceled, so retries continue when none was
        // queued.
        if (WifiUtil.pendingOperation == null || !WifiUtil.pendingOperation.isCanceled()) {
            if (setupManager.targetConfig != null) {
                if (!WifiUtil.isConnectedTo(setupManager.targetConfig.SSID)) {
                    CNMLACmnLog.outObjectInfo(2, this, "startConnectRetryTimer", "切り替えのリトライ");  // NON-NLS
                    WifiUtil.selectNetwork(setupManager.targetConfig.SSID);
                } else {
                    setupManager.stopRetryTimer();
                    setupManager.finishSetup();

                    CNMLACmnLog.outObjectInfo(2, this, "startConnectRetryTimer", "Wi-Fi切り替えの完了通知（切り替え完了）");  // NON-NLS
                    setupManager.notifyResult(CNMLManager.getContext());
                }
            } else {
                setupManager.stopRetryTimer();
            }
        } else {
            setupManager.stopRetryTimer();
        }
    }
}
