/*
 * Enables the button only for 1 to 127 characters, all printable ASCII from space to tilde: "abc"
 * enables it, while empty text or "pässword" disables it; a null button is ignored.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import android.text.Editable
import android.text.TextWatcher
import android.widget.Button

class PasswordInputWatcher(private val button: Button?) : TextWatcher {
    override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}
    override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}
    override fun afterTextChanged(editable: Editable) {
        button?.let {
            val str: String = editable.toString()
            it.isEnabled = (str.length in 1..127) && str.matches(Regex("^[\\u0020-\\u007E]+$"))
        }
    }
}
