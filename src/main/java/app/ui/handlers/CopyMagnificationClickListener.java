/*
 * Applies a manually typed copy magnification when the dialog button is pressed, recording both
 * the selected magnification entry and the clamped percentage on the activity's copy parameters.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.widget.EditText;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.IJCopySettingActivity;

public final class CopyMagnificationClickListener implements DialogInterface.OnClickListener {
    public final IJCopySettingActivity activity;
    public final EditText magnificationInput;

    public CopyMagnificationClickListener(IJCopySettingActivity activity, EditText magnificationInput) {
        this.activity = activity;
        this.magnificationInput = magnificationInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String inputText = magnificationInput.getText().toString();
        // Empty input leaves both settings untouched.
        if (inputText.length() > 0) {
            // Setting group 3 is selected at the stored magnification index, and the value it
            // returns becomes the copy magnification before the typed number is parsed.
            int position = activity.copySettings.selectByIndex(3, activity.magnificationIndex);
            activity.copyParams.setCopyMagnification(position);
            // Clamp the entered value to 25..400
            int magnification = Integer.valueOf(inputText);
            magnification = Math.max(magnification, 25);
            magnification = Math.min(magnification, 400);
            activity.copyParams.setCopyManualMagnification(magnification);
        }
    }
}
