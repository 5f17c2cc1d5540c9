/*
 * Observer that, on each emission, builds a VIEW intent for a market details URI. It passes the
 * intent to the activity's openIntentWithOptions with both option flags set and the tag
 * "LaunchReview".
 */
package app.printing2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.lifecycle.Observer;

import app.printer.ui.OptionFlags;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.printing.IJPrintingActivity;

public final class ReviewLaunchObserver implements Observer<Void> {
    public final IJPrintingActivity activity;

    public ReviewLaunchObserver(IJPrintingActivity activity) {
        this.activity = activity;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Void ignored) {
        IJPrintingActivity printingActivity = this.activity;
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.example.app"));
            OptionFlags optionFlags = new OptionFlags();
            optionFlags.showThumbnails = true;
            optionFlags.showHidden = true;
            printingActivity.openIntentWithOptions(intent, optionFlags, "LaunchReview");
        } catch (ActivityNotFoundException notFound) {
            // Reached when the ActivityNotFoundException reaches this catch, for example when
            // nothing on the device handles the market scheme; the activity then closes instead.
            IJPrintingActivity.closeImmediately(printingActivity);
        }
    }
}
