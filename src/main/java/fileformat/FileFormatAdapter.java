package fileformat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each file format with its detail text below; the chosen row is marked as activated.
 */
public class FileFormatAdapter extends ArrayAdapter<FileFormatItem> {

    public FileFormatAdapter(Context context, int resource, List<FileFormatItem> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        FileFormatItem item = getItem(position);
        if (item != null) {
            ((TextView) view.findViewById(android.R.id.text1)).setText(item.name);
            ((TextView) view.findViewById(android.R.id.text2)).setText(item.pdf ? item.detail : null);
            view.setActivated(item.selected);
        }
        return view;
    }
}
