/*
 * Receives two kinds of results for printer screens: a list of picked photo URIs, and a confirm
 * dialog's fragment result. Photos that ImageSizeChecker reports as too large are dropped. If any
 * were dropped, a dialog is shown whose dismissal goes to PrintPhotosOnDismiss with the remaining
 * list; otherwise printing starts at once. The fragment result either logs a register tap and
 * opens the CPC navigation screen, or only logs a cancel. Each callback casts the same activity to
 * a different subclass, so the cast throws when the callback is registered from any other kind of
 * activity.
 */
package app.ui.handlers

import android.net.Uri
import android.os.Bundle
import androidx.activity.result.ActivityResultCallback
import androidx.fragment.app.FragmentResultListener
import app.analytics.AnalyticsLogger
import com.google.firebase.inappmessaging.internal.PrintPhotosOnDismiss
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.CpcNavigationActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PhotoSelectActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterMainActivity
import app.print.intent.PrintIntentHelper
import app.dialog3.ConfirmDialogFragment2
import app.dialog3.DialogUtils
import app.printer.notify.ImageSizeChecker

class PhotoSelectResultHandler(val activity: PrinterConnectActivity) : ActivityResultCallback<List<Uri>>, FragmentResultListener {

    override fun onActivityResult(result: List<Uri>) {
        val uris = result
        val photoActivity = activity as PhotoSelectActivity
        // An empty list does nothing at all.
        if (uris.isNotEmpty()) {
            val filtered = ArrayList<Uri>()
            for (uri in uris) {
                if (!ImageSizeChecker.isImageTooLarge(photoActivity.contentResolver, uri)) {
                    filtered.add(uri)
                }
            }

            // With 3 picked and 1 too large, filtered holds 2, the sizes differ, and the dialog is
            // shown. If all 3 are too large, filtered is empty, but the dialog still appears.
            if (filtered.size != uris.size) {
                val dialog = DialogUtils.createDismissDialog(photoActivity, PrintPhotosOnDismiss(filtered, photoActivity))
                dialog.show()
            } else {
                photoActivity.startPhotoPrint(filtered)
            }
        }
    }

    override fun onFragmentResult(requestKey: String, result: Bundle) {
        val mainActivity = activity as PrinterMainActivity
        // A missing "result" key throws here, and valueOf throws on a name that is not a Result.
        val result1 = result.getString("result")!!
        val choice = ConfirmDialogFragment2.Result.valueOf(result1)
        if (choice == ConfirmDialogFragment2.Result.POSITIVE) {
            AnalyticsLogger.logDialogButtonTap("MidaNixCpcRegistrationUnavailableConfirmation", "register")
            // The copied intent is pointed at CpcNavigationActivity and given SCREEN_ID
            // doc_print_start before it is launched.
            val newIntent = PrintIntentHelper.copyIntent(mainActivity.intent)
            newIntent.setClass(mainActivity, CpcNavigationActivity::class.java)
            newIntent.putExtra("SCREEN_ID", "doc_print_start")
            mainActivity.startActivity(newIntent)
        } else {
            AnalyticsLogger.logDialogButtonTap("MidaNixCpcRegistrationUnavailableConfirmation", "cancel")
        }
    }
}
