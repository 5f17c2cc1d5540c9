package app.dialog4

import android.app.Dialog
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.viewbinding.ViewBindings
import app.ui.handlers.DialogClickListener2
import app.ui.handlers.FragmentClickListener
import app.printer.discovery2.PrinterDeviceInfo
import app.printer.select2.NonCancelableDialogFragment
import app.dialog.AlertDialogBuilder

/**
 * Shows the administrator procedure guide. The message names a function chosen from function and,
 * for one case, mPrinter.pdrID.
 */
class AdminProcedureDialogFragment(
    val mPrinter: PrinterDeviceInfo,
    val function: String?,
    val callback: Runnable?):NonCancelableDialogFragment(){

    /**
     * The tag parameter is not used. The dialog is always added under the fixed tag below.
     */
    fun showAdminDialog(fm: FragmentManager, tag: String?) {
        val ft = fm.beginTransaction()
        ft.add(this, "tag_dialog_procedure_for_admin_nca")
        // The commit still goes through after the state is saved, but then the added dialog may
        // not be restored.
        ft.commitAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The dialog returned by super is discarded, and a new one is built and returned below.
        super.onCreateDialog(savedInstanceState)

                val view = layoutInflater.inflate(2131493101, null, false)

                // Every view of the layout has to be present
                ViewBindings.findChildViewById<LinearLayout>(view, 2131297078) ?: throw missingView(view, 2131297078)
                // These checks only verify that the view is present. The results are not used
                // further.
                ViewBindings.findChildViewById<ImageView>(view, 2131297083) ?: throw missingView(view, 2131297083)
                val messageTextView: TextView = ViewBindings.findChildViewById<TextView>(view, 2131297138)
                    ?: throw missingView(view, 2131297138)
                val methodTextView: TextView = ViewBindings.findChildViewById<TextView>(view, 2131297483)
                    ?: throw missingView(view, 2131297483)
                ViewBindings.findChildViewById<TextView>(view, 2131297484) ?: throw missingView(view, 2131297484)
                val cred: TextView = ViewBindings.findChildViewById<TextView>(view, 2131297485)
                    ?: throw missingView(view, 2131297485)
                ViewBindings.findChildViewById<TextView>(view, 2131297486) ?: throw missingView(view, 2131297486)
                ViewBindings.findChildViewById<LinearLayout>(view, 2131297807) ?: throw missingView(view, 2131297807)
                val manualTextView: TextView = ViewBindings.findChildViewById<TextView>(view, 2131297808)
                    ?: throw missingView(view, 2131297808)

                val root = view as LinearLayout

                val builder = AlertDialogBuilder(requireContext())

                //テキストの挿入処理
                // アルファベットオブジェクトと機能のマッチでアドミンガイドの文言を変える

                val functionName: String = when (function) {
                    "ABP_EXECUTING_FUNCTION_CLOUD" -> getString(2131887495)
                    "ABP_EXECUTING_FUNCTION_WECHAT" -> getString(2131887495)
                    "ABP_EXECUTING_FUNCTION_IKKYU" ->
                    {
                        // Only the IKKYU function depends on pdrID. An unknown pdrID or function
                        // gives an empty name.
                        when (mPrinter.pdrID) {
                            "B" -> getString(2131887818)
                            "1" -> getString(2131887820)
                            "3" -> getString(2131887821)
                            "4" -> getString(2131887819)
                            else -> ""
                        }
                    }
                    else -> ""
                }

                // An empty functionName still formats, so the function part of the message is left
                // blank.
                messageTextView.text = String.format(getString(2131886882), functionName)

                //ガイドのテキスト

                val url = String.format(getString(2131887680), getString(2131886670))

                // The same formatted text is shown as the link and inserted into the guide text
                // below.
                manualTextView.text = url

                // This assignment clears every other paint flag, leaving only underline set.
                manualTextView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG)

                manualTextView.setOnClickListener(FragmentClickListener(this, 1))

                val guid = String.format(getString(2131887720), url)

                methodTextView.text = guid

                val succinct1 = getString(2131887826)
                val bigLetter1 = getString(2131887137)
                // The format string must take two arguments in this order: succinct1, then
                // bigLetter1.
                cred.text = String.format(getString(2131887722), succinct1, bigLetter1)

                return builder
                    .setView(root)
                    .setPositiveButton(
                        2131887652,
                        DialogClickListener2(this, 2))
                    .create()
    }

    /**
     * The resource name of the id goes into the message, so the error names the missing view.
     */
    private fun missingView(view: View, id: Int): NullPointerException =
        NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
}
