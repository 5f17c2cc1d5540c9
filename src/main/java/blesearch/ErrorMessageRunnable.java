package blesearch;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.ble.CNDEBLESearchFragment;

/**
 * The BLE scan reported an error (main thread): the search stops and the not-found message, with
 * its research and help rows, is shown.
 */
public class ErrorMessageRunnable implements Runnable {
    public final CNDEBLESearchFragment owner;
    public final int status;

    public ErrorMessageRunnable(CNDEBLESearchFragment owner, int status) {
        this.owner = owner;
        this.status = status;
    }

    @Override
    public void run() {
        CNMLACmnLog.outObjectInfo(2, this, "run", "status:" + status);
        owner.stopSearch();
        owner.showNotFoundMessage();
    }
}
