package selectlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Shows each SelectableItem as a single-choice row, checked when its item is.
 */
public final class ItemAdapter extends ArrayAdapter<SelectableItem> {

    public ItemAdapter(Context context, int resource, List<SelectableItem> items) {
        super(context, resource, items);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) ((convertView != null) ? convertView
                : LayoutInflater.from(getContext()).inflate(
                        android.R.layout.simple_list_item_single_choice, parent, false));
        SelectableItem item = getItem(position);
        row.setText(item.text);
        row.setChecked(item.checked);
        return row;
    }
}
