/*
 * Handles expiry of a fragment's background timer, on the timer's own thread. Unless the fragment
 * is destroyed, it clears the timer reference and sets backgroundTimedOut. It then calls
 * initialize on the scanner's setting session if there is one and refreshes the received-files
 * view. When a receive was still in progress and no files had arrived, it reports a scan result
 * with code 2.
 */
package app.beldeto;

import java.util.TimerTask;

import app.webdav.FileReceiver;
import device.settings.SettingSession;
import scanner.RemoteScanner;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

public final class BackgroundScanTimerTask extends TimerTask {

    public final WebDavServerFragment fragment;

    public BackgroundScanTimerTask(WebDavServerFragment webDavServerFragment) {
        this.fragment = webDavServerFragment;
    }

    @Override
    public final void run() {
        WebDavServerFragment webDavServerFragment = this.fragment;
        // A destroyed fragment is left untouched, so a timer that fires after teardown does
        // nothing.
        if (webDavServerFragment.destroyed) {
            return;
        }
        CNMLACmnLog.outObjectMethod(3, this, "mBackgroundTimer#run", "■バックグラウンドタイマーのタイムアウト");
        webDavServerFragment.backgroundTimer = null;
        webDavServerFragment.backgroundTimedOut = true;
        RemoteScanner remoteScanner = webDavServerFragment.scanner;
        CNMLACmnLog.outObjectMethod(3, remoteScanner, "cancelScan");
        SettingSession settingSession = remoteScanner.settingSession;
        if (settingSession != null) {
            settingSession.initialize();
        }
        // The state is read before updateReceivedView runs, so the check below tests the state as
        // it was when the timer fired.
        WebDavServerFragment.ReceiveState receiveState = webDavServerFragment.receiveState;
        webDavServerFragment.updateReceivedView(FileReceiver.getCount() > 0, true);
        // Example: RECEIVING with zero files counted ends in onScanResult(null, 2); with three
        // files counted, only the view refresh happens.
        if (receiveState == WebDavServerFragment.ReceiveState.RECEIVING && FileReceiver.getCount() == 0) {
            webDavServerFragment.onScanResult(null, 2);
        }
    }
}
