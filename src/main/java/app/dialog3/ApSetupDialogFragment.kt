/*
 * Builds a non-cancelable yes/no prompt whose button taps go to an EventViewModel2 through two
 * listeners with action code 1. Without an arguments bundle, or if building throws, the fragment
 * dismisses itself and returns the base dialog.
 */
package app.dialog3

import android.app.Dialog
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import app.R
import app.printer.select2.NonCancelableDialogFragment
import app.ui.handlers.DialogActionClickListener
import app.ui.handlers.SetupDialogClickListener2
import app.viewmodel2.EventViewModel2
import app.dialog.AlertDialogBuilder

/** Set for AP setup */
class ApSetupDialogFragment : NonCancelableDialogFragment()
{
    override fun onCreateDialog( bundle: Bundle? ): Dialog
    {
        super.onCreateDialog( bundle )
        try
        {
            // Picks the owner of the shared view model: the parent fragment if there is one,
            // otherwise the activity.
            val activityOrFragment: ViewModelStoreOwner = if (parentFragment == null) requireActivity() else requireParentFragment()
            val arg = arguments
            if (arg == null)
            {
                dismiss()
                return(super.onCreateDialog( bundle ))
            }
            val eventViewModel2 = ViewModelProvider( activityOrFragment )[EventViewModel2::class]
            val dlg = AlertDialogBuilder( context )
            dlg.setMessage( R.string.wifi_start_dialog3 )
            dlg.setPositiveButton( R.string.yes, SetupDialogClickListener2(eventViewModel2, 1))
            // A missing key reads as false, so No is shown unless the flag is true; with it true
            // only Yes remains.
            if (!arg.getBoolean("key_is_connected_setup_ap_when_home_transition"))
            {
                dlg.setNegativeButton( R.string.no, DialogActionClickListener(eventViewModel2, 1))
            }
            return(dlg.create())
        }
        catch(e: Exception)
        {
            dismiss()
            return( super.onCreateDialog( bundle ) )
        }

    }

}
