/*
 * Shows a one-button help dialog. It first records in the "trapezoid.revise.help" preferences that
 * the help was shown and logs a screen view. It then fills three text views by formatting one
 * string template with a different name string each, and shows the inflated content through
 * AlertDialogBuilder.
 */
package app.printer.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.fragment.app.FragmentActivity;

import app.dialog.AlertDialogBuilder;
import app.analytics.AnalyticsLogger;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public final class CopyHelpDialog
{
    @UiThread
    public static void show(@NonNull final FragmentActivity activity)
    {
        // Mode 0 is MODE_PRIVATE; apply() writes in the background, and the flag is put before the
        // dialog is built or shown.
        activity.getSharedPreferences("trapezoid.revise.help", 0)
            .edit().putBoolean("KEY_HAS_SHOWN", true)
            .apply();

        AnalyticsLogger.logScreenView("SmartphoneCopyHelp");

        final View content = View.inflate(activity, R.layout.dialog_unit_revise, null);

        final TextView welcome = content.findViewById(R.id.tv_welcome);
        welcome.setText(String.format(activity.getString(R.string.trapezoid_revise_welcome), activity.getString(R.string.app_name_char)));

        final TextView description = content.findViewById(R.id.tv_description);
        description.setText(String.format(activity.getString(R.string.trapezoid_revise_welcome), activity.getString(R.string.app_name_char_description)));

        final TextView enlarge = content.findViewById(R.id.tv_enlarge);
        enlarge.setText(String.format(activity.getString(R.string.trapezoid_revise_welcome), activity.getString(R.string.app_name_char_enlarge)));

        new AlertDialogBuilder(activity)
            .setView(content)
            .setPositiveButton(R.string.trapezoid_revise_close, null)
            .create()
            .show();
    }
}
