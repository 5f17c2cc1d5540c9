/*
 * Opens each observed URL string in a browser through the activity's activityHelper, after parsing
 * it with Uri.parse.
 */
package velvanex;

import android.net.Uri;

import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.LcdSmartGettingStartActivity;

public final class UriObserver implements Observer {
    public final LcdSmartGettingStartActivity activity;

    public UriObserver(LcdSmartGettingStartActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object object) {
        String text = (String)object;
        // Uri.parse does not validate its input, so a malformed string still produces a Uri that
        // is passed on.
        this.activity.activityHelper.launchBrowser(Uri.parse(text));
    }
}
