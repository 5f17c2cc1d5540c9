/*
 * Builds a non-cancelable alert dialog telling the user that a printer function needs an
 * administrator step. The function string, together with the printer's pdrID, chooses the function
 * name placed in the header message, while the manual link, guide and credentials texts come from
 * string resources. The link and the single button hand their clicks back to this fragment through
 * listeners of type 1 and 2.
 */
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
import jp.co.fenrovex.bsd.ad.pixmaprint.R

class AdminProcedureDialogFragment(
    val mPrinter: PrinterDeviceInfo,
    val function: String?,
    val callback: Runnable?):NonCancelableDialogFragment(){

    /**
     * Adds the dialog under a fixed tag; commitAllowingStateLoss lets the commit go through even
     * after the host has saved its state, in which case the dialog is not part of that saved
     * state.
     */
    fun showAdminDialog(fm: FragmentManager, tag: String?) {
        val ft = fm.beginTransaction()
        ft.add(this, "tag_dialog_procedure_for_admin_nca")
        ft.commitAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

                val view = layoutInflater.inflate(R.layout.dialog_admin_procedure, null, false)

                // Every view of the layout has to be present
                ViewBindings.findChildViewById<LinearLayout>(view, R.id.admin_procedure_dialog_fragment_on_create_dialog) ?: throw missingView(view, R.id.admin_procedure_dialog_fragment_on_create_dialog)
                // These lookups keep no result and only check that each view exists; a missing one
                // throws from missingView before any text is set.
                ViewBindings.findChildViewById<ImageView>(view, R.id.router_guide_dialog_fragment_on_create_dialog_33b) ?: throw missingView(view, R.id.router_guide_dialog_fragment_on_create_dialog_33b)
                val messageTextView: TextView = ViewBindings.findChildViewById<TextView>(view, R.id.header_view)
                    ?: throw missingView(view, R.id.header_view)
                val methodTextView: TextView = ViewBindings.findChildViewById<TextView>(view, R.id.method_text_view)
                    ?: throw missingView(view, R.id.method_text_view)
                ViewBindings.findChildViewById<TextView>(view, R.id.admin_procedure_dialog_fragment_on_create_dialog_4cc) ?: throw missingView(view, R.id.admin_procedure_dialog_fragment_on_create_dialog_4cc)
                val cred: TextView = ViewBindings.findChildViewById<TextView>(view, R.id.cred)
                    ?: throw missingView(view, R.id.cred)
                ViewBindings.findChildViewById<TextView>(view, R.id.admin_procedure_dialog_fragment_on_create_dialog_4ce) ?: throw missingView(view, R.id.admin_procedure_dialog_fragment_on_create_dialog_4ce)
                ViewBindings.findChildViewById<LinearLayout>(view, R.id.admin_procedure_dialog_fragment_on_create_dialog_60f) ?: throw missingView(view, R.id.admin_procedure_dialog_fragment_on_create_dialog_60f)
                val manualTextView: TextView = ViewBindings.findChildViewById<TextView>(view, R.id.manual_text_view)
                    ?: throw missingView(view, R.id.manual_text_view)

                // The layout root must be a LinearLayout, or this cast throws ClassCastException.
                val root = view as LinearLayout

                val builder = AlertDialogBuilder(requireContext())

                //テキストの挿入処理
                // アルファベットオブジェクトと機能のマッチでアドミンガイドの文言を変える

                val functionName: String = when (function) {
                    "ABP_EXECUTING_FUNCTION_CLOUD" -> getString(R.string.events_handling_coroutine_abp_executing_function_cloud)
                    "ABP_EXECUTING_FUNCTION_WECHAT" -> getString(R.string.events_handling_coroutine_abp_executing_function_cloud)
                    "ABP_EXECUTING_FUNCTION_IKKYU" ->
                    {
                        // For the IKKYU function the name depends on the printer's pdrID: B, 1, 3
                        // and 4 each pick their own string, and any other ID, like any other or
                        // null function value, leaves the name empty.
                        when (mPrinter.pdrID) {
                            "B" -> getString(R.string.admin_procedure_dialog_fragment_b)
                            "1" -> getString(R.string.admin_procedure_dialog_fragment_1)
                            "3" -> getString(R.string.admin_procedure_dialog_fragment_3)
                            "4" -> getString(R.string.admin_procedure_dialog_fragment_4)
                            else -> ""
                        }
                    }
                    else -> ""
                }

                // The format string's placeholder receives functionName, so with an empty name the
                // message keeps only its fixed text.
                messageTextView.text = String.format(getString(R.string.admin_procedure_dialog_fragment_message), functionName)

                //ガイドのテキスト

                val url = String.format(getString(R.string.admin_procedure_dialog_fragment_url), getString(R.string.admin_procedure_dialog_fragment_text))

                manualTextView.text = url

                // Assigning only UNDERLINE_TEXT_FLAG replaces all other paint flags of the text
                // view.
                manualTextView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG)

                // Link clicks go to FragmentClickListener with this fragment and type 1.
                manualTextView.setOnClickListener(FragmentClickListener(this, 1))

                // The same formatted link text shown above is embedded into the guide text.
                val guid = String.format(getString(R.string.admin_procedure_dialog_fragment_guid), url)

                methodTextView.text = guid

                val succinct1 = getString(R.string.admin_procedure_dialog_fragment_succinct1)
                val bigLetter1 = getString(R.string.admin_procedure_dialog_fragment_big_letter1)
                // The two string resources fill the two placeholders of the credentials text in
                // this order.
                cred.text = String.format(getString(R.string.admin_procedure_dialog_fragment_text_66a), succinct1, bigLetter1)

                // The single button carries the cancel label and routes its click to
                // DialogClickListener2 with this fragment and type 2.
                return builder
                    .setView(root)
                    .setPositiveButton(
                        R.string.events_handling_coroutine_cancel,
                        DialogClickListener2(this, 2))
                    .create()
    }

    /**
     * Builds but does not throw the exception; the resource name of the id points the message at
     * the missing view.
     */
    private fun missingView(view: View, id: Int): NullPointerException =
        NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
}
