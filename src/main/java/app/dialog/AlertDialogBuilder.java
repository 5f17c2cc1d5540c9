package app.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * アプリ共通のAlertDialogビルダー
 */
public class AlertDialogBuilder extends AlertDialog.Builder
{
    public AlertDialogBuilder(Context context)
    {
        super(context);
    }
}
