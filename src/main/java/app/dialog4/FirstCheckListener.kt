/*
 * Stores the first checkbox's state on RestartRouterDialog and enables the restart button when
 * either box is checked, reading the second state from the dialog.
 */
package app.dialog4

import android.widget.CompoundButton
import android.widget.TextView

class FirstCheckListener(
    val owner: RestartRouterDialog,
    val binding: TextView
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        owner.firstChecked = isChecked
        binding.isEnabled = owner.firstChecked || owner.secondChecked
    }
}
