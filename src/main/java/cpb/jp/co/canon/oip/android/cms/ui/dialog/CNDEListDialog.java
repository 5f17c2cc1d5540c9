package cpb.jp.co.canon.oip.android.cms.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import cpb.jp.co.canon.oip.android.cms.ui.dialog.base.CNDEBaseDialog;

/**
 * List Check Dialog.
 *
 */
public class CNDEListDialog extends CNDEBaseDialog {
    /** No value. */
    public static final int NO_VALUE = 0;

    /** Listener. */
    public ListDialogListener listener = null;

    /** Selected Index (Number). */
    public int selectedIndex = 0;

    /** Alert dialog. */
    public AlertDialog alertDialog = null;

    /**
     * Get Instance.
     *
     * @param listener               Listener.
     * @param titleId                String resource ID (Title).
     * @param positiveButtonTitleId  String resource ID (Positive button title).
     * @param negativeButtonTitleId  String resource ID (Negative button title).
     * @param strListStrData         String array (List items).
     * @param defaultSelectNum       Default Select Number.
     * @param listStyle              List style (0: Simple list 1: Radio button).
     * @return Instance.
     */
    public static CNDEListDialog newInstance(
            final ListDialogListener listener,
            final int titleId,
            final int positiveButtonTitleId,
            final int negativeButtonTitleId,
            final String[] strListStrData,
            final int defaultSelectNum,
            final int listStyle) {

        CNDEListDialog dialog = new CNDEListDialog();
        Bundle arguments = new Bundle();

        // Argument.
        if (listener != null) {
            arguments.putParcelable("Listener", (Parcelable) listener);
        }
        if (titleId != NO_VALUE) {
            arguments.putInt("TitleID", titleId);
        }
        if (positiveButtonTitleId != NO_VALUE) {
            arguments.putInt("PositiveButtonTitleID", positiveButtonTitleId);
        }
        if (negativeButtonTitleId != NO_VALUE) {
            arguments.putInt("NegativeButtonTitleID", negativeButtonTitleId);
        }
        if (strListStrData != null) {
            arguments.putStringArray("ListStrings", strListStrData);
        }
        if (defaultSelectNum != NO_VALUE) {
            arguments.putInt("DefaultSelectNum", defaultSelectNum);
        }
        if (listStyle != NO_VALUE) {
            arguments.putInt("ListStyle", listStyle);
        }
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);

        if (buttonPressed) {
            return;
        }
        buttonPressed = true;
        buttonResult = 2;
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
        if (prcListener instanceof ListDialogListener) {
            listener = (ListDialogListener) prcListener;
        }
        final int nTitleID = getArguments()
                .getInt("TitleID", 0);                // Title.
        final String strTitle = getArguments()
                .getString("Title", null);            // Title.
        final int npositiveButtonTitleID = getArguments()
                .getInt("PositiveButtonTitleID", 0);   // Positive button title ID.
        final String strpositiveButtonTitle = getArguments()
                .getString("PositiveButtonTitle", null);   // Positive button title.
        final int nNegativeButtonTitleID = getArguments()
                .getInt("NegativeButtonTitleID", 0);   // Negative button title ID.
        final String strNegativeButtonTitle = getArguments()
                .getString("NegativeButtonTitle", null);   // Negative button title.
        final String[] listStrings = getArguments()
                .getStringArray("ListStrings");            // String array (List items).
        final int defaultSelectNum = getArguments()
                .getInt("DefaultSelectNum", NO_VALUE);  // Default Select Number.
        final int listStyle = getArguments()
                .getInt("ListStyle", NO_VALUE);             // List style (0: Simple list 1: Radio button).

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // title.
        if (nTitleID != 0) {
            builder.setTitle(nTitleID);
        } else if (strTitle != null) {
            builder.setTitle(strTitle);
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
                    buttonResult = 1;
                }
            });
        } else if (strpositiveButtonTitle != null) {
            builder.setPositiveButton(strpositiveButtonTitle, new DialogInterface.OnClickListener() {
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
                    buttonResult = 1;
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
                    buttonResult = 2;
                }
            });
        } else if (strNegativeButtonTitle != null) {
            builder.setNegativeButton(strNegativeButtonTitle, new DialogInterface.OnClickListener() {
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
                    buttonResult = 2;
                }
            });
        }

        // List.
        if (listStrings != null) {
            if (listStrings.length > 0) {
                if (listStyle == 0) {
                    builder.setItems(listStrings, new DialogInterface.OnClickListener() {
                        /**
                         * Called when the user clicks the item of the list.
                         *
                         * @param dialog     Instance.
                         * @param selectItem Selected item number.
                         */
                        @Override
                        public void onClick(final DialogInterface dialog, final int selectItem) {
                            if (buttonPressed) {
                                return;
                            }
                            buttonPressed = true;
                            buttonResult = 1;
                            selectedIndex = selectItem;
                        }
                    });
                } else if (listStyle == 1) {
                    selectedIndex = defaultSelectNum;
                    if (listStrings.length - 1 < defaultSelectNum) {
                        selectedIndex = 0;
                    }
                    builder.setSingleChoiceItems(listStrings,
                            selectedIndex,
                            new DialogInterface.OnClickListener() {
                                /**
                                 * Called when the user clicks the item of the list.
                                 *
                                 * @param dialog     Instance.
                                 * @param selectItem Selected item number.
                                 */
                                @Override
                                public void onClick(final DialogInterface dialog, final int selectItem) {
                                    if (buttonPressed) {
                                        return;
                                    }
                                    buttonPressed = true;
                                    buttonResult = 1;
                                    selectedIndex = selectItem;

                                    if (alertDialog != null) {
                                        alertDialog.dismiss();
                                    }
                                }
                            });
                }
            }
        }

        // Cancellation is prohibited to the exterior touch of the dialog.
        alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                buttonPressed = false;
                buttonResult = 0;
                if (listener != null) {
                    if (getTag() != null) {
                        listener.onDialogShown(getTag(), alertDialog);
                    }
                }
            }
        });
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);

        buttonPressed = false;

        if (listener != null) {
            if (getTag() != null) {
                listener.onDialogClosed(getTag(), buttonResult, selectedIndex);
            }
        }
    }

    /**
     * Listener for a dialog for message window.
     */
    public interface ListDialogListener {

        /**
         * Called when the dialog is closed.
         *
         * @param tag          Tag.
         * @param btn          Button information.
         * @param selectedItem Selected item number.
         */
        void onDialogClosed(String tag, int btn, int selectedItem);

        /**
         * Called when the dialog is shown.
         *
         * @param tag   Tag.
         * @param alert Alert.
         */
        void onDialogShown(String tag, AlertDialog alert);
    }
}
