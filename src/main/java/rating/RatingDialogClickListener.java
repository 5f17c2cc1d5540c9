package rating;

import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.rating.RatingDialogFragment;

/**
 * Buttons of the rating dialog: code 0 asks the host to open the store page, any other code
 * (Later) only closes the dialog.
 */
public final class RatingDialogClickListener implements View.OnClickListener {
    public final RatingDialogFragment fragment;
    public final int code;

    public RatingDialogClickListener(RatingDialogFragment fragment, int code) {
        this.fragment = fragment;
        this.code = code;
    }

    @Override
    public void onClick(View view) {
        if (code == RatingDialogFragment.DEFAULT_CODE) {
            fragment.viewModel.reviewLaunchEvent.postValue(null);
        }
        fragment.dismiss();
    }
}
