/*
 * Shows a titled single-choice list built from the ListStrings argument, with row 0 checked at
 * start and taps moving the single check mark. Button presses record 1 or 2 in the inherited
 * result, with only the first press per showing counting. A key listener swallows the search key
 * and long menu presses. Because keepOnBack is set to true, it also handles the back key so that a
 * back press does not close the dialog. On API 33 and above the dialog also goes through
 * DialogUtils.applyApi33Settings.
 */
package app.dialog2;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

import app.dialog.ConfigDialog;
import app.dialog2.choice.ChoiceList;
import app.dialog2.choice.ChoiceEntry;
import print.ui.DialogUtils;

/**
 * リスト選択ダイアログ（タイトル付き）
 */
public class TitledListDialog extends ConfigDialog {

	/**
	 * Assigned only when both a layout and list strings are supplied; null otherwise.
	 */
	public ListView listView = null;

	public ChoiceList adapter = null;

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

		// Both the layout and the strings are required, and without either the dialog has only its
		// title and buttons.
		if (contentView != 0 && data != null) {
			LayoutInflater inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View content = inflater.inflate(contentView, null);

			this.listView = content.findViewById(R.id.layout_listView_main);

			List<ChoiceEntry> items = new ArrayList<ChoiceEntry>();

			for (String datum : data) {
				ChoiceEntry item = new ChoiceEntry();
				item.text = datum;
				item.checked = false;
				items.add(item);
			}

			// アダプターの生成と初期化
			Context activity = getActivity();
			ChoiceList choiceAdapter = new ChoiceList(activity, 0, items);
			choiceAdapter.selected = 0;
			choiceAdapter.items = items;
			choiceAdapter.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.adapter = choiceAdapter;
			// Row 0 starts checked, matching the adapter.selected value of 0 set just above.
			ChoiceEntry item = choiceAdapter.getItem(0);
			if (null != item) {
				item.checked = true;
			}
			this.listView.setAdapter(adapter);
			this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					// Null checks on both lookups let a tap proceed even if getItem returns null
					// for an index.
					ChoiceEntry old = adapter.getItem(adapter.selected);
					if (null != old) {
						old.checked = false;
					}
					adapter.selected = i;
					ChoiceEntry current = adapter.getItem(i);
					if (null != current) {
						current.checked = true;
					}
					// Reassigning the adapter makes the list redraw so the moved check mark shows.
					listView.setAdapter(adapter);
				}
			});

			builder.setView(content);
		}

		// With keepOnBack true, the key listener below consumes the back release, so the dialog
		// stays open on back.
		keepOnBack = true;

		// Dialog生成
		AlertDialog dialog = builder.create();
		final AlertDialog dlg = dialog;
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				clicked = false;
				result = 0;

				if (listener != null) {
					listener.onShown(getTag(), dlg);
				}
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(
					DialogInterface dialog, int keyCode, KeyEvent event) {
				CNMLACmnLog.outObjectMethod(3, this, "onKey", "keyCode=" + keyCode);
				// backPressed is read and cleared on every key event, so a back release counts
				// only if the event just before it was a back press. For example, DOWN sets it to
				// true, and the following UP reads true.
				boolean backPressed = TitledListDialog.this.backPressed;
				TitledListDialog.this.backPressed = false;
				// Long-pressed menu and the search key are consumed so they have no effect while
				// the dialog is up.
				if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS) {
					return true;
				} else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					TitledListDialog.this.backPressed = true;
				}
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					// A back release without a matching preceding press is swallowed.
					if (!backPressed) {
						return true;
					}
					if (keepOnBack) {
						return true;
					}
					// Reached only when keepOnBack is false: the result is recorded as negative
					// (2), and returning false lets normal back handling continue.
					result = 2;
					return false;
				} else {
					return false;
				}
			}
		});
		// Applied only on API level 33 (TIRAMISU) and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			DialogUtils.applyApi33Settings(dialog, true, false);
		}
		// Outside touches cannot cancel the dialog, so it closes through its buttons.
		dialog.setCanceledOnTouchOutside(false);


		return dialog;
	}
}
