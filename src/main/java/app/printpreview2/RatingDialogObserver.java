package app.printpreview2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.KeyWifiListener;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.rating.RatingDialogFragment;

/**
 * Shows the rating prompt over the current screen. The dialog shares that screen's
 * TripleEventViewModel, where the controller observes its buttons.
 */
public final class RatingDialogObserver implements Observer<Void> {
    public final FragmentActivity activity;
    public final KeyWifiListener fragment;

    public RatingDialogObserver(FragmentActivity activity, KeyWifiListener fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Void ignored) {
        new RatingDialogFragment((Fragment) fragment).show(activity.getSupportFragmentManager(), "fragment_rating_dialog");
    }
}
