package app.ui.handlers

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AppSettingsActivity

/**
 * Guest login box of the login dialog: while checked, the user name, password and domain inputs
 * are disabled and the soft keyboard is closed; unchecking enables them again.
 */
class KeyboardHidingCheckListener(
    private val activity: AppSettingsActivity,
    private val edtUserName: EditText,
    private val edtPassword: EditText,
    private val edtDomain: EditText,
    private val layoutMain: LinearLayout?,
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val enabled = !isChecked
        edtUserName.isEnabled = enabled
        edtPassword.isEnabled = enabled
        edtDomain.isEnabled = enabled
        layoutMain?.isEnabled = enabled
        if (isChecked) {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(buttonView.windowToken, 0)
        }
    }
}
