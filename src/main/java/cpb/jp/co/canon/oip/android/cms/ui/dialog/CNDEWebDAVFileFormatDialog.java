/*
 * Shows a single-choice list of file formats inside a custom layout instead of the parent's
 * built-in list, with a name and a detail line on each row. It reads the same listener, title and
 * button arguments as CNDEListDialog, plus ListItemName, ListItemDetail and ContentView. It marks
 * the default entry as selected and hands the rows to a FileFormatAdapter. The button handlers
 * record buttonResult, and the inherited onCancel and onDismiss report buttonResult and
 * selectedIndex to the listener when the dialog closes.
 */
package cpb.jp.co.canon.oip.android.cms.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import app.scansettings.SettingLabels;
import fileformat.FileFormatAdapter;
import fileformat.FileFormatItem;

/**
 * List Check Dialog.
 *
 */
public class CNDEWebDAVFileFormatDialog extends CNDEListDialog {
    /** No value. */
    public static final int NO_VALUE2 = 0;

    /**
     * This replaces the parent's dialog construction entirely. super.onCreateDialog is not called,
     * so the parent's ListStrings and ListStyle arguments are not read.
     */
    @Override
    @NonNull
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // initialize.
        buttonPressed = false;
        buttonResult = 0;

        // Argument.
        Parcelable prcListener = getArguments()
                .getParcelable("Listener");            // Listener.
        // The listener comes back from the arguments as a Parcelable. A value that does not
        // implement ListDialogListener leaves listener unchanged.
        if (prcListener instanceof ListDialogListener) {
            listener = (ListDialogListener) prcListener;
        }
        // For the title and each button, a nonzero resource ID takes precedence over the string
        // variant. A zero ID falls through to the string, and if both are absent the element is
        // left out.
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
                .getStringArray("ListItemName");            // String array (List items).
        final String[] listDetail = getArguments()
                .getStringArray("ListItemDetail");            // String array (List detail).
        final int defaultSelectNum = getArguments()
                .getInt("DefaultSelectNum", NO_VALUE2);  // Default Select Number.
        final int nContentView = getArguments()
                .getInt("ContentView");            // Content View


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
                    // The buttonPressed guard keeps only the first click. Positive stores 1 and
                    // negative stores 2, and the value stays until the next show resets it.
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
        if (nContentView != 0 &&
                listStrings != null && listStrings.length > 0 &&
                listDetail != null && listDetail.length > 0) {

            LayoutInflater inflater =
                    (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout must contain a ListView with id listView. It is inflated without a parent
            // and attached to the dialog by setView.
            View view = inflater.inflate(nContentView, null);

            final ListView listView = (ListView) view.findViewById(R.id.listView);

            final ArrayList<FileFormatItem> listFileFormatData = new ArrayList<>();
            // Rows are built by index over listStrings, so listDetail needs at least as many
            // entries. The last constructor argument is true only for the row whose name equals
            // the label returned for PDF.
            for (int i = 0; i < listStrings.length; i++) {
                listFileFormatData.add(new FileFormatItem(listStrings[i],
                        listDetail[i],
                        false,
                        (listStrings[i] != null &&
                                listStrings[i].equals(SettingLabels.getLabel("PDF")))));
            }

            ArrayAdapter<FileFormatItem> adapter = new FileFormatAdapter(
                    getActivity(),
                    0,
                    listFileFormatData);

            // Clamp the default index. With 3 items, a default of 2 keeps index 2, while 5 lies
            // beyond the last index 2 and falls back to 0.
            selectedIndex = defaultSelectNum;
            if (listStrings.length - 1 < defaultSelectNum) {
                selectedIndex = 0;
            }
            // The item is marked before setAdapter, so the first drawn list shows the default row
            // as chosen. No item click listener is set in this method, so here selectedIndex only
            // takes this default.
            adapter.getItem(selectedIndex).selected = true;
            listView.setAdapter(adapter);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            builder.setView(view);
        }

        // Cancellation is prohibited to the exterior touch of the dialog.
        alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                buttonPressed = false;
                buttonResult = 0;
                if (listener != null) {
                    // Each show clears the recorded button. The listener is notified without
                    // checking that the tag is non-null, which differs from the parent.
                    listener.onDialogShown(getTag(), alertDialog);
                }
            }
        });
        // Touching outside does not cancel. A cancel by other means goes through the inherited
        // onCancel, which records 2 unless a button was already pressed.
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }
}
