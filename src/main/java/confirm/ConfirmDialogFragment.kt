package confirm

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import app.viewmodel2.SevenTextViewModel

/** A confirmation dialog whose close button posts dismissEvent to the host activity's view model. */
class ConfirmDialogFragment : DialogFragment() {
    val viewModel: SevenTextViewModel by activityViewModels()
}
