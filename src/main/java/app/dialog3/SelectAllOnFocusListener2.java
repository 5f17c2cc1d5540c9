/*
 * When the view it is attached to is clicked, makes the EditText select all of its text each time
 * it later gains focus.
 */
package app.dialog3;

import android.view.View;
import android.widget.EditText;

public final class SelectAllOnFocusListener2 implements View.OnClickListener {
    public final EditText editText;

    public SelectAllOnFocusListener2(EditText editText) {
        this.editText = editText;
    }

    @Override
    public final void onClick(View v) {
        this.editText.setSelectAllOnFocus(true);
    }
}
