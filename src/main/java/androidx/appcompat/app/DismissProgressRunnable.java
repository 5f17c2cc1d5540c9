package androidx.appcompat.app;

import app.qrcode.DialogFragment2;

/**
 * Main-thread step of a printer search; kind 4: the MAC address search was interrupted, so its
 * progress dialog is closed.
 */
public final class DismissProgressRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public DismissProgressRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        ((DialogFragment2) this.target).dismissProgressDialog();
    }
}
