/*
 * Reads the raw EULA text resource line by line on whatever thread runs this Runnable, then posts
 * a task to the supplied Handler that shows the text in an alert dialog. The Handler has to run on
 * the UI thread, because the posted task inflates a layout and shows a dialog. When the posted
 * task runs, it checks the activity first. If the activity is finishing or destroyed, no dialog is
 * built and the activity's cloudEulaPending flag is cleared instead.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.dialog.AlertDialogBuilder;
import app.ui.handlers.AboutDialogShowListener;
import app.ui.handlers.AboutDismissListener;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class AboutTextLoader implements Runnable {
    public final AboutActivity activity;
    public final Handler handler;

    public AboutTextLoader(AboutActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public final void run() {
        // eulaText starts empty, so a failed read still hands the dialog a non-null string.
        String eulaText = "";
        InputStreamReader eulaReader = null;
        BufferedReader reader = null;
        try {
            int i = AboutActivity.DEFAULT_STATE;
            StringBuilder sb = new StringBuilder();
            Resources res = activity.getResources();
            // readLine strips each terminator, so every line gets the platform separator back. For
            // example, "A\r\nB" becomes "A"+sep+"B"+sep, which means the text always ends with a
            // separator.
            String lineSeparator = System.getProperty("line.separator");
            try {
                InputStream inputStream = res.openRawResource(R.raw.pixmaprintcloud_eula);
                eulaReader = new InputStreamReader(inputStream);
                reader = new BufferedReader(eulaReader);
                while (true) {
                    String line = reader.readLine();
                    if (line == null) break;
                    sb.append(line).append(lineSeparator);
                }
                eulaText = sb.toString();
            } catch (Exception eulaLoadEx) {
                // the dialog then shows an empty text
            } finally {
                // Closing the BufferedReader also closes the wrapped reader and the resource
                // stream. Close errors are ignored so the dialog is still posted.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            // A final copy is needed so the anonymous Runnable below can capture the loaded text.
            final String eulaLoaderEx2 = eulaText;
            Runnable r = new Runnable() {
                @Override
                public final void run() {
                    AboutTextLoader loader = AboutTextLoader.this;
                    // The dialog is only built while the activity is still alive when the posted
                    // task finally runs, which can be well after the read finished.
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        AboutActivity activity = loader.activity;
                        int i = AboutActivity.DEFAULT_STATE;
                        View eulaView = ((LayoutInflater) activity.getSystemService("layout_inflater")).inflate(R.layout.dialog_cloud_eula_text, null);
                        AlertDialog eulaDialog = new AlertDialogBuilder(activity).setTitle(activity.getString(R.string.str_about_tocs)).setPositiveButton(R.string.str_ok, null).create();
                        // Zero spacing on all four sides lets the inflated layout fill the
                        // dialog's content area.
                        eulaDialog.setView(eulaView, 0, 0, 0, 0);
                        eulaDialog.setOnShowListener(new AboutDialogShowListener(activity));
                        eulaDialog.setOnDismissListener(new AboutDismissListener(activity));
                        TextView eulaTextView = (TextView) eulaView.findViewById(R.id.eula_text_view);
                        // The text is set on the inflated view before show, so the dialog opens
                        // with the EULA already filled in.
                        eulaTextView.setText(eulaLoaderEx2);
                        eulaDialog.show();
                    } else {
                        // This is the only state touched when the activity is gone: nothing is
                        // shown and the pending flag is reset.
                        loader.activity.cloudEulaPending = false;
                    }
                }
            };
            handler.post(r);
        } catch (Throwable t) {
            throw t;
        }
    }
}
