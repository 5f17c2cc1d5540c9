package app.printer.select2

import androidx.fragment.app.DialogFragment

/**
 * Common base of the app's dialog fragments.
 */
open class BaseDialogFragment : DialogFragment()
