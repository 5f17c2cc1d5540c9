package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

/**
 * Does nothing when pressed. It serves as the negative button of confirmation dialogs.
 */
public final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(@NonNull DialogInterface dialog, int which) {
    }
}
