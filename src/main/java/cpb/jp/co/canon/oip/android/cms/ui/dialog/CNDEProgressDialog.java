package cpb.jp.co.canon.oip.android.cms.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cpb.jp.co.canon.oip.android.cms.ui.dialog.base.CNDEBaseDialog;

/**
 * Progress Dialog.
 */
public class CNDEProgressDialog extends CNDEBaseDialog {
    /** No value. */
    public static final int NO_VALUE = 0;

    /** Listener. */
    public ProgressDialogListener listener = null;

    /** Progress dialog. */
    public ProgressDialog progressDialog = null;

    /**
     * Listener.
     */
    public interface ProgressDialogListener {

        /**
         * Called when the dialog is dismissed.
         *
         * @param tag      Tag.
         * @param btnValue Button info.
         */
        void onDialogDismissed(String tag, int btnValue);

        /**
         * Called when the dialog is shown.
         *
         * @param tag      Tag.
         * @param progress progress.
         */
        void onDialogShown(String tag, AlertDialog progress);

        /**
         * Called when the dialog is cancelled.
         *
         * @param tag Tag.
         */
        void onDialogCancelled(String tag);
    }

    /**
     * Get Instance.
     *
     * @param listener             Listener.
     * @param title                Title (unused).
     * @param message              Message.
     * @param negativeButtonTitle  Negative button title information.
     * @param Max                  progress maximum.
     * @param IsDeterminate        Progress style (true: spinner, false: horizontal bar).
     * @param can                  Cancellable.
     * @return Instance.
     */
    @NonNull

    public static CNDEProgressDialog newInstance(
            final ProgressDialogListener listener,
            @Nullable final String title,
            @Nullable final String message,
            @Nullable final String negativeButtonTitle,
            final int Max,
            final boolean IsDeterminate,
            final boolean can) {

        CNDEProgressDialog dialog = new CNDEProgressDialog();

        Bundle arguments = new Bundle();

        // Argument.
        if (listener != null) {
            arguments.putParcelable("Listener", (Parcelable) listener);
        }
        if (message != null) {
            arguments.putString("Message", message);
        }
        if (negativeButtonTitle != null) {
            arguments.putString("NegativeButtonTitle", negativeButtonTitle);
        }
        if (Max != NO_VALUE) {
            arguments.putInt("Max", Max);
        }
        arguments.putBoolean("ProgressStyle", IsDeterminate);
        dialog.setCancelable(can);
        dialog.setArguments(arguments);
        return dialog;
    }

    /**
     * Update Progress.
     *
     * @param Progress Progress.
     */
    public void updateProgress(final int Progress) {
        if (progressDialog != null) {
            progressDialog.setProgress(Progress);
        }
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        buttonResult = 2;

        if (listener != null) {
            if (getTag() != null) {
                listener.onDialogCancelled(getTag());
            }
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        // initialize.
        buttonPressed = false;
        buttonResult = 0;

        // The creation processing of the dialog.
        // Argument.
        Parcelable prcListener = getArguments()
                .getParcelable("Listener");            // Listener.
        if (prcListener instanceof ProgressDialogListener) {
            listener = (ProgressDialogListener) prcListener;
        }

        final String strTitle = getArguments()
                .getString("Title", null);            // Title.
        final String strMessage = getArguments()
                .getString("Message", null);        // Message.
        final String strNegativeButtonTitle = getArguments()
                .getString("NegativeButtonTitle", null);  // Negative button title.
        final int intMax = getArguments()
                .getInt("Max");  // Progress maximum.
        final boolean boolIsDeterminate = getArguments()
                .getBoolean("ProgressStyle");  // Progress style.

        if (progressDialog != null) {
            return progressDialog;
        }

        progressDialog = new ProgressDialog(getActivity());

        // title.
        if (strTitle != null) {
            progressDialog.setTitle(strTitle);
        }

        // message.
        if (strMessage != null) {
            progressDialog.setMessage(strMessage);
        }

        // negative button.
        if (strNegativeButtonTitle != null) {
            progressDialog.setButton(
                    DialogInterface.BUTTON_NEGATIVE, strNegativeButtonTitle, new DialogInterface.OnClickListener() {
                        /**
                         * Called when the user clicks the negative button.
                         * @param dialog Instance.
                         * @param btn Button.
                         */
                        public void onClick(final DialogInterface dialog, final int btn) {
                            if (buttonPressed) {
                                return;
                            }
                            buttonPressed = true;
                            buttonResult = 2;

                            if (listener != null) {
                                listener.onDialogCancelled(getTag());
                            }
                        }
                    }
            );
        }

        // Progress dialog settings.
        if (boolIsDeterminate) {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        } else {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(intMax);
        progressDialog.setProgress(0);

        // Cancellation is prohibited to the exterior touch of the dialog.
        progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                buttonPressed = false;
                buttonResult = 0;
                if (listener != null) {
                    if (getTag() != null) {
                        listener.onDialogShown(getTag(), progressDialog);
                    }
                }
            }
        });
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);

        buttonPressed = false;
        progressDialog = null;

        if (listener != null) {
            if (getTag() != null) {
                listener.onDialogDismissed(getTag(), buttonResult);
            }
        }
    }
}
