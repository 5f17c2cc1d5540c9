package app.itemlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * Shows the fax job settings rows. Each row carries its ItemType as tag and reports taps to the
 * listener given.
 */
public class ItemListAdapter extends BaseAdapter {
    public ArrayList<LantedorResultEvent> itemList = new ArrayList<>();
    private final LayoutInflater inflater;
    private final View.OnClickListener listener;

    public ItemListAdapter(Context context, View.OnClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return itemList == null ? 0 : itemList.size();
    }

    @Override
    public LantedorResultEvent getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(R.layout.send_setting_row, parent, false);
        LantedorResultEvent item = getItem(position);
        ((TextView) row.findViewById(R.id.send_setting_name)).setText(item.name);
        ((TextView) row.findViewById(R.id.send_setting_value)).setText(item.value);
        row.setId(R.id.jobReNumMainBlock);
        row.setTag(item.type);
        row.setOnClickListener(listener);
        return row;
    }
}
