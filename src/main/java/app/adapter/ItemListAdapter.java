package app.adapter;

import android.content.Context;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CmsListFragment;

/**
 * List adapter over the items a list screen assigns; row clicks go to the screen's onClick.
 * Counting and item lookup are the settings lists' adapter's; only the click target differs.
 */
public abstract class ItemListAdapter<T> extends adapter.ItemListAdapter<T> {
    public final CmsListFragment itemClickListener;

    public ItemListAdapter(Context context, CmsListFragment itemClickListener) {
        super(context, null);
        this.itemClickListener = itemClickListener;
    }
}
