package listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Adapter of a single-choice list of name and detail rows; the selected row is shown activated.
 */
public class ListItemAdapter extends ArrayAdapter<ListItem2> {
	public List<ListItem2> items;
	public LayoutInflater inflater;

	public ListItemAdapter(Context context, int resource, List<ListItem2> items) {
		super(context, resource, items);
		this.items = items;
	}

	@NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		ListItem2 item = getItem(position);
		if (item != null) {
			((TextView) view.findViewById(android.R.id.text1)).setText(item.name);
			((TextView) view.findViewById(android.R.id.text2)).setText(item.detail);
			view.setActivated(item.selected);
		}
		return view;
	}
}
