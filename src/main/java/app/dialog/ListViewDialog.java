/*
 * Shows a single-choice list inside a custom content layout. Tapping a row only moves the check
 * mark; the choice is confirmed with the positive button. onCreateDialog reads the same argument
 * keys as ListDialog but uses only resource ids for the title and buttons. It fills a ChoiceList
 * adapter with one ChoiceEntry per string and keeps the checked row in selectedIndex. The
 * inherited onDismiss and onCancel report result, selectedIndex and the tag, so a row tap alone
 * leaves result at 0 until a button or a cancel sets it.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import app.dialog2.choice.ChoiceEntry;
import app.dialog2.choice.ChoiceList;
import print.ui.DialogUtils;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * Reuses ListDialog's fields, listener type, and final onDismiss and onCancel, and replaces only
 * the dialog construction.
 */
public class ListViewDialog extends ListDialog
{
    @NonNull
    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        handled = false;
        result = 0;

        final Parcelable p = this.getArguments().getParcelable("Listener");
        if (p instanceof ListDialog.ListResultListener) {
            this.listener = (ListDialog.ListResultListener) p;
        }
        // Literal-string titles and labels are not read here, so only id-based arguments have any
        // effect.
        final int title_id = this.getArguments().getInt("TitleID", 0);
        final int p_title_id = this.getArguments().getInt("PositiveButtonTitleID", 0);
        final int n_title_id = this.getArguments().getInt("NegativeButtonTitleID", 0);
        final String[] items = this.getArguments().getStringArray("ListStrings");
        final int default_num = this.getArguments().getInt("DefaultSelectNum", 0);
        final int content_view_id = this.getArguments().getInt("ContentView");

        final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        if (title_id != 0) {
            builder.setTitle(title_id);
        }
        if (p_title_id != 0) {
            builder.setPositiveButton(p_title_id, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(final DialogInterface dialog, final int which) {
                    if (handled) {
                        return;
                    }
                    handled = true;
                    result = 1;
                }
            });
        }
        if (n_title_id != 0) {
            builder.setNegativeButton(n_title_id, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(final DialogInterface dialog, final int which) {
                    if (handled) {
                        return;
                    }
                    handled = true;
                    result = 2;
                }
            });
        }
        // The list is added only when a content layout id and at least one item are given. The
        // layout must contain a ListView with id lv.
        if (content_view_id != 0 && items != null && items.length > 0) {
            final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                final View layout = inflater.inflate(content_view_id, null);
                final ListView lv = (ListView) layout.findViewById(R.id.lv);

                ArrayList<ChoiceEntry> objects = new ArrayList<>();
                for (String text : items) {
                    final ChoiceEntry item = new ChoiceEntry();
                    item.text = text;
                    item.checked = false;
                    objects.add(item);
                }
                ChoiceList item_adapter = new ChoiceList(this.getActivity(), 0, objects);
                item_adapter.inflater = (LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // An out-of-range preselection falls back to row 0. For example, with 2 items and
                // default_num 4, 1 < 4, so row 0 is checked.
                this.selectedIndex = default_num;
                if (items.length - 1 < default_num) {
                    this.selectedIndex = 0;
                }
                final ChoiceEntry adapterItem = item_adapter.getItem(this.selectedIndex);
                if (adapterItem != null) {
                    adapterItem.checked = true;
                }

                lv.setAdapter(item_adapter);
                // A tap unchecks every other entry, checks the tapped one, records it and redraws
                // the rows. It does not touch handled or result, so the dialog stays open.
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                        for (int i = 0; i < objects.size(); i++) {
                            objects.get(i).checked = (i == position);
                        }
                        selectedIndex = position;
                        lv.invalidateViews();
                    }
                });
                builder.setView(layout);
            }
        }

        this.dialog = builder.create();
        this.dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface di) {
                // callback
                handled = false;
                // Each showing starts with no result, and onShown is called even when the tag is
                // null.
                result = 0;
                if (listener != null) {
                    listener.onShown(getTag(), dialog);
                }
            }
        });
        // Applied only on API 33 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            DialogUtils.applyApi33Settings(this.dialog, false, true);
        }
        this.dialog.setCanceledOnTouchOutside(false);

        return this.dialog;
    }
}
