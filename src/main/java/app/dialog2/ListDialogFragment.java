/*
 * Shows an AlertDialog whose custom layout holds a single-choice list built from the ListStrings
 * argument, keeping exactly one entry checked. onCreateDialog reads the shared title, message and
 * button arguments and turns each string into an unchecked ChoiceEntry. It checks entry 0 and
 * wires a click handler that moves the check mark and re-sets the adapter. The public adapter
 * field exposes selected and the entries, so code holding the fragment can read the chosen
 * position after a button sets the inherited result to 1 or 2. There is no key listener, and
 * touches outside never cancel.
 */
package app.dialog2;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import app.dialog2.choice.ChoiceEntry;
import app.dialog2.choice.ChoiceList;

import app.dialog.ConfigDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/********************************************************************************************//**
 * @file ListDialogFragment.java
 ***********************************************************************************************/
public class ListDialogFragment extends ConfigDialog {
	
	/**
	 * 一覧.
	 */
	public ListView listView = null;

	/**
	 * アダプタ.
	 */
	public ChoiceList adapter = null;

	/***************************************************************************
	 * ダイアログ表示  .
	 **************************************************************************/
	@Override
	@NonNull
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		// Per-show click state: only the first button click is recorded, until onShow resets it.
		this.handled = false;
		this.result = 0;

		//
		// 呼び出し元のインターフェースを忘れない.
		//
		final Parcelable parcelable = requireArguments().getParcelable("Listener");
		// Kept only when the Listener argument is a ResultListener.
		if (parcelable instanceof ResultListener) {
			this.listener = (ResultListener)parcelable;
		}

		//
		// 引数の指定がある場合、生成
		//
		// タイトル(タイトルIDを優先する)
		final int titleId = getArguments().getInt("TitleID", 0);
		final String title = getArguments().getString("Title", null);
		// メッセージ(メッセージIDを優先する)
		final int messageId = getArguments().getInt("MessageID", 0);
		final String message = getArguments().getString("Message", null);
		// ＯＫボタン(ボタンタイトルIDを優先する)
		final int positiveButtonTitleId = getArguments().getInt("PositiveButtonTitleID", 0);
		final String positiveButtonTitle = getArguments().getString("PositiveButtonTitle", null);
		// キャンセルボタン(ボタンタイトルIDを優先する)
		final int negativeButtonTitleId = getArguments().getInt("NegativeButtonTitleID", 0);
		final String negativeButtonTitle = getArguments().getString("NegativeButtonTitle", null);
		// コンテントビュー
		final int contentViewId = getArguments().getInt("ContentView");
		// 一覧データ
		final String[] listStrings = getArguments().getStringArray("ListStrings");

		// ダイアログ生成準備
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// A nonzero ID beats the text, and ID 0 with null text leaves the title unset; the message
		// and both buttons follow the same rule.
		if (titleId != 0) {
			// タイトルIDを設定
			builder.setTitle(titleId);
		} else if (title != null) {
			// タイトルを設定
			builder.setTitle(title);
		}
		if (messageId != 0) {
			// メッセージIDを設定
			builder.setMessage(messageId);
		} else if (message != null) {
			// メッセージを設定
			builder.setMessage(message);
		}
		if (positiveButtonTitleId != 0) {
			builder.setPositiveButton(positiveButtonTitleId, new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int which) {
					// The first click sets handled, so later taps before dismissal leave result at
					// the value first set.
					if (handled) {
						return;
					}
					handled = true;
					result = 1;
				}
			});
		} else if (positiveButtonTitle != null) {
			builder.setPositiveButton(positiveButtonTitle, new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int which) {
					if (handled) {
						return;
					}
					handled = true;
					result = 1;
				}
			});
		}
		if (negativeButtonTitleId != 0) {
			builder.setNegativeButton(negativeButtonTitleId, new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int which) {
					if (handled) {
						return;
					}
					handled = true;
					result = 2;
				}
			});
		} else if (negativeButtonTitle != null) {
			builder.setNegativeButton(negativeButtonTitle, new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int which) {
					if (handled) {
						return;
					}
					handled = true;
					result = 2;
				}
			});
		}

		// The list, entries and adapter are built only for a nonzero ContentView; otherwise
		// listView and adapter stay null. The layout must contain app_dialog2_list.
		if (contentViewId != 0) {
			// コンテントビューインフレータの生成
			LayoutInflater inflater = (LayoutInflater)requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(contentViewId, null);

			// 一覧
			this.listView = (ListView)view.findViewById(R.id.app_dialog2_list);

			// リスト配列生成
			List<ChoiceEntry> items = new ArrayList<ChoiceEntry>();
			// ListStrings is iterated directly, so it must be present whenever ContentView is
			// given; each string becomes one unchecked entry, in order.
			for (String s : listStrings) {
				ChoiceEntry item0 = new ChoiceEntry();
				item0.text = s;
				item0.checked = false;
				items.add(item0);
			}

			// アダプタ生成
			Context activity = getActivity();
			// The selection index, item list and inflater are written straight to the adapter's
			// public fields after construction, with the selection starting at position 0.
			ChoiceList choiceAdapter = new ChoiceList(activity, 0, items);
			choiceAdapter.selected = 0;
			choiceAdapter.items = items;
			choiceAdapter.inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.adapter = choiceAdapter;

			// 0番目選択
			ChoiceEntry item = adapter.getItem(0);
			if (item != null) {
				item.checked = true;
			}
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Example: with selected 0, tapping position 2 unchecks entry 0, stores 2,
					// then checks entry 2, so exactly one entry stays checked.
					ChoiceEntry item = adapter.getItem(adapter.selected);
					if (item != null) {
						item.checked = false;
					}
					adapter.selected = position;
					item = adapter.getItem(position);
					if (item != null) {
						item.checked = true;
					}
					// Setting the same adapter again makes the list rebuild its rows, so the
					// changed checked flags are drawn.
					listView.setAdapter(adapter);
				}
			});

			builder.setView(view);
		}

		//
		// ダイアログ生成
		//
		final AlertDialog dialog = builder.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public final void onShow(DialogInterface dialogInterface) {
				// Reset on each show so a re-shown dialog takes a new button click; the caller's
				// listener then receives the live dialog.
				handled = false;
				result = 0;

				if (listener != null) {
					listener.onShown(getTag(), dialog);
				}
			}
		});

		// ボタン以外でのキャンセルを不可にする
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}
}
