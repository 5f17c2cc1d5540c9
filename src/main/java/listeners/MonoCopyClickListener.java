package listeners;

import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.IJCopyActivity;

/**
 * モノクロコピーボタン押下でコピーを開始する.
 */
public final class MonoCopyClickListener implements View.OnClickListener {
    public final IJCopyActivity activity;

    public MonoCopyClickListener(IJCopyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startMonoCopy();
    }
}
