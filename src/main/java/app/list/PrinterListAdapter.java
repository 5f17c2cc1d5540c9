/*
 * Binds printer rows in a list, showing each item's title and subtitle. A tap on a row goes
 * through RowClickListener to the click listener the adapter was built with. Views are recycled
 * through a holder kept in the view's tag.
 */
package app.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.adapter.ItemListAdapter;
import app.model.ListItem;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CmsListFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public final class PrinterListAdapter extends ItemListAdapter<ListItem> {
    public static final class RowViewHolder {
        public FrameLayout container;
        public TextView titleView;
        public TextView subtitleView;
    }

    public PrinterListAdapter(Context context, CmsListFragment itemClickListener) {
        super(context, itemClickListener);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        RowViewHolder holder;
        // A null view means no recycled row is available, so the layout is inflated and its views
        // are looked up once; later rebinds reuse the holder from the tag.
        if (view == null) {
            view = this.inflater.inflate(R.layout.printer_row_item, parent, false);
            holder = new RowViewHolder();
            holder.container = view.findViewById(R.id.printer_item_layout);
            view.findViewById(R.id.wireless_icon);
            view.findViewById(R.id.checkbox_icon);
            holder.titleView = view.findViewById(R.id.textTitle);
            holder.subtitleView = view.findViewById(R.id.textStatus);
            view.setTag(holder);
        } else {
            holder = (RowViewHolder) view.getTag();
        }
        Object item = this.getItem(position);
        // A null item leaves a recycled row with its earlier text and click listener.
        if (item != null) {
            ListItem item1 = (ListItem) item;
            RowClickListener rowClickListener = new RowClickListener(this, item1);
            holder.titleView.setText(item1.title);
            holder.subtitleView.setText(item1.subtitle);
            holder.container.setOnClickListener(rowClickListener);
        }
        return view;
    }
}
