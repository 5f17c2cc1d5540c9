/*
 * Puts the row item's tag on the clicked view before handing the click to the adapter's shared
 * listener, so that listener can tell rows apart by the view's tag.
 */
package app.list;

import android.view.View;

import app.model.ListItem;

public final class RowClickListener implements View.OnClickListener {
    public final PrinterListAdapter listAdapter;
    public final ListItem item;

    public RowClickListener(PrinterListAdapter adapter, ListItem item) {
        this.listAdapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        view.setTag(this.item.tag);
        this.listAdapter.itemClickListener.onClick(view);
    }
}
