/*
 * Shows an AlertDialog listing the To and CC addresses passed as string arrays, each in its own
 * section of the custom layout. onCreateDialog reads the shared title, message and button
 * arguments and fills each address list through a plain ArrayAdapter. It hides a section whose
 * array is absent. Button clicks record 1 or 2 in the inherited result once per showing; the show
 * listener resets that state and reports the dialog to the caller's listener, and onDestroyView
 * drops the listener. Outside touches never cancel, and on API level 33 and above extra settings
 * from DialogUtils are applied.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import app.dialog.ConfigDialog;

import cpb.jp.co.canon.oip.android.cms.ui.dialog.appolon.CNDEAppolonListView;

import print.ui.DialogUtils;

/********************************************************************************************//**
 * @file RecipientListDialogFragment.java
 ***********************************************************************************************/
public class RecipientListDialogFragment extends ConfigDialog {
	
	/***************************************************************************
	 * ダイアログ表示  .
	 **************************************************************************/
	@Override
	@NonNull
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		// Cleared before the button listeners exist, so only the first click per showing sets
		// result.
		this.handled = false;
		this.result = 0;

		//
		// 呼び出し元のインターフェースを忘れない.
		//
		final Parcelable parcelable = requireArguments().getParcelable("Listener");
		// Only a ResultListener argument is stored; anything else leaves listener untouched.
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
		// メール一覧
		final String[] listToAddress = this.getArguments().getStringArray("ListToAddress");
		// Either array may be absent, in which case getStringArray gives null and the matching
		// section is hidden below.
		final String[] listCcAddress = this.getArguments().getStringArray("ListCcAddress");

		// ダイアログ生成準備
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// ID 0 with null text means no title; the same ID-first rule covers the message and both
		// buttons.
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
					// The first button click wins until onShow resets handled.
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

		// The layout must supply to_address_layout, cc_address_layout, to_address_list and
		// cc_address_list, because each section uses either its list or its container depending on
		// whether its array is present.
		if (contentViewId != 0) {
			// コンテントビューインフレータの生成
			LayoutInflater inflater = (LayoutInflater)requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(contentViewId, null);

			//
			// 宛先がない場合に非表示にするレイアウト
			//
			final LinearLayout linearToAddressLayout = (LinearLayout) view.findViewById(R.id.to_address_layout);
			final LinearLayout linearCcAddressLayout = (LinearLayout) view.findViewById(R.id.cc_address_layout);

			// 宛先一覧
			final CNDEAppolonListView toAddressList = (CNDEAppolonListView) view.findViewById(R.id.to_address_list);
			final CNDEAppolonListView ccAddressList = (CNDEAppolonListView) view.findViewById(R.id.cc_address_list);

			// To：宛先設定
			if (listToAddress != null) {
				// Each address becomes one row in the platform's single-line text item; an empty
				// but non-null array keeps the section visible with no rows.
				ArrayAdapter<String> arrayToAddressAdapter = new ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1, listToAddress);
				toAddressList.setAdapter(arrayToAddressAdapter);
			} else {
				// GONE hides the whole container, not just the list, so the empty section takes no
				// space.
				linearToAddressLayout.setVisibility(View.GONE);
			}

			// CC：宛先設定
			if (listCcAddress != null) {
				ArrayAdapter<String> arrayCcAddressAdapter = new ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1, listCcAddress);
				ccAddressList.setAdapter(arrayCcAddressAdapter);
			} else {
				linearCcAddressLayout.setVisibility(View.GONE);
			}

			builder.setView(view);
		}

		//
		// ダイアログ生成
		//
		final AlertDialog dialog = builder.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public final void onShow(DialogInterface dialogInterface) {
				// Reset so a re-shown dialog accepts one more click; the caller's listener then
				// gets the live dialog.
				handled = false;
				result = 0;

				if (listener != null) {
					listener.onShown(getTag(), dialog);
				}
			}
		});

		// Limited to API level 33 and newer, so older devices keep the builder's defaults.
		if (Build.VERSION.SDK_INT >= 33) {
			DialogUtils.applyApi33Settings(dialog, false, true);
		}

		// ボタン以外でのキャンセルを不可にする
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}

	/**
	 *  {@inheritDoc}
	 */
	@Override
	public final void onDestroyView() {
		// The listener is released when the dialog's view is torn down, earlier in the lifecycle
		// than the onDestroy the other dialogs here use.
		super.onDestroyView();

		//
		// 呼び出し元のインターフェース忘れ
		//
		this.listener = null;
	}
}
