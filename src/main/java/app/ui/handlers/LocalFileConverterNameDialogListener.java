/*
 * Dialog button handler that takes the text typed into an EditText and starts a conversion on the
 * local file converter activity. It chooses one of two paths depending on whether the device
 * reports the ARC feature.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.text.Editable;
import android.widget.EditText;

import arc.network.ArcSystemUtils;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ConvertTextRunnable;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.LocalFileConverterActivity;

public final class LocalFileConverterNameDialogListener implements DialogInterface.OnClickListener {
    public final LocalFileConverterActivity activity;
    public final EditText editText;
    public LocalFileConverterNameDialogListener(LocalFileConverterActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Editable editable = editText.getText();
        boolean hasArcFeature = ArcSystemUtils.hasArcFeature(MyApplication.getAppContext());
        LocalFileConverterActivity activity = this.activity;
        // With the ARC feature, the raw Editable, which may be null, goes to ConvertTextRunnable
        // on a new thread after the progress dialog is shown.
        if (hasArcFeature) {
            int unused = LocalFileConverterActivity.NO_FLAGS;
            activity.showProgressDialog();
            new Thread(new ConvertTextRunnable(activity, editable)).start();
            return;
        }
        // A null Editable becomes an empty string, and the progress dialog and conversion start
        // only if openDocument accepts the text.
        String text = editable != null ? editable.toString() : "";
        int unused = LocalFileConverterActivity.NO_FLAGS;
        if (activity.openDocument(text)) {
            activity.showProgressDialog();
            activity.startConversion();
        }
    }
}
