/*
 * Records a finish notification and its result code on a WebDavServerFragment. It then joins the
 * waitFlag rendezvous shared with DeferredTask kind 0, so finishReceiving runs once both sides
 * have reported. When a code is already set and the fragment is no longer receiving, it skips the
 * rendezvous and finishes at once after refreshing the view.
 */
package app.beldeto;

import app.webdav.FileReceiver;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

public final class FinishNotifier implements Runnable {

    public final WebDavServerFragment fragment;

    public final int resultCode;

    public FinishNotifier(WebDavServerFragment webDavServerFragment, int resultCode) {
        this.fragment = webDavServerFragment;
        this.resultCode = resultCode;
    }

    @Override
    public final void run() {
        WebDavServerFragment webDavServerFragment = this.fragment;
        if (webDavServerFragment.destroyed) {
            return;
        }
        // Example: a fragment code of 0 takes this code and joins the rendezvous; a code already
        // at 5 with the state not RECEIVING finishes at once; a code of 5 while RECEIVING keeps 5
        // and joins.
        if (webDavServerFragment.resultCode == 0) {
            webDavServerFragment.resultCode = this.resultCode;
        } else if (webDavServerFragment.receiveState != WebDavServerFragment.ReceiveState.RECEIVING) {
            webDavServerFragment.updateReceivedView(FileReceiver.getCount() > 0, true);
            webDavServerFragment.finishReceiving();
            return;
        }
        // The first finish notification only sets the flag; the second one proceeds.
        if (webDavServerFragment.waitFlag) {
            CNMLACmnLog.outObjectInfo(2, this, "webDAVServerServiceFinishNotify", "待ち合わせ通過(DEA)");
            webDavServerFragment.finishReceiving();
            return;
        }
        CNMLACmnLog.outObjectInfo(2, this, "webDAVServerServiceFinishNotify", "待ち合わせフラグON(DEA)");
        webDavServerFragment.waitFlag = true;
    }
}
