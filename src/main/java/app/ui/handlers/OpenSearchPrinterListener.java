/*
 * Moves from the converter screen to printer search on a dialog click, starting the search with a
 * copy of the converter's own launch intent.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.content.Intent;

import app.print.intent.PrintIntentHelper;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.RemoteFileConverterActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity;

public final class OpenSearchPrinterListener implements DialogInterface.OnClickListener {
    public final RemoteFileConverterActivity activity;

    public OpenSearchPrinterListener(RemoteFileConverterActivity remoteFileConverterActivity) {
        this.activity = remoteFileConverterActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        RemoteFileConverterActivity remoteFileConverterActivity = this.activity;
        Intent intent = PrintIntentHelper.copyIntent(remoteFileConverterActivity.getIntent());
        // setClass changes only the target component, so the action, data and extras from the
        // launch intent reach SearchPrinterActivity.
        intent.setClass(remoteFileConverterActivity, SearchPrinterActivity.class);
        // Request code 1 marks the result that comes back to the converter as coming from this
        // search.
        remoteFileConverterActivity.startActivityForResult(intent, 1);
    }
}
