/*
 * Shows an AlertDialog configured entirely from the fragment arguments: title, message, up to two
 * buttons, an optional custom layout, and flags for back-key and outside-touch closing. Button
 * clicks write 1 or 2 to the inherited result field, and handled ensures that only the first click
 * counts. A back release that follows a back press writes 2 and closes the dialog unless CloseBack
 * was false. The show listener resets this state and passes the dialog to the caller's listener,
 * which onDestroy releases. The setup matches the text-field dialog, without the text field or the
 * focus request.
 */
package app.dialog2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import app.dialog.ConfigDialog;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/********************************************************************************************//**
 * @file MessageDialogFragment.java
 ***********************************************************************************************/
public class MessageDialogFragment extends ConfigDialog {
	
	/***************************************************************************
	 * ダイアログ表示  .
	 **************************************************************************/
	@Override
	@NonNull
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		// Both start cleared; result stays 0 if the dialog ends without a button click or a
		// counted back release.
		this.handled = false;
		this.result = 0;

		// Back-key state for the key listener; keepOnBack is raised below when CloseBack is false
		// or absent.
		this.keepOnBack = false;
		this.backPressed = false;

		//
		// 呼び出し元のインターフェースを忘れない.
		//
		final Parcelable parcelable = requireArguments().getParcelable("Listener");
		// Only a ResultListener argument is kept.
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
		// 戻るキーによる終了を可能にするか
		final boolean closeBack = getArguments().getBoolean("CloseBack");
		// ボタン以外でのキャンセルを可能にするか
		final boolean canceledOnTouchOutside = getArguments().getBoolean("CanceledOnTouchOutside");

		// ダイアログ生成準備
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// A nonzero string resource ID beats plain text, and with neither the builder gets no
		// title; the message and buttons follow the same rule.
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
			builder.setMessage(message);
		}
		if (positiveButtonTitleId != 0) {
			builder.setPositiveButton(positiveButtonTitleId, new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int which) {
					// Once a button has set result, any further click before dismissal is ignored.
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
					// 2 is also what a counted back release writes, so the negative button and the
					// back key look the same to the caller.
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

		// getInt's default of 0 means no custom view; the layout is added as is, with no views
		// looked up in it.
		if (contentViewId != 0) {
			// コンテントビューインフレータの生成
			LayoutInflater inflater = (LayoutInflater)requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(contentViewId, null);
			builder.setView(view);
		}

		// An absent CloseBack reads false, so the back key is blocked unless the argument is true.
		if (!closeBack) {
			// 戻るキー無効
			this.keepOnBack = true;
		}

		//
		// ダイアログ生成
		//
		final AlertDialog dialog = builder.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public final void onShow(DialogInterface dialogInterface) {
				// Clear the click state each time the dialog appears, so a re-shown dialog records
				// a fresh choice.
				handled = false;
				result = 0;

				if (listener != null) {
					listener.onShown(getTag(), dialog);
				}
			}
		});

		// ダイアログのキー入力受け付け
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				CNMLACmnLog.outObjectMethod(3, this, "onKey", "keyCode=" + keyCode);

				// Saving and then clearing means that only the event directly after a back DOWN
				// sees the key as pressed.
				boolean _backKeyDown = backPressed;
				// 直前のDOWN状態を退避してクリア
				backPressed = false;

				// Consumed, so these keys have no effect while the dialog is showing.
				if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS) {
					// 他アプリまで渡さない
					return true;
				}
				if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
					// 他アプリまで渡さない
					return true;
				}
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					// 戻るキー対策フラグON
					backPressed = true;
				}
				// Example: DOWN then UP with CloseBack true gives result 2 and lets the dialog's
				// own back handling close it. With CloseBack false, the UP is consumed and the
				// dialog stays. An UP not preceded by a DOWN seen here is always consumed.
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					// 戻るキー対策
					if (!_backKeyDown) {
						// KEYACTION_DOWN後でなければ動作しない
						return true;
					}
					if (keepOnBack) {
						return true;
					}
					// キャンセルで戻ったことにする
					result = 2;
				}
				// Other keys and back DOWN go on to the dialog's default handling.
				return false;
			}
		});

		// ボタン以外でのキャンセルを可能にするか
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

		// ソフトキーボードを常に表示
		Window w = dialog.getWindow();
		// Asks for the soft keyboard whenever this window gains focus, the same setting as the
		// text-field dialog.
		w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		return dialog;
	}

	@Override
	public final void onDestroy() {
		// Dropping the listener after super.onDestroy leaves no reference from this fragment to
		// the caller's listener.
		super.onDestroy();

		//
		// 呼び出し元のインターフェース忘れ
		//
		this.listener = null;
	}
	
}
