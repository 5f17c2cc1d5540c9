package app.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * Shows the fax job settings rows. Each row carries its Kind as tag and reports taps to the
 * listener given.
 */
public class ConnectIdClickListener extends BaseAdapter {
    public ArrayList<LantedorResultEvent> items = new ArrayList<>();
    private final LayoutInflater inflater;
    private final View.OnClickListener listener;

    public ConnectIdClickListener(Context context, View.OnClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public LantedorResultEvent getItem(int position) {
        return items.get(position);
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
        row.setId(R.id.image);
        row.setTag(item.type);
        row.setOnClickListener(listener);
        return row;
    }
}
