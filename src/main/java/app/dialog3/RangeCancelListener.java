/*
 * Cancel listener that marks that no page range was chosen by setting DialogUtils.rangeMin and
 * rangeMax to -1.
 */
package app.dialog3;

import android.content.DialogInterface;

public final class RangeCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        DialogUtils.rangeMax = -1;
        DialogUtils.rangeMin = -1;
    }
}
