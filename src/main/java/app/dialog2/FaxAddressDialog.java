/*
 * Shows a confirmation dialog for registering a fax address, with a fixed title and OK and Cancel
 * buttons, displaying a sub title and then the address name above the fax number. newInstance
 * stores each optional string in the arguments only when it is non-null. onCreateDialog reads them
 * back, joins name and number into one text and writes the texts into the inflated layout. The
 * first button press sets the inherited result to 1 for OK or 2 for Cancel, the show listener
 * clears it, and onDestroyView drops the listener reference.
 */
package app.dialog2;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.dialog.ConfigDialog;
import print.ui.DialogUtils;

import java.util.Objects;

public class FaxAddressDialog extends ConfigDialog {
    @NonNull
    public static FaxAddressDialog newInstance(
            final ConfigDialog.ResultListener listener, final String subTitle,
            final String addressName, final String faxNumber) {
        final FaxAddressDialog f = new FaxAddressDialog();
        Bundle args = new Bundle();

        // A null listener is left out of the bundle; a non-null one must implement Parcelable.
        if (listener != null) {
            args.putParcelable("Listener", (Parcelable) listener);
        }

        args.putInt("TitleID", R.string.str_fax_regist_address);
        args.putInt("PositiveButtonTitleID", R.string.str_ok);
        args.putInt("NegativeButtonTitleID", R.string.str_cancel);
        args.putInt("ContentView", R.layout.owl_fax_address_check);
        // Absent strings are not stored, so onCreateDialog reads them back as null.
        if (subTitle != null) {
            args.putString("SubTitle", subTitle);
        }
        if (addressName != null) {
            args.putString("AddressName", addressName);
        }
        if (faxNumber != null) {
            args.putString("FaxNumber", faxNumber);
        }

        f.setArguments(args);
        return f;
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        clicked = false;
        result = 0;
        Bundle args = requireArguments();
        // Restoring the listener from the arguments on each creation puts it back after
        // onDestroyView has cleared it.
        Parcelable parcelable = args.getParcelable("Listener");
        if (parcelable instanceof ResultListener) {
            this.listener = (ResultListener)parcelable;
        }

        // newInstance sets only the ID forms of title and buttons; the string keys are fallbacks
        // used when an ID is 0.
        int titleId = getArguments().getInt("TitleID", 0);
        String title = getArguments().getString("Title", null);
        int messageId = getArguments().getInt("MessageID", 0);
        String message = getArguments().getString("Message", null);
        int positiveButtonTitleId = getArguments().getInt("PositiveButtonTitleID", 0);
        String positiveButtonTitle = getArguments().getString("PositiveButtonTitle", null);
        int negativeButtonTitleId = getArguments().getInt("NegativeButtonTitleID", 0);
        String negativeButtonTitle = getArguments().getString("NegativeButtonTitle", null);
        int contentViewId = getArguments().getInt("ContentView");
        String subTitle = getArguments().getString("SubTitle");
        String addressName = getArguments().getString("AddressName");
        String faxNumber = getArguments().getString("FaxNumber");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (titleId != 0) {
            builder.setTitle(titleId);
        } else if (title != null) {
            builder.setTitle(title);
        }

        if (messageId != 0) {
            builder.setMessage(messageId);
        } else if (message != null) {
            builder.setMessage(message);
        }

        if (positiveButtonTitleId != 0) {
            builder.setPositiveButton(positiveButtonTitleId, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    // First-press guard: OK stores 1 once, and presses before the next show are
                    // ignored.
                    if (clicked) {
                        return;
                    }

                    clicked = true;
                    result = 1;
                }
            });
        } else if (positiveButtonTitle != null) {
            builder.setPositiveButton(positiveButtonTitle, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (clicked) {
                        return;
                    }

                    clicked = true;
                    result = 1;
                }
            });
        }

        if (negativeButtonTitleId != 0) {
            builder.setNegativeButton(negativeButtonTitleId, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Cancel stores 2 under the same guard.
                    if (clicked) {
                        return;
                    }

                    clicked = true;
                    result = 2;
                }
            });
        } else if (negativeButtonTitle != null) {
            builder.setNegativeButton(negativeButtonTitle, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (clicked) {
                        return;
                    }

                    clicked = true;
                    result = 2;
                }
            });
        }

        // A non-empty name gets a line separator so the number appears on the next line: name
        // Office and number 0123 give Office, a line break, then 0123; an empty name adds nothing,
        // leaving just the number.
        if (addressName != null && !addressName.isEmpty()) {
            addressName = addressName.concat(System.lineSeparator());
        }
        // Both strings are required: if either was null in newInstance, its key is absent and
        // creating the dialog throws NullPointerException here.
        Objects.requireNonNull(addressName);
        Objects.requireNonNull(faxNumber);
        String addAddress = addressName.concat(faxNumber);
        if (contentViewId != 0) {
            LayoutInflater layoutInflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(contentViewId, null);
            // An empty or missing sub title leaves the address_name view with its layout text.
            if (subTitle != null && !subTitle.isEmpty()) {
                ((TextView) view.findViewById(R.id.address_name)).setText(subTitle);
            }
            // The combined name and number go into address_number only when a fax number is
            // present; an empty number leaves that view as laid out, even if a name was given.
            if (!faxNumber.isEmpty()) {
                ((TextView) view.findViewById(R.id.address_number)).setText(addAddress);
            }
            builder.setView(view);
        }

        AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialogInterface) {
                clicked = false;
                result = 0;
                if (listener != null) {
                    listener.onShown(getTag(), alertDialog);
                }
            }
        });

        // From API level 33 the dialog is passed to DialogUtils.applyApi33Settings.
        if (Build.VERSION.SDK_INT >= 33) {
            DialogUtils.applyApi33Settings((Dialog) alertDialog, false, true);
        }

        alertDialog.setCanceledOnTouchOutside(false);
        return (Dialog) alertDialog;
    }

    /**
     * Releases the listener when the view goes away; the next onCreateDialog restores it from the
     * arguments.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        listener = null;
    }
}
