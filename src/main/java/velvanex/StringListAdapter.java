/*
 * ArrayAdapter that shows each string from its items field in the TextView of
 * R.layout.item_string_list. The caller must set the public fields items and inflater after
 * construction, since getView uses both. A convertView passed in by the list is reused instead of
 * inflating a new row.
 */
package velvanex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public final class StringListAdapter extends ArrayAdapter<String> {
    public ArrayList items;
    public LayoutInflater inflater;

    public StringListAdapter(Context context, int resource, List values) {
        super(context, resource, values);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_string_list, parent, false);
        }

        // The text comes from items, not from the list given to the constructor, so both must hold
        // the same strings for the row count and contents to match.
        TextView view = (TextView)convertView.findViewById(R.id.string_list_adapter_get_view);
        view.setText(((String)this.items.get(position)));
        return convertView;
    }
}
