package app.printer.select2

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import app.printer.ui.FunctionItemClickHandler

/**
 * The install button of the "app not installed" dialogs: kind 1 opens Photo Layout's store page.
 */
class DialogChoiceListener(val presenter: FunctionItemClickHandler, val kind: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface?, i: Int) {
        val activity = presenter.activity
        try {
            val uri = Uri.parse("market://details?id=com.example.photolayout")
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            FunctionItemClickHandler.showErrorDialog(activity)
        }
    }
}
