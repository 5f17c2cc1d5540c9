package listeners;

import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.IJCopyActivity;

/**
 * カラーコピーボタン押下でコピーを開始する.
 */
public final class ColorCopyClickListener implements View.OnClickListener {
    public final IJCopyActivity activity;

    public ColorCopyClickListener(IJCopyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startColorCopy();
    }
}
