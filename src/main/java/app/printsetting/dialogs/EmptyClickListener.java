/*
 * Button listener with no action; the alert dialog still closes itself after the click.
 */
package app.printsetting.dialogs;

import android.content.DialogInterface;

public final class EmptyClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
