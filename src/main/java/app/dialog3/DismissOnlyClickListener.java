/*
 * Button handler that dismisses the dialog without cancelling it, so cancel listeners do not run.
 */
package app.dialog3;

import android.content.DialogInterface;

public final class DismissOnlyClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface d, int w) {
        d.dismiss();
    }
}
