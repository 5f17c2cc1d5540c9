/*
 * Stores the second checkbox's state on RestartRouterDialog and enables the restart button when
 * either box is checked, reading the first state from the dialog.
 */
package app.dialog4

import android.widget.CompoundButton
import android.widget.TextView

class SecondCheckListener(
    val owner: RestartRouterDialog,
    val binding: TextView
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        owner.secondChecked = isChecked
        binding.isEnabled = owner.firstChecked || owner.secondChecked
    }
}
