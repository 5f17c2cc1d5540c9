package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CmsListFragment;

/**
 * List adapter over the items a list screen assigns; row clicks go to the screen's onClick.
 */
public abstract class ItemListAdapter<T> extends BaseAdapter {
    public final LayoutInflater inflater;
    public final CmsListFragment itemClickListener;
    public List<T> items;

    public ItemListAdapter(Context context, CmsListFragment itemClickListener) {
        this.inflater = LayoutInflater.from(context);
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (items != null && position >= 0 && position < items.size()) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
