package handlers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ImageSelectActivity;

/**
 * Reloads the image grid when the media scanner finishes or the storage is unmounted.
 */
public final class MediaScanReceiver extends BroadcastReceiver {
    public final ImageSelectActivity activity;

    public MediaScanReceiver(ImageSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        activity.startLoading();
    }
}
