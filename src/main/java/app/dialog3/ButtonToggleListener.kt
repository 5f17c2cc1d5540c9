/*
 * Keeps a button's enabled state and text color in step with a check box; the color comes from
 * UnregisterConfirmDialog.checkedTextColor for the new state.
 */
package app.dialog3

import android.widget.Button
import android.widget.CompoundButton

/** Enabling/disabling of dialog buttons */
class ButtonToggleListener(
    private val button  : Button                  ,
    private val fragment: UnregisterConfirmDialog
) : CompoundButton.OnCheckedChangeListener
{
    override fun onCheckedChanged( compoundButton: CompoundButton, checked: Boolean )
    {
        button.isEnabled = checked
        button.setTextColor( fragment.checkedTextColor( checked ) )
    }
}
