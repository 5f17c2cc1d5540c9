/*
 * Enables the button only while the watched text parses to a whole number from 1 to 999 and does
 * not start with "0"; "0", "007", empty or non-numeric text disables it after each edit.
 */
package app.copy;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

public final class CopiesTextWatcher implements TextWatcher {
	
	public final Button button;

    public CopiesTextWatcher(Button button) {
    	this.button = button;
	}

	@Override
	public void afterTextChanged(Editable s) {

	    int val;

		try {
		    val = Integer.parseInt(s.toString());

		    if (s.toString().startsWith("0")) {
                val = -1;
            }
        }
		catch(NumberFormatException e) {
		    val = -1;
        }

		this.button.setEnabled((1 <= val) && (val < 1000));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
