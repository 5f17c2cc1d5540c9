/*
 * Dialog button handler that ends the held local file converter activity by calling finish,
 * whatever button index it receives.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.LocalFileConverterActivity;

public final class LocalFileConverterFinishListener implements DialogInterface.OnClickListener {
    public final LocalFileConverterActivity activity;
    public LocalFileConverterFinishListener(LocalFileConverterActivity activity) { this.activity = activity; }
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        activity.finish();
    }
}
