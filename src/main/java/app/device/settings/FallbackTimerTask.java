/*
 * Timer task that, when it fires, posts work to the fragment's UI handler: that work sets the
 * shared pending flag and updates the search result with 2. The task then clears the fragment's
 * timer reference from the timer thread.
 */
package app.device.settings;

import java.util.TimerTask;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/** 14秒タイマーのタスク。 */
public final class FallbackTimerTask extends TimerTask {

    public final  DeviceSearchFragment fragment;

    public FallbackTimerTask(DeviceSearchFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void run() {

        this.fragment.uiHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        CNMLACmnLog.outObjectMethod(2, this, "run", "14sec timer");

                        ConfigIntSupplier.sPendingFlag = true;
                        fragment.updateSearchResult(2);
                    }
                });

        fragment.searchTimer = null;
    }
}
