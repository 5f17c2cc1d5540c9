/*
 * Shows a single-choice list with two preview images, where the visible image follows the selected
 * row. newInstance packs the listener, fixed title, button and layout resource IDs, the row
 * strings and an initial index into the arguments. onCreateDialog reads them back and builds
 * ChoiceEntry rows into a ChoiceList adapter. It keeps each entry's checked flag, adapter.selected
 * and image visibility in step on every click. Button presses record 1 or 2 in the inherited
 * result once per showing.
 */
package app.dialog2;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import app.dialog.ConfigDialog;
import app.dialog2.choice.ChoiceEntry;
import app.dialog2.choice.ChoiceList;

/**
 * The public view and adapter fields are assigned only when a content layout is inflated;
 * otherwise they stay null.
 */
public class ImageChoiceDialog extends ConfigDialog {

	public ListView listView = null;

	public ImageView firstImage = null;

	public ImageView secondImage = null;

	public ChoiceList adapter = null;

	@NonNull
	public static ImageChoiceDialog newInstance(ResultListener listener, String[] strings, int select ) {
		ImageChoiceDialog fragment = new ImageChoiceDialog();
		Bundle args = new Bundle();
		args.putParcelable("Listener", (Parcelable) listener);
		args.putInt("TitleID", R.string.str_resolution_title);
		args.putInt("PositiveButtonTitleID", R.string.ok);
		args.putInt("NegativeButtonTitleID", R.string.str_cancel);
		args.putInt("ContentView", R.layout.dialog_radio_image_list);
		if (null != strings) {
			args.putStringArray("ListStrings", strings);
		}
		// Omitting 0 is harmless because onCreateDialog reads DefaultSelectNum with a default of
		// 0.
		if (0 != select) {
			args.putInt("DefaultSelectNum",select);
		}
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * {@inheritDoc}
	 */
	@NonNull
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		int title;
		int positive;
		int negative;
		int contentView;

		// フラグの初期化
		this.clicked = false;
		this.result = 0;

		// Listener登録
		Parcelable p = requireArguments().getParcelable("Listener");
		if (p instanceof ResultListener) {
			this.listener = (ResultListener) p;
		}

		// タイトル・ボタン・コンテントビューの取得
		title = getArguments().getInt("TitleID", 0);
		positive = getArguments().getInt("PositiveButtonTitleID", 0);
		negative = getArguments().getInt("NegativeButtonTitleID", 0);
		contentView = getArguments().getInt("ContentView");
		String[] data = getArguments().getStringArray("ListStrings");
		int select = getArguments().getInt("DefaultSelectNum", 0);

		// AlertDialog の生成
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (title != 0) {
			builder.setTitle(title);
		}
		if (positive != 0) {
			builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (clicked) {
						return;
					}
					clicked = true;
					result = 1;
				}
			});
		}
		if (negative != 0) {
			builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (clicked) {
						return;
					}
					clicked = true;
					result = 2;
				}
			});
		}

		if (contentView != 0 ) {
			LayoutInflater inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View content = inflater.inflate(contentView, null);

			this.firstImage = content.findViewById(R.id.choice_image_1);
			this.secondImage = content.findViewById(R.id.choice_image_2);
			this.listView = content.findViewById(R.id.listview_dialog_choice);

			// Each string becomes one unchecked entry, in array order, and the index of an entry
			// matches its list position.
			List<ChoiceEntry> items = new ArrayList<>();

			for (String datum : data) {
				ChoiceEntry item = new ChoiceEntry();
				item.text = datum;
				item.checked = false;
				items.add(item);
			}

			// アダプターの生成と初期化
			Context activity = getActivity();
			ChoiceList choiceAdapter = new ChoiceList(activity, 0, items);
			// The 0 here is overwritten by the requested index a few lines below.
			choiceAdapter.selected = 0;
			choiceAdapter.items = items;
			choiceAdapter.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.adapter = choiceAdapter;
			// Only the initially requested row is checked, so exactly one entry carries the check
			// mark when the dialog opens.
			ChoiceEntry item = choiceAdapter.getItem(select );
			if (null != item) {
				item.checked = true;
			}
			adapter.selected = select;
			// Index 0 shows only the first image, index 1 only the second, and any other index
			// hides both; for example, select 2 sets both to GONE.
			if (0 == select) { this.firstImage.setVisibility(View.VISIBLE);
				this.secondImage.setVisibility(View.GONE);
			} else if ( 1 == select){
				this.firstImage.setVisibility(View.GONE);
				this.secondImage.setVisibility(View.VISIBLE);
			} else {
				this.firstImage.setVisibility(View.GONE);
				this.secondImage.setVisibility(View.GONE);
			}
			this.listView.setAdapter(adapter);
			this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					((ChoiceEntry) adapter.getItem(adapter.selected)).checked = false;
					adapter.selected = i;
					((ChoiceEntry) adapter.getItem(i)).checked = true;
					// Reassigning the adapter makes the list rebuild its rows so the changed check
					// marks are drawn.
					listView.setAdapter(adapter);
                    // Same index-to-image mapping as at creation: tapping row 1 hides the first
                    // image and shows the second.
                    if (0 == i) { firstImage.setVisibility(View.VISIBLE);
					    secondImage.setVisibility(View.GONE);
                    } else if (1 == i) {
                    	firstImage.setVisibility(View.GONE);
                    	secondImage.setVisibility(View.VISIBLE);
                    } else {
                        firstImage.setVisibility(View.GONE);
                        secondImage.setVisibility(View.GONE);
                    }
				}
			});

			builder.setView(content);
		}

		// Dialog生成
		AlertDialog dialog = builder.create();
		final AlertDialog dlg = dialog;
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				// Clearing here resets the one-press guard each time the dialog is shown.
				clicked = false;
				result = 0;

				if (listener != null) {
					listener.onShown(getTag(), dlg);
				}
			}
		});
		// Outside touches cannot cancel the dialog, so it closes through its buttons or other
		// cancel paths.
		dialog.setCanceledOnTouchOutside(false);


		return dialog;
	}
}
