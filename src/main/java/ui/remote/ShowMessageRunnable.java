/*
 * Shows a string resource as a message on the fragment's view when that view still exists. It then
 * posts a VisibilityRunnable on mainHandler to make the key panel container visible, whether or
 * not the message was shown.
 */
package ui.remote;

import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

import app.printer.ui.UiUtils;

public final class ShowMessageRunnable implements Runnable {
    public final VncViewerFragment fragment;
    public ShowMessageRunnable(VncViewerFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public final void run() {
        VncViewerFragment fragment = this.fragment;
        if (fragment.getView() != null) {
            UiUtils.showMessage(fragment.getView(), MyApplication.getAppContext().getString(2131887043));
        }
        fragment.mainHandler.post(new VisibilityRunnable(fragment, View.VISIBLE));
    }
}
