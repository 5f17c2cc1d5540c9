/*
 * Shows a progress dialog with an optional title, an optional message and an animated spinner.
 * onCreateDialog inflates the view binding, fills in or hides the text views from the arguments
 * and sets the spinner's animation background. onStart then makes the spinner visible and starts
 * the animation. The binding lives from onCreateDialog until onDestroyView, and onStart relies on
 * it being set.
 */
package app.dialog3

import jp.co.fenrovex.bsd.ad.pixmaprint.R
import android.app.Dialog
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import app.dialog.AlertDialogBuilder
import app.printer.select2.NonCancelableDialogFragment
import app.ui.binding.DiagnosticsBinding

class SearchingProgressDialogFragment : NonCancelableDialogFragment() {

    private var binding: DiagnosticsBinding? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        try {
            binding = DiagnosticsBinding.inflate(requireActivity().layoutInflater)

            // 項目設定
            arguments?.getString("key_arg_dialog_title").also {
                // If the title argument is missing, or there is no arguments bundle at all, the
                // title view is hidden instead of being left blank.
                if (it != null) {
                    binding!!.titleText.text = it
                } else {
                    binding!!.titleText.visibility = View.GONE
                }
            }

            arguments?.getString("key_arg_dialog_msg").also {
                if (it != null) {
                    binding!!.messageText.text = it
                } else {
                    binding!!.messageText.visibility = View.GONE
                }
            }

            // グルグルのセット
            binding!!.idSearchingProgress.apply {
                // Loading the animation can run out of memory; in that case the spinner is cleared
                // and hidden, and the dialog is still shown.
                try {
                    setBackgroundResource(R.drawable.spinner_diagnostics02)
                } catch (e: OutOfMemoryError) {
                    setBackgroundResource(0)
                    visibility = View.GONE
                }
            }
            val dialog = AlertDialogBuilder(requireActivity()).setView(binding!!.root).create()
            dialog
        } catch (ex : Exception) {
            // If any step above throws, the fragment dismisses itself and returns the base class's
            // dialog instead.
            dismiss()
            super.onCreateDialog(savedInstanceState)
        }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references; a later onStart needs onCreateDialog to have assigned a new
        // binding.
        binding = null
    }

    override fun onStart() {
        super.onStart()
        // Visibility is reset first. If no background is set, as after the out-of-memory path, the
        // spinner is hidden again instead of animating.
        binding!!.idSearchingProgress.apply {
            visibility = View.VISIBLE
            (background as AnimationDrawable?)?.start() ?: run { visibility = View.GONE } // 背景アニメーション作動
        }
    }
}
