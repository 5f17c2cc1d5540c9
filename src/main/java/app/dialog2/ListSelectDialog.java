/*
 * Shows a single-choice list whose title, buttons, layout and row strings all come from arguments
 * the caller sets, with one row checked at a time. onCreateDialog wraps each string in a
 * ChoiceEntry, starts with row 0 selected and checked, and publishes the list view and adapter in
 * public fields. A row tap moves the check mark from the previous selection to the tapped row. A
 * button press stores 1 or 2 in result, once per show.
 */
package app.dialog2;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import app.dialog.ConfigDialog;
import app.dialog2.choice.ChoiceEntry;
import app.dialog2.choice.ChoiceList;

import java.util.ArrayList;

/**
 * Single-choice list dialog built entirely from arguments the caller sets. After a button press,
 * adapter.selected holds the chosen row.
 */
public class ListSelectDialog extends ConfigDialog {
    /**
     * Set only when both a layout and strings are given; otherwise it stays null.
     */
    public ListView listView = null;

    /**
     * Holds the entries and the selected index; null when no list was built.
     */
    public ChoiceList adapter = null;

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        this.clicked = false;
        this.result = 0;
        Bundle args = requireArguments();
        Parcelable parcelable = args.getParcelable("Listener");
        if (parcelable instanceof ResultListener) {
            this.listener = (ConfigDialog.ResultListener)parcelable;
        }
        int titleId = getArguments().getInt("TitleID", 0);
        int positiveButtonTitleId = getArguments().getInt("PositiveButtonTitleID", 0);
        int negativeButtonTitleId = getArguments().getInt("NegativeButtonTitleID", 0);
        int contentViewId = getArguments().getInt("ContentView");
        // A missing ListStrings array skips the list entirely, leaving only the title and buttons.
        String[] listStrings = getArguments().getStringArray("ListStrings");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (titleId != 0)
            builder.setTitle(titleId);
        if (positiveButtonTitleId != 0)
            builder.setPositiveButton(positiveButtonTitleId, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // The first press wins: 1 for positive, and later presses before the
                            // next show are ignored.
                            if (clicked)
                                return;
                            clicked = true;
                            result = 1;
                        }
                    });
        if (negativeButtonTitleId != 0)
            builder.setNegativeButton(negativeButtonTitleId, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {
                            if (clicked)
                                return;
                            clicked = true;
                            result = 2;
                        }
                    });
        if (contentViewId != 0 && listStrings != null) {
            LayoutInflater layoutInflater = (LayoutInflater)requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(contentViewId, null);
            this.listView = view.findViewById(R.id.listview);
            ArrayList<ChoiceEntry> list = new ArrayList<>();
            for (String str : listStrings) {
                ChoiceEntry selectableItem = new ChoiceEntry();
                selectableItem.text = str;
                selectableItem.checked = false;
                list.add(selectableItem);
            }
            ChoiceList singleChoiceAdapter = new ChoiceList(getActivity(), 0, list);
            // Selection starts at row 0, matching the checked flag set on that row below.
            singleChoiceAdapter.selected = 0;
            singleChoiceAdapter.items = list;
            singleChoiceAdapter.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.adapter = singleChoiceAdapter;
            ChoiceEntry firstItem = this.adapter.getItem(0);
            if (firstItem != null)
                firstItem.checked = true;
            this.listView.setAdapter(this.adapter);
            this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                            // The old row is unchecked before selected moves, so a single entry
                            // stays checked: with row 0 selected, tapping row 2 unchecks row 0,
                            // sets selected to 2 and checks row 2.
                            ChoiceEntry selectableItem = adapter.getItem(adapter.selected);
                            if (selectableItem != null)
                                selectableItem.checked = false;
                            adapter.selected = position;
                            selectableItem = adapter.getItem(position);
                            if (selectableItem != null)
                                selectableItem.checked = true;
                            // Setting the adapter again makes the list rebuild its rows, so the
                            // moved check mark is drawn.
                            listView.setAdapter(adapter);
                        }
                    });
            builder.setView(view);
        }
        AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    public void onShow(DialogInterface dialogInterface) {
                        // Each show clears the last press before telling the listener the dialog
                        // is visible.
                        clicked = false;
                        result = 0;
                        if (listener != null)
                            listener.onShown(getTag(), alertDialog);
                    }
                });
        // Tapping outside the dialog does not dismiss it.
        alertDialog.setCanceledOnTouchOutside(false);
        return (Dialog)alertDialog;
    }
}
