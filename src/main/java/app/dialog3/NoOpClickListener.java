/*
 * Dialog click listener that ignores every click; the Kotlin Unit reference has no effect.
 */
package app.dialog3;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface unused, int which) {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
    }
}
