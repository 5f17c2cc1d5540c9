/*
 * Builds a two-button confirmation from hand-made TextViews: a bold, centered title and a body,
 * with the same string inserted into both. The positive button goes to DialogClickListener with
 * kind 1. The negative button goes to CpcUnregisterCancelListener, which queues a Back event on
 * the activity-scoped view model.
 */
package app.dialog3

import jp.co.fenrovex.bsd.ad.pixmaprint.R
import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import app.printer.select2.BaseDialogFragment
import app.dialog.AlertDialogBuilder

class CpcCancelConfirmDialogFragment : BaseDialogFragment() {
    /**
     * Activity scope lets the Back event outlive this dismissed fragment for observers in the same
     * activity.
     */
    val viewModel: CpcCancelConfirmDialogViewModel by activityViewModels()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // title
        val titlePaddingTop = (24 * resources.displayMetrics.density).toInt()
        // Dp values become pixels and are truncated by toInt. At density 2.0 the top is 48 px and
        // the other sides are 32 px. The body reuses them, with the larger value at its bottom.
        val titlePaddingBottomEtc = (16 * resources.displayMetrics.density).toInt()
        val title = TextView(requireContext()).apply {
            setText(String.format(getString(R.string.DSPR_1_2000), getString(R.string.DSPR_1_1004)))
            setTextAppearance(android.R.style.TextAppearance_Material_DialogWindowTitle)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            setTypeface(Typeface.DEFAULT_BOLD)
            // No ellipsis is applied, so long text isn't cut off with dots.
            ellipsize = null
            gravity = Gravity.CENTER
            setPadding(titlePaddingBottomEtc, titlePaddingTop, titlePaddingBottomEtc, titlePaddingBottomEtc)
        }

        // body
        val body = TextView(requireContext()).apply {
            setText(String.format(getString(R.string.DSPR_1_2001), getString(R.string.DSPR_1_1004)))
            setTextAppearance(android.R.style.TextAppearance_Material_Body1)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            ellipsize = null
            setPadding(titlePaddingBottomEtc, 0, titlePaddingBottomEtc, titlePaddingTop)
        }

        val dialog = AlertDialogBuilder(requireActivity())
            .setCustomTitle(title)
            .setView(body)
            .setPositiveButton(R.string.DSPR_1_2004, DialogClickListener(this, 1))
            .setNegativeButton(R.string.DSPR_1_2001_B1, CpcUnregisterCancelListener(this))
            .create()

        // An AlertDialog's buttons exist only once it is shown, so their styling is deferred to
        // the show listener.
        dialog.setOnShowListener(ButtonTextSizeListener(dialog))

        return dialog
    }
}
