/*
 * On click, sets the EditText to select all its text whenever it later gains focus; the click
 * itself selects nothing.
 */
package app.dialog3;

import android.view.View;
import android.widget.EditText;

public final
class SelectAllOnFocusListener implements View.OnClickListener {
    private final EditText editText;

    public SelectAllOnFocusListener(EditText editText) {
        this.editText = editText;
    }

    @Override
    public final void onClick(View v) {
        this.editText.setSelectAllOnFocus(true);
    }
}
