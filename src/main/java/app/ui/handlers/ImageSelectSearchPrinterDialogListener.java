/*
 * Dialog button handler that opens the printer search screen from the image selection activity and
 * carries over the activity's launch intent.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.content.Intent;

import app.print.intent.PrintIntentHelper;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ImageSelectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity;

public final class ImageSelectSearchPrinterDialogListener implements DialogInterface.OnClickListener {
    public final ImageSelectActivity activity;
    public ImageSelectSearchPrinterDialogListener(ImageSelectActivity activity) { this.activity = activity; }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ImageSelectActivity activity = this.activity;
        // The intent returned by copyIntent is pointed at SearchPrinterActivity and started; the
        // image selection activity keeps running, because finish is not called.
        Intent intent = PrintIntentHelper.copyIntent(activity.getIntent());
        intent.setClass(activity, SearchPrinterActivity.class);
        activity.startActivity(intent);
    }
}
