package yb;

import android.content.DialogInterface;

/**
 * Shared dialog listeners. cancelListener does nothing: the dialog closes itself and the screen
 * stays.
 */
public final class FinishScreenListeners {
    public static final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };

    private FinishScreenListeners() {
    }
}
