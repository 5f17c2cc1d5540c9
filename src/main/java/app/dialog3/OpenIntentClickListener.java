/*
 * Button handler that launches the stored intent from the FragmentActivity; if no activity handles
 * it or the launch is refused with a SecurityException, it shows an info dialog instead. Other
 * exceptions still propagate.
 */
package app.dialog3;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

public final class OpenIntentClickListener implements DialogInterface.OnClickListener {
    public final FragmentActivity activity;
    public final Intent intent;

    public OpenIntentClickListener(FragmentActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onClick(DialogInterface d, int w) {
        FragmentActivity a = this.activity;
        try {
            a.startActivity(this.intent);
        } catch (ActivityNotFoundException | SecurityException err) {
            DialogUtils.showInfoDialog(a);
        }
    }
}
