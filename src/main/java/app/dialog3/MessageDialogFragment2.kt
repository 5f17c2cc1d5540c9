/*
 * Shows a fixed message with a single OK button that reports the tap to a VoidLiveDataViewModel
 * with action code 1. The view model comes from the parent fragment when there is one, otherwise
 * from the activity, so the host sharing that owner gets the same instance. If any step throws,
 * the fragment dismisses itself and returns the base dialog instead.
 */
package app.dialog3

import android.app.Dialog
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import app.R
import app.printer.select2.NonCancelableDialogFragment
import app.ui.handlers.DialogClickListener2
import app.viewmodel2.VoidLiveDataViewModel
import app.dialog.AlertDialogBuilder

/** Message dialog with a single positive button */
class MessageDialogFragment2 : NonCancelableDialogFragment()
{
    override fun onCreateDialog( bundle: Bundle? ): Dialog
    {
        try
        {
            val activityOrFragment: ViewModelStoreOwner =
                if( parentFragment == null )
                    requireActivity()
                else
                    requireParentFragment()
            val voidLiveDataViewModel = ViewModelProvider( activityOrFragment )[VoidLiveDataViewModel::class.java]
            return( AlertDialogBuilder( requireContext() )
                .setMessage(R.string.sdk_option_dev_dialog_msg)
                .setPositiveButton(R.string.sdk_option_dev_dialog_ok, DialogClickListener2(voidLiveDataViewModel, 1))
                .create())
        }
        catch( e: Exception )
        {
            dismiss()
            return( super.onCreateDialog( bundle ) )
        }
    }
}
