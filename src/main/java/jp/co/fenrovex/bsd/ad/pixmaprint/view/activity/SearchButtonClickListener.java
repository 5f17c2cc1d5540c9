/*
 * Handles the search button on the printer search screen: after a failed connection it passes that
 * flag, true there, to the presenter's onSetEnabled; otherwise it shows the search animation
 * dialog.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.view.View;

import androidx.annotation.NonNull;

public final class SearchButtonClickListener implements View.OnClickListener {
    @NonNull
    public final SearchPrinterActivity activity;

    public SearchButtonClickListener(@NonNull SearchPrinterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.getConnectionFailed()) {
            activity.presenter.onSetEnabled(activity.getConnectionFailed());
        } else {
            new SearchPrinterActivity.SearchAnimationDialog().show(activity.getSupportFragmentManager(), "dialog");
        }
    }
}
