package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * Sends a row button's tap (detail icon, delete) to the ListView's item-click listener. group must
 * be that ListView.
 */
public final class ItemClickListener implements View.OnClickListener {

    public final ViewGroup group;
    public final int position;

    public ItemClickListener(ViewGroup group, int position) {
        this.group = group;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        ListView o = (ListView) group;
        // The resource id stands in for the position-based row id.
        long id = R.id.notification_detail;
        o.performItemClick(view, position, id);
    }

}
