/*
 * Hosts a Compose paper-size picker inside a non-cancelable dialog. The list of sizes and the
 * preselected index come from the arguments; on OK the chosen index is posted as a fragment result
 * under the key "paperSizes" on the parent fragment manager, and the dialog closes.
 */
package app.dialog3

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.os.bundleOf
import app.printer.select2.NonCancelableDialogFragment

/**
 * Paper Size Dialog
 */
class PaperSizeDialogFragment : NonCancelableDialogFragment()
{
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        // Missing arguments or a missing list both yield an empty list rather than null.
        var paperSizes = arguments?.getStringArrayList("paperSizes")
        if( paperSizes == null )
        {
            paperSizes = ArrayList()
        }
        // Both a stored -1 and absent arguments (null) end up as no preselection below; a stored 2
        // preselects index 2.
        val selectedId = arguments?.getInt("selectedId", -1)
        return( ComposeView(requireContext()).apply {
            setViewCompositionStrategy( ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed )
            setContent {
                MaterialTheme {
                    Surface {
                        PaperSizeDialogContent(
                            paperSizes = paperSizes ,
                            selectedSize = if( selectedId == -1 ) null else selectedId,
                            onOkClick = { index ->
                                // Report the chosen index to the caller and close
                                parentFragmentManager.setFragmentResult("paperSizes", bundleOf("selectedId" to index))
                                dismiss()
                            }
                        )
                    }
                }
            }
        })
    }
}
