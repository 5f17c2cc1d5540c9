/*
 * Shows the activity's ErrorDialogFragment under the tag "COMMUNICATION_ERROR" each time the
 * observed communication-error event fires; the event carries no value.
 */
package velvanex;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.LcdSmartGettingStartActivity;

public final class CommunicationErrorObserver implements Observer {
    public final LcdSmartGettingStartActivity activity;

    public CommunicationErrorObserver(LcdSmartGettingStartActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object object) {
        Void value = (Void)object;
        int defaultIndex = LcdSmartGettingStartActivity.DEFAULT_INDEX;
        FragmentActivity activity = this.activity;
        activity.getClass();
        // A new dialog instance is created for every event, and it is shown through the activity's
        // support fragment manager.
        new LcdSmartGettingStartActivity.ErrorDialogFragment().show(activity.getSupportFragmentManager(), "COMMUNICATION_ERROR");
    }
}
