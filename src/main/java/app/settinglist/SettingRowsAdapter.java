package app.settinglist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * Shows a job settings list. Each row shows its label and value, has the id that its screen tells
 * rows by, carries its type as tag and reports taps to the listener given.
 */
public abstract class SettingRowsAdapter<T extends SettingRow<?>> extends BaseAdapter {
    protected int rowId;
    private final LayoutInflater inflater;
    private final View.OnClickListener listener;

    protected SettingRowsAdapter(Context context, View.OnClickListener listener, int rowId) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.rowId = rowId;
    }

    /** The rows shown, from the list field that each screen sets. */
    protected abstract List<T> rows();

    @Override
    public int getCount() {
        return rows() == null ? 0 : rows().size();
    }

    @Override
    public T getItem(int position) {
        return rows().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(R.layout.send_setting_row, parent, false);
        T item = getItem(position);
        ((TextView) row.findViewById(R.id.send_setting_name)).setText(item.name);
        ((TextView) row.findViewById(R.id.send_setting_value)).setText(item.value);
        row.setId(rowId);
        row.setTag(item.type);
        row.setOnClickListener(listener);
        return row;
    }
}
