package app.dialog2.choice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Adapter of a single-choice list. selected is the position of the checked row.
 */
public class ChoiceList extends ArrayAdapter<ChoiceEntry> {
	public int selected;
	public List<ChoiceEntry> items;
	public LayoutInflater inflater;

	public ChoiceList(Context context, int resource, List<ChoiceEntry> items) {
		super(context, resource, items);
		this.items = items;
	}

	@NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false);
		}
		CheckedTextView text = view.findViewById(android.R.id.text1);
		ChoiceEntry item = getItem(position);
		if (item != null) {
			text.setText(item.text);
			text.setChecked(item.checked);
		}
		return view;
	}
}
