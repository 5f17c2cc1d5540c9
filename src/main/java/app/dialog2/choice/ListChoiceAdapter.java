package app.dialog2.choice;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import java.util.List;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * Adapter of the tray choice list. selected is the position of the checked row; a row whose
 * tray string is given shows the tray image.
 */
public class ListChoiceAdapter extends ArrayAdapter<ChoiceEntry> {
	public int selected;
	public final String[] inputTrayImages;
	public final LayoutInflater inflater;

	public ListChoiceAdapter(Context context, List<ChoiceEntry> items, String[] inputTrayImages) {
		super(context, 0, items);
		this.inputTrayImages = inputTrayImages;
		this.inflater = LayoutInflater.from(context);
	}

	@NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.list_choice_row, parent, false);
		}
		CheckedTextView text = view.findViewById(R.id.list_choice_row_text);
		ImageView tray = view.findViewById(R.id.list_choice_row_tray);
		ChoiceEntry item = getItem(position);
		if (item != null) {
			text.setText(item.text);
			text.setChecked(item.checked);
		}
		boolean hasTray = inputTrayImages != null && position < inputTrayImages.length
				&& !TextUtils.isEmpty(inputTrayImages[position]);
		tray.setVisibility(hasTray ? View.VISIBLE : View.GONE);
		return view;
	}
}
