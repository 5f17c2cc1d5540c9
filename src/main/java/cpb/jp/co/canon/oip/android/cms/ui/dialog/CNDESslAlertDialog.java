/*
 * Asks the user whether to accept a WebView SSL error, and passes the answer to one
 * SslErrorHandler kept in a static field that every instance shares. newInstance cancels any
 * handler still waiting, stores the new one and packs fixed message and button resources.
 * showDialog then either proceeds at once or adds the fragment, and onCreateDialog builds the
 * alert whose buttons and Back key call proceed or cancel. Each path that answers the handler
 * clears the field, and onDismiss cancels whatever is still pending, so this class answers a
 * handler at most once.
 */
package cpb.jp.co.canon.oip.android.cms.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import util.ViewUtil;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * SSL Alert dialog.
 */
public class CNDESslAlertDialog extends CNDEAlertDialog {
    /** SSL error handler. */
    @Nullable
    public static SslErrorHandler sslErrorHandler = null;

    /**
     * Get instance.
     *
     * @param sslErrorHandler SSL error handler.
     * @return Instance.
     */

    public static CNDESslAlertDialog newInstance(
            @NonNull final SslErrorHandler sslErrorHandler) {

        CNDESslAlertDialog dialog = new CNDESslAlertDialog();
        Bundle arguments = new Bundle();

        // initialize.
        if (CNDESslAlertDialog.sslErrorHandler != null) {
            // A newer SSL error replaces the pending one, and the older handler is cancelled first
            // so that its load is not left waiting with no answer.
            CNDESslAlertDialog.sslErrorHandler.cancel();
        }
        CNDESslAlertDialog.sslErrorHandler = sslErrorHandler;

        // Arguments.
        final int messageID = R.string.ms_ConfirmAllowsSelfSignedCertificate;
        final int positiveButtonTitleID = R.string.gl_AllowsSelfSignedCertificate;
        final int negativeButtonTitleID = R.string.gl_Cancel;
        final boolean closeBack = true;
        // CloseBack is true here, so onCreateDialog leaves initialized false and the Back key may
        // cancel the dialog.
        arguments.putInt("MessageID", messageID);
        arguments.putInt("PositiveButtonTitleID", positiveButtonTitleID);
        arguments.putInt("NegativeButtonTitleID", negativeButtonTitleID);
        arguments.putBoolean("CloseBack", closeBack);
        dialog.setArguments(arguments);
        return dialog;
    }

    /**
     * Display dialog.
     *
     * @param bNoForce        If true, the SSL error is accepted without showing the dialog.
     * @param fragmentManager Fragment manager.
     * @param strTag          Tag.
     */
    public void showDialog(final boolean bNoForce,
                           @NonNull final FragmentManager fragmentManager,
                           @NonNull final String strTag) {
        // The condition reduces to bNoForce || ViewUtil.skipSslConfirmation. When either is true
        // and a handler is pending, the error is accepted and no dialog is shown. If no handler is
        // pending, the dialog is shown even then.
        if ((!bNoForce && ViewUtil.skipSslConfirmation) || bNoForce) {
            if (sslErrorHandler != null) {
                sslErrorHandler.proceed();
                sslErrorHandler = null;
                return;
            }
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(this, strTag);
        // commitAllowingStateLoss lets the fragment be added after the activity has saved its
        // state, at the cost that the addition may be lost if the activity is later restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        // initialize.
        buttonPressed = false;
        // These reset the inherited flags: initialized blocks the Back key, and hasResumed records
        // that a Back press went down inside this dialog.
        buttonResult = 0;
        initialized = false;
        hasResumed = false;

        // The creation processing of the dialog.
        // Argument.
        final int nMessageID = getArguments()
                .getInt("MessageID", 0);                         // Message ID.
        final int npositiveButtonTitleID = getArguments()
                .getInt("PositiveButtonTitleID", 0);   // Positive button title ID.
        final int nNegativeButtonTitleID = getArguments()
                .getInt("NegativeButtonTitleID", 0);   // Negative button title ID.
        final boolean boolCloseBack = getArguments()
                .getBoolean("CloseBack");                     // Enabled Back key.

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Message.
        if (nMessageID != 0) {
            builder.setMessage(nMessageID);
        }

        // Positive button.
        if (npositiveButtonTitleID != 0) {
            builder.setPositiveButton(npositiveButtonTitleID, new DialogInterface.OnClickListener() {
                /**
                 * Called when the user clicks the positive button.
                 *
                 * @param dialog Instance.
                 * @param btn    Button.
                 */
                @Override
                public void onClick(final DialogInterface dialog, final int btn) {
                    if (buttonPressed) {
                        return;
                    }
                    buttonPressed = true;
                    // Accept the certificate and clear the static field, so that onDismiss, which
                    // follows the button click, does not cancel the same handler.
                    buttonResult = 1;
                    if (sslErrorHandler != null) {
                        sslErrorHandler.proceed();
                        sslErrorHandler = null;
                    }
                }
            });
        }

        // Negative button.
        if (nNegativeButtonTitleID != 0) {
            builder.setNegativeButton(nNegativeButtonTitleID, new DialogInterface.OnClickListener() {
                /**
                 * Called when the user clicks the negative button.
                 *
                 * @param dialog Instance.
                 * @param btn    Button.
                 */
                @Override
                public void onClick(final DialogInterface dialog, final int btn) {
                    if (buttonPressed) {
                        return;
                    }
                    buttonPressed = true;
                    // Reject the certificate; clearing the field makes the later onDismiss do
                    // nothing for this handler.
                    buttonResult = 2;
                    if (sslErrorHandler != null) {
                        sslErrorHandler.cancel();
                        sslErrorHandler = null;
                    }
                }
            });
        }

        // BackKey control.
        if (!boolCloseBack) {
            initialized = true;
        }

        AlertDialog dialog = builder.create();

        // Reset the button state when shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                // Each show starts with no button recorded, so the guard in the click handlers
                // lets exactly one click through.
                buttonPressed = false;
                buttonResult = 0;
            }
        });

        // Key handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialog,
                                 final int keyCode,
                                 final KeyEvent event) {

                CNMLACmnLog.outObjectMethod(3,
                        this,
                        "onKey",
                        "keyCode=" + keyCode);
                // bResumed holds whether the previous key event was a Back ACTION_DOWN. Clearing
                // hasResumed means any other event in between breaks the pair. Example: DOWN sets
                // hasResumed, and the following UP sees bResumed true and cancels. An UP with no
                // DOWN before it, such as one from a press that began before the dialog appeared,
                // is swallowed.
                boolean bResumed = hasResumed;
                hasResumed = false;

                // Ignore a long press of the Menu key.
                if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
                        && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS) {
                    return true;
                }

                // SearchKey is disabled.
                if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }

                // BackKey.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    hasResumed = true;
                }
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    if (!bResumed) {
                        return true;
                    }

                    // With CloseBack false, initialized is true and Back is consumed, so the
                    // dialog cannot be closed that way.
                    if (initialized) {
                        return true;
                    }

                    // Returning false after this lets the dialog's default Back handling go on.
                    // The handler is cancelled here so that the outcome matches buttonResult 2.
                    buttonResult = 2;
                    if (sslErrorHandler != null) {
                        sslErrorHandler.cancel();
                        sslErrorHandler = null;
                    }
                }
                return false;
            }
        });
        // Cancellation is prohibited to the exterior touch of the dialog.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        // Any handler still pending when the dialog goes away is rejected rather than left
        // waiting.
        if (sslErrorHandler != null) {
            sslErrorHandler.cancel();
        }
        sslErrorHandler = null;
    }
}
