package sendflow;

import android.view.View;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.provideaddress.CNDEProvideAddressFragment;

/**
 * The device scan did not find the printer (main thread): the wait view goes and the printer is
 * looked for by QR code instead.
 */
public final class QrCodeRunnable implements Runnable {
    public final CNDEProvideAddressFragment owner;

    public QrCodeRunnable(CNDEProvideAddressFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.settingViewWait(View.INVISIBLE);
        owner.launchQrCodeScreen();
    }
}
