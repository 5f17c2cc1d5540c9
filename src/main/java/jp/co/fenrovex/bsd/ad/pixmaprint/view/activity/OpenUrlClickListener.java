/*
 * Opens a stored URI in an external app through the remote UI activity's openIntent when a dialog
 * button is clicked, and shows that activity's browser-error dialog if no app can handle the view
 * intent.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class OpenUrlClickListener implements DialogInterface.OnClickListener {
    public final RemoteUiActivity activity;
    public final Uri uri;

    public OpenUrlClickListener(RemoteUiActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With a null activity the click does nothing and the dialog simply closes.
        if (activity != null) {
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                activity.openIntent(intent, "LaunchBrowser");
            } catch (ActivityNotFoundException e) {
                activity.showBrowserError();
            }
        }
    }
}
