/*
 * Builds an alert dialog that lists conflicting settings, configured entirely from the fragment's
 * arguments bundle. onCreateDialog reads the title, message and button labels, a layout ID and a
 * map of setting names to values. It then fills a ListView in the inflated layout with one row per
 * map entry. A button press records 1 (positive) or 2 (negative) in the inherited result field.
 * The inherited clicked flag lets only the first press count, and showing the dialog clears both
 * and notifies the listener.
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
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import java.util.Map;

import app.dialog.ConfigDialog;
import app.print.model2.JobType;

/**
 * 競合する設定の表示ダイアログ
 */
public class ConflictSettingDialog extends ConfigDialog {

	/**
	 * {@inheritDoc}
	 */
	@NonNull
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		int title;
		String titleStr;
		int message;
		String messageStr;
		int positive;
		String positiveStr;
		int negative;
		String negativeStr;
		int contentView;

		// フラグの初期化
		this.clicked = false;
		this.result = 0;

		// Listener登録
		Parcelable p = requireArguments().getParcelable("Listener");
		// The instanceof test means a missing or non-listener parcelable leaves the listener field
		// untouched instead of failing the cast.
		if (p instanceof ResultListener) {
			this.listener = (ResultListener) p;
		}

		// For each title, message and button pair, a nonzero resource ID wins over the plain
		// string, and if both are absent (0 and null) that part is not set. For example, TitleID 0
		// with Title "X" gives the title "X".
		title = getArguments().getInt("TitleID", 0);
		titleStr = getArguments().getString("Title", null);
		message = getArguments().getInt("MessageID", 0);
		messageStr = getArguments().getString("Message", null);
		positive = getArguments().getInt("PositiveButtonTitleID", 0);
		positiveStr = getArguments().getString("PositiveButtonTitle", null);
		negative = getArguments().getInt("NegativeButtonTitleID", 0);
		negativeStr = getArguments().getString("NegativeButtonTitle", null);
		// ContentView defaults to 0 when absent, which skips the whole list-building block below.
		contentView = getArguments().getInt("ContentView");
		// A null map here leaves the inflated list without an adapter, while the rest of the
		// dialog is still built.
		Map<String, String> conflictSetting = (Map<String, String>) getArguments().getSerializable("ConflictSetting");
        JobType jobType = (JobType) getArguments().getSerializable("jobType");
		// AlertDialog の生成
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (title != 0) {
			builder.setTitle(title);
		} else if (titleStr != null) {
			builder.setTitle(titleStr);
		}
		if (message != 0) {
			builder.setMessage(message);
		} else if (messageStr != null) {
			builder.setMessage(messageStr);
		}
		if (positive != 0) {
			builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The clicked guard makes the first press final, so a later press of either
					// button in the same showing cannot overwrite result.
					if (clicked) {
						return;
					}
					clicked = true;
					result = 1;
				}
			});
		} else if (positiveStr != null) {
			builder.setPositiveButton(positiveStr, new DialogInterface.OnClickListener() {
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
		} else if (negativeStr != null) {
			builder.setNegativeButton(negativeStr, new DialogInterface.OnClickListener() {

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

		if (contentView != 0) {
			LayoutInflater inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View content = inflater.inflate(contentView, null);

			if (null != conflictSetting) {
				// The array is sized from the map and filled in the map's iteration order, so the
				// rows appear in that order.
				String[] texts = new String[conflictSetting.size()];
				int i = 0;
				for (Map.Entry<String, String> set : conflictSetting.entrySet()) {
					String key = set.getKey();
					// The label stays empty unless a context exists, the job type's ordinal is 2
					// and the key is one of the three handled cases. Otherwise the prefix passed
					// on is just ":".
					String value = "";
                    // ジョブ種別に応じて項目名を取得する
                    Context context = getContext();
                    if (context != null && jobType.ordinal() == 2) {
                        switch (key) {
                            case "fileName" -> value = context.getString(R.string.str_scan_file_name);
                            case "ccDestinationAddress" ->
                                    value = context.getString(R.string.str_scan_destination);
                            case "Resolution" ->
                                    value = context.getString(R.string.str_hnd_resolution);
                        }
                    }
					texts[i] = androidx.compose.foundation.PrefixConcat.concat(value + ":", set.getValue());
					i++;

				}
				ArrayAdapter<String> adapter
						= new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, texts);

				// The layout named by ContentView must contain conflict_listview for the adapter
				// to be attached.
				ListView listView = content.findViewById(R.id.conflict_listview);
				listView.setAdapter(adapter);
			}

			builder.setView(content);
		}

		// Dialog生成
		AlertDialog dialog = builder.create();
		final AlertDialog dlg = dialog;
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				// Clearing here as well as at creation resets the one-press guard whenever the
				// dialog is shown again.
				clicked = false;
				result = 0;

				if (listener != null) {
					listener.onShown(getTag(), dlg);
				}
			}
		});
		// Outside touches do not cancel the dialog, so a result is normally set through one of its
		// buttons.
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}
}
