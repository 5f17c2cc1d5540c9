/*
 * Wraps a ProgressDialog in a dialog fragment and reports its events to a ProgressListener read
 * from the arguments. newInstance packs the listener, the message, the negative button label, a
 * maximum of 100 and the style flag into the arguments. onCreateDialog builds the ProgressDialog
 * once and keeps it in progressDialog until onDismiss clears it. The inherited result field is 0
 * after showing and 2 after a cancel or a negative click, and onDismiss passes that value with the
 * tag to onDialogDismissed.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.dialog.AlertDialogFragment;
import print.ui.DialogUtils;

public class ProgressDialogFragment extends AlertDialogFragment {

    /**
     * DialogFragmentの各種イベントを通知するリスナーインターフェース
     */
    public interface ProgressListener {

        /**
         * ダイアログが表示された時に通知される。
         * @param tag 表示したダイアログのタグ
         * @param dialog 表示されたダイアログ
         */
        void onDialogShown(String tag, AlertDialog dialog);

        /**
         * ダイアログが閉じられた時に通知される。
         * @param result 選択されたボタンを表す値
         * @param tag 表示したダイアログのタグ
         */
        void onDialogDismissed(int result, String tag);

        /**
         * ダイアログがキャンセルされた時に通知される。
         * @param tag 表示したダイアログのタグ
         */
        void onDialogCancelled(String tag);
    }

    /**
     * Taken from the Listener argument in onCreateDialog; it stays null when none was passed or
     * when the argument is not a ProgressListener.
     */
    @Nullable
    public ProgressListener listener = null;

    /**
     * onCreateDialog returns this cached dialog while it is non-null, and onDismiss sets it back
     * to null, so the next creation builds a new dialog.
     */
    @Nullable
    public ProgressDialog progressDialog = null;

    /**
     * 新しいインスタンスを作成します。
     * @param listener ダイアログイベントを通知する#ProgressListener
     * @param negativeButtonTitle ネガティブボタンの文字列
     * @param cancelable ダイアログをキャンセル可能にするかどうか
     * @return 作成したインスタンス
     */
    @NonNull
    public static ProgressDialogFragment newInstance(ProgressListener listener, @Nullable String message,
                                        @Nullable String negativeButtonTitle, boolean cancelable) {

        ProgressDialogFragment fragment = new ProgressDialogFragment();

        Bundle args = new Bundle();
        if (listener != null) {
            // The listener is stored as a Parcelable, so it must also implement Parcelable; any
            // other object makes this cast throw ClassCastException.
            args.putParcelable("Listener", (Parcelable) listener);
        }
        if (message != null) {
            args.putString("Message", message);
        }
        if (negativeButtonTitle != null) {
            args.putString("NegativeButtonTitle", negativeButtonTitle);
        }
        args.putInt("Max", 100);
        // This is true for every instance built here, which makes onCreateDialog use
        // STYLE_SPINNER; no Title argument is put, so these dialogs have no title.
        args.putBoolean("ProgressStyle", true);
        fragment.setCancelable(cancelable);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * ダイアログがキャンセルされた時に呼び出されます。
     * @param dialog キャンセルされたダイアログ
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);

        // ダイアログの結果をあらかじめ設定しておく
        result = 2;

        if (listener != null) {
            // Without a tag, the listener is not told of the cancel.
            if (getTag() != null) {
                listener.onDialogCancelled(getTag());
            }
        }
    }

    /**
     * ダイアログクラスを作成します。
     *
     * @param savedInstanceState 状態情報が格納されたBndle
     * @return 作成されたダイアログ
     */
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // フラグの初期化
        clicked = false;
        result = 0;

        Parcelable parcelable;
        String title;
        String message;
        String negativeButtonTitle;
        boolean style;
        int progressMax;

        // リスナーオブジェクトの取得
        parcelable = getArguments().getParcelable("Listener");

        if (parcelable instanceof ProgressListener) {
            this.listener = (ProgressListener) parcelable;
        }

        // ダイアログ表示内容
        title = getArguments().getString("Title", null);

        message = getArguments().getString("Message", null);

        // ネガティブボタン文字列の取得
        negativeButtonTitle = getArguments().getString("NegativeButtonTitle", null);

        // プログレスダイアログの最大値を取得
        progressMax = getArguments().getInt("Max");

        // progressまたはspinnerの取得
        style = getArguments().getBoolean("ProgressStyle");

        // 既にダイアログがある場合はそのまま返す
        if (progressDialog != null) {
            // The dialog is reused as it is, so the arguments read above do not change an existing
            // dialog.
            return progressDialog;
        }

        // ダイアログの生成
        progressDialog = new ProgressDialog(getActivity());

        // タイトル
        if (title != null) {
            progressDialog.setTitle(title);
        }

        // メッセージ
        if (message != null) {
            progressDialog.setMessage(message);
        }

        // Negativeボタン
        if (negativeButtonTitle != null) {
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButtonTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // ボタンからのキャンセルは、連続クリックしてイベントを呼ばないようする
                    if (clicked) {
                        return;
                    }

                    // ボタンクリックを保持する
                    clicked = true;

                    // ダイアログの結果を設定する
                    result = 2;

                    // A button click dismisses the dialog rather than cancelling it, so onCancel
                    // does not run and the cancel is reported here; onDismiss then reports result
                    // 2.
                    if (listener != null) {
                        listener.onDialogCancelled(getTag());
                    }
                }
            });
        }

        // スタイル
        if (style) {
            // true selects the spinner and false the horizontal bar.
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        } else {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }
        progressDialog.setIndeterminate(false);

        // Progress is determinate and runs from 0 to Max, and Max falls back to 0 when the
        // argument is absent.
        progressDialog.setMax(progressMax);
        progressDialog.setProgress(0);

        // ダイアログが表示された時に呼び出されるリスナーの設定
        progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // ボタン押下済みフラグを初期化する
                clicked = false;

                // ダイアログの結果を設定する
                result = 0;

                // リスナーが設定されていれば、イベントを伝える
                if (listener != null) {
                    // Like the cancel and dismiss reports in the lifecycle callbacks, the shown
                    // event is sent only when there is a tag.
                    if (getTag() != null) {
                        listener.onDialogShown(getTag(), progressDialog);
                    }
                }
            }
        });

        // API 33以降向けのダイアログ設定
        if (Build.VERSION.SDK_INT >= 33) {
            DialogUtils.applyApi33Settings(progressDialog, false, true);
        }

        // ダイアログ外タッチ無効設定.
        progressDialog.setCanceledOnTouchOutside(false);

        // 作成したダイアログを返す
        return progressDialog;
    }

    /**
     * ダイアログが閉じられた時に呼び出されます。
     * @param dialog 破棄されたダイアログ
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        // ボタン押下済みフラグを初期化する
        clicked = false;

        progressDialog = null;

        // リスナーが設定されていれば、イベントを伝える
        if (listener != null) {
            if (getTag() != null) {
                // result here is 2 after a cancel or a negative click, and 0 for any other
                // dismissal after the dialog has been shown.
                listener.onDialogDismissed(result, getTag());
            }
        }
    }

}
