package sendflow;

import android.view.View;

import androidx.annotation.Nullable;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.provideaddress.CNDEProvideAddressFragment;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;

/**
 * The device scan has found the printer (main thread): the wait view goes and the send to that
 * printer starts.
 */
public final class StartSendRunnable implements Runnable {
    public final CNDEProvideAddressFragment owner;

    @Nullable
    public final CNMLDevice device;

    public StartSendRunnable(CNDEProvideAddressFragment owner, @Nullable CNMLDevice device) {
        this.owner = owner;
        this.device = device;
    }

    @Override
    public void run() {
        owner.settingViewWait(View.INVISIBLE);
        owner.startSend(device);
    }
}
