/*
 * Button listener that sets the range to -1 like RangeCancelListener and then dismisses, which
 * does not run the dialog's cancel listeners.
 */
package app.dialog3;

import android.content.DialogInterface;

public final class ResetRangeClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        DialogUtils.rangeMax = -1;
        DialogUtils.rangeMin = -1;
        dialogInterface.dismiss();
    }
}
