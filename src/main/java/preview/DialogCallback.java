/*
 * Password-retry listener bound to a PreviewFragment instance; its entered-password callback does
 * nothing with the message or the dialog.
 */
package preview;

import android.app.AlertDialog;

public final class DialogCallback extends PreviewFragment.PasswordRetryListener
{
    public DialogCallback(PreviewFragment previewFragment)
    {
        previewFragment.super();
    }

    @Override
    public void onPasswordEntered(String message, AlertDialog alertDialog)
    {
        ;
    }
}
