package bc;

import android.content.DialogInterface;

/** Tells listener that the progress was closed (by the user while state is 8), then leaves the helper idle. */
public class DismissListenerWrapper implements DialogInterface.OnDismissListener {
    public final ProgressHelper helper;
    public final DialogInterface.OnDismissListener listener;

    public DismissListenerWrapper(final ProgressHelper helper, final DialogInterface.OnDismissListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        listener.onDismiss(dialog);
        helper.state = 0;
    }
}
