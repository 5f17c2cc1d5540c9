package adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.BaseFragment;

/**
 * List adapter over items that the settings builder assigns; row clicks go to the listener
 * fragment.
 */
public abstract class ItemListAdapter<T> extends BaseAdapter {
    public final LayoutInflater inflater;
    public final Resources resources;
    public BaseFragment listener;
    public List<T> items;

    public ItemListAdapter(Context context, BaseFragment listener) {
        this.inflater = LayoutInflater.from(context);
        this.resources = context.getResources();
        this.listener = listener;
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
