/*
 * Builds the final unregister confirmation from an inflated layout, checking each required child
 * view in turn and throwing with the name of the first missing one. The positive button goes to
 * DialogClickListener and the negative to CancelClickListener3, both with type 0, which reach the
 * shared UnregisterViewModel through this fragment. In onStart the positive button is synced to
 * the check box, then kept in step by ButtonToggleListener.
 */
package app.dialog3

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.viewbinding.ViewBindings
import app.R
import app.printer.select2.NonCancelableDialogFragment
import app.dialog.AlertDialogBuilder

/**
 * Final unregister confirmation; the positive button is enabled only while the check box is checked.
 */
class UnregisterConfirmDialog : NonCancelableDialogFragment()
{
    /**
     * Scoped to the activity, so listeners reading it after dismissal and other fragments of that
     * activity share one instance.
     */
    val viewModel by activityViewModels<UnregisterViewModel>()
    /**
     * Set in onCreateDialog, which runs before onStart reads it.
     */
    private lateinit var checkBox: CheckBox

    /**
     * Negative-text color when checked, disabled-text color when not, resolved against the current
     * context theme.
     */
    fun checkedTextColor(checked: Boolean) = if( checked )
        resources.getColor(R.color.color_dialog_negative_text, requireContext().theme)
    else
        resources.getColor(R.color.color_dialog_disabled_text, requireContext().theme)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog
    {
        val layoutInflater = LayoutInflater.from( requireContext() )
        val rootView = layoutInflater.inflate( R.layout.dialog_unregist_confirm, null, false )
        // Id of the first required view that is missing
        var missingId = R.id.cpc_unregister_text1
        if (ViewBindings.findChildViewById<TextView>(rootView, R.id.cpc_unregister_text1) != null)
        {
            missingId = R.id.cpc_unregister_checkBox
            val cpcUnregisterCheckBox = ViewBindings.findChildViewById<CheckBox>(rootView, R.id.cpc_unregister_checkBox)
            if (cpcUnregisterCheckBox != null)
            {
                missingId = R.id.cpc_unregister_console
                if (ViewBindings.findChildViewById<FrameLayout>(rootView, R.id.cpc_unregister_console) != null)
                {
                    missingId = R.id.cpc_unregister_text2
                    val cpcUnregisterText2 = ViewBindings.findChildViewById<TextView>(rootView, R.id.cpc_unregister_text2)
                    if( cpcUnregisterText2 != null )
                    {
                        missingId = R.id.cpc_unregister_text3
                        val cpcUnregisterText3 = ViewBindings.findChildViewById<TextView>(rootView, R.id.cpc_unregister_text3)
                        if (cpcUnregisterText3 != null)
                        {
                            // Throws ClassCastException if the layout root is not a
                            // ConstraintLayout.
                            val cpcUnregisterLayout = rootView as ConstraintLayout
                            checkBox = cpcUnregisterCheckBox
                            // Both texts insert the connected service name into a format string.
                            cpcUnregisterText3.text = String.format( getString(R.string.cpc_unregister_text2), getString(R.string.connected_service_name) )
                            cpcUnregisterText2.text = String.format( getString(R.string.cpc_unregister_text1), getString(R.string.connected_service_name) )
                            val alertDialog = AlertDialogBuilder( requireActivity() )
                                .setView( cpcUnregisterLayout )
                                .setPositiveButton(R.string.cpc_setting_cancel, DialogClickListener(this, 0))
                                .setNegativeButton(R.string.cpc_setting_confirm, CancelClickListener3(this, 0))
                                .create()
                            return alertDialog
                        }
                    }
                }
            }
        }
        val name = rootView.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $name")
    }

    override fun onStart()
    {
        super.onStart()
        // DialogFragment shows the dialog in super.onStart, and AlertDialog buttons exist only
        // once it is shown, so this must follow that call.
        val alertDialog = dialog as? AlertDialog ?: return
        val button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        button.isEnabled = checkBox.isChecked
        button.setTextColor(checkedTextColor(checkBox.isChecked))
        // The initial state is applied first because the listener fires only on later changes.
        checkBox.setOnCheckedChangeListener(ButtonToggleListener(button, this))
    }
}
