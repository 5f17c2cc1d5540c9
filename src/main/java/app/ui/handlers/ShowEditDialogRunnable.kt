/*
 * Builds and shows a two-button dialog with the given title and inflated layout. Setup after
 * display is left to the show listener, as EditDialogShowListener does for the mail address
 * dialog.
 */
package app.ui.handlers

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import app.dialog.AlertDialogBuilder
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AppSettingsActivity

class ShowEditDialogRunnable(
    private val activity: AppSettingsActivity,
    private val titleRes: Int,
    private val layoutRes: Int,
    private val showListener: DialogInterface.OnShowListener,
) : Runnable {
    override fun run() {
        val appSettingsActivity = activity
        val inflater = appSettingsActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val builder = AlertDialogBuilder(activity)
        // Null button listeners still add the buttons; their real handlers are attached in
        // showListener.
        builder.setTitle(titleRes)
                .setMessage(null)
                .setPositiveButton(R.string.applite0500e020, null)
                .setNegativeButton(R.string.applite0500e006, null)
                .setOnKeyListener(BackKeyCancelListener())
        builder.setView(inflater.inflate(layoutRes, null))
        val dialog = builder.create()
        // Set before show so the listener fires for this showing.
        dialog.setOnShowListener(showListener)
        dialog.show()
    }
}
