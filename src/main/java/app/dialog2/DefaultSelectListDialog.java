/*
 * Builds a single-choice list dialog for the scan orientation setting, with a Cancel button and
 * one row marked as the default. newInstance stores the listener, the fixed title and Cancel
 * label, the item strings and the default index in the arguments. onCreateDialog turns each string
 * into an unchecked ChoiceEntry, checks the default row and hands the entries to a ChoiceList
 * adapter. The inherited clicked and result fields record the first button press, and the show
 * listener clears them.
 */
package app.dialog2;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import app.dialog2.choice.ChoiceEntry;
import app.dialog2.choice.ChoiceList;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;

import app.dialog.ListDialog;
import print.ui.DialogUtils;

import java.util.ArrayList;

public class DefaultSelectListDialog extends ListDialog {
    public static DefaultSelectListDialog newInstance(
            final ListResultListener listener,
            final String[] items,
            final int defaultSelectNum) {
        final DefaultSelectListDialog f = new DefaultSelectListDialog();
        Bundle args = new Bundle();

        // The listener is cast to Parcelable without a check, so it must implement Parcelable; a
        // null is stored as null and leaves the listener field unchanged later.
        args.putParcelable("Listener", (Parcelable) listener);
        args.putInt("TitleID", R.string.str_scansetting_document_scan_orientation);
        args.putInt("NegativeButtonTitleID", R.string.str_cancel);
        if (items != null) {
            args.putStringArray("ListStrings", items);
        }
        // Zero is left out because onCreateDialog reads 0 as its default anyway, so the first row
        // is the default in both cases.
        if (defaultSelectNum != 0) {
            args.putInt("DefaultSelectNum", defaultSelectNum);
        }
        args.putInt("ListStyle", 1);
        // The inflated layout must contain default_select_list, where the rows are shown.
        args.putInt("ContentView", R.layout.single_select_list);
        f.setArguments(args);
        return f;
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        clicked = false;
        result = 0;
        Bundle args = requireArguments();
        Parcelable parcelable = args.getParcelable("Listener");
        if (parcelable instanceof ListResultListener) {
            listener = (ListResultListener) parcelable;
        }

        int titleId = getArguments().getInt("TitleID", 0);
        // newInstance stores no positive button, so a dialog built by it gets only the Cancel
        // button, which stores result 2.
        int positiveButtonTitleID = getArguments().getInt("PositiveButtonTitleID", 0);
        int negativeButtonTitleID = getArguments().getInt("NegativeButtonTitleID", 0);
        String[] listStrings = getArguments().getStringArray("ListStrings");
        int defaultSelectNum = getArguments().getInt("DefaultSelectNum", 0);
        int contentViewId = getArguments().getInt("ContentView");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if ((titleId) != 0) {
            builder.setTitle(titleId);
        }

        if ((positiveButtonTitleID) != 0) {
            builder.setPositiveButton(positiveButtonTitleID, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (clicked) {
                        return;
                    }
                    clicked = true;
                    result = 1;
                }
            });
        }

        if ((negativeButtonTitleID) != 0) {
            builder.setNegativeButton(negativeButtonTitleID, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (clicked) {
                        return;
                    }
                    clicked = true;
                    result = 2;
                }
            });
        }

        // The list is built only when there is a layout and at least one string; otherwise the
        // dialog shows just its title and buttons.
        if ((contentViewId) != 0 && listStrings != null && listStrings.length > 0) {
            LayoutInflater inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                View view = inflater.inflate(contentViewId, null);
                ListView listView = view.findViewById(R.id.default_select_list);
                ArrayList<ChoiceEntry> items = new ArrayList<>();
                for (String item : listStrings) {
                    ChoiceEntry ci = new ChoiceEntry();
                    ci.text = item;
                    ci.checked = false;
                    items.add(ci);
                }
                ChoiceList adapter = new ChoiceList(getActivity(), 0, items);
                // The adapter's inflater is assigned directly after construction, before the
                // adapter is attached to the list.
                adapter.inflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                // An index past the end falls back to the first row: with 3 items and default 5, 3
                // - 1 = 2 is less than 5, so row 0 is selected.
                selectedIndex = defaultSelectNum;
                if ((listStrings.length - 1) < defaultSelectNum) {
                    selectedIndex = 0;
                }
                // Every ChoiceEntry is created unselected above, so only this row starts marked.
                ChoiceEntry item = adapter.getItem(selectedIndex);
                if (item != null) {
                    item.checked = true;
                }
                listView.setAdapter(adapter);
                builder.setView(view);
            }
        }

        // The built dialog is kept in the inherited dialog field, which the show listener passes
        // on to the listener.
        dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialogInterface) {
                clicked = false;
                result = 0;
                if (listener != null) {
                    listener.onShown(getTag(), dialog);
                }
            }
        });

        if (Build.VERSION.SDK_INT >= 33) {
            DialogUtils.applyApi33Settings((Dialog) dialog, false, true);
        }

        // Tapping outside the dialog does not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        return (Dialog) dialog;
    }
}
