/*
 * Shows an AlertDialog fragment with an optional title, message, up to two buttons and an inflated
 * custom layout, and reports what closed it. Factory methods pack the listener, texts or resource
 * IDs, layout ID and behaviour flags into the fragment arguments. onCreateDialog reads them back
 * to build the dialog and installs handlers that share the inherited buttonPressed, buttonResult,
 * initialized and hasResumed fields. buttonResult is 0 for none, 1 for positive, and 2 for
 * negative, cancel or BACK. onDismiss hands it to the listener together with the fragment tag.
 */
package cpb.jp.co.canon.oip.android.cms.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import cpb.jp.co.canon.oip.android.cms.ui.dialog.base.CNDEBaseDialog;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * AlertDialogのサブクラス<br>
 * Viewによるカスタム表示が可能
 */
public class CNDECustomDialog extends CNDEBaseDialog {
    /** 結果なし（ダイアログ破棄） */
    public static final int NO_RESULT = 0;

    /**
     * リスナー
     */
    public interface DialogListener {
        /** ダイアログ終了時コールバック */
        void onDialogDismissed(final String tag, final int result);

        /** ダイアログShow時コールバック */
        void onDialogShown(final String tag, AlertDialog alertDialog);
    }

    /** リスナー */
    public DialogListener listener = null;

    /**
     * 本クラスのインスタンス生成処理<br>
     * ただし、ダイアログのタイトル・メッセージ・ボタンテキストを文字列で指定<br>
     * closeBackで戻りキーで抜けられるか決定できる
     */
    @NonNull
    public static CNDECustomDialog newInstance(final DialogListener listener,
                                               final String title,
                                               final String message,
                                               final String positiveButtonTitle,
                                               final String negativeButtonTitle,
                                               final int contentViewID,
                                               final boolean closeBack) {
        // Delegates with canceledOnTouchOutside set to false, so dialogs from this factory ignore
        // touches outside.
        return newInstanceFull(listener, title, message,
                positiveButtonTitle, negativeButtonTitle, contentViewID, closeBack, false);
    }

    /**
     * 本クラスのインスタンス生成処理<br>
     * ただし、ダイアログのタイトル・メッセージ・ボタンテキストを文字列で指定<br>
     * canceledOnTouchOutsideでダイアログ外のタッチで閉じるか決定できる
     */
    @NonNull
    public static CNDECustomDialog newInstanceFull(final DialogListener listener,
                                                   final String title,
                                                   final String message,
                                                   final String positiveButtonTitle,
                                                   final String negativeButtonTitle,
                                                   final int contentViewID,
                                                   final boolean closeBack,
                                                   final boolean canceledOnTouchOutside) {
        CNDECustomDialog ds = new CNDECustomDialog();
        Bundle args = new Bundle();
        // A null listener or null text is left out of the arguments and later reads back as
        // absent. A non-null listener must implement Parcelable for the cast to succeed.
        if (listener != null) {
            args.putParcelable("Listener", (Parcelable) listener);
        }
        if (title != null) {
            args.putString("Title", title);
        }
        if (message != null) {
            args.putString("Message", message);
        }
        if (positiveButtonTitle != null) {
            args.putString("PositiveButtonTitle", positiveButtonTitle);
        }
        if (negativeButtonTitle != null) {
            args.putString("NegativeButtonTitle", negativeButtonTitle);
        }
        // Zero means no custom layout. onCreateDialog reads a missing ContentView as 0 and skips
        // inflation.
        if (contentViewID != 0) {
            args.putInt("ContentView", contentViewID);
        }
        args.putBoolean("CloseBack", closeBack);
        // Only this factory stores the touch-outside flag. Arguments built by newInstanceById lack
        // it, so onCreateDialog's getBoolean returns false for them.
        args.putBoolean("CanceledOnTouchOutside", canceledOnTouchOutside);
        ds.setArguments(args);
        return ds;
    }

    /**
     * 本クラスのインスタンス生成処理<br>
     * ただし、ダイアログのタイトル・メッセージ・ボタンテキストをテキストIDで指定<br>
     * closeBackで戻りキーで抜けられるか決定できる
     */
    @NonNull
    public static CNDECustomDialog newInstanceById(final DialogListener listener,
                                                   final int titleID,
                                                   final int messageID,
                                                   final int positiveButtonTitleID,
                                                   final int negativeButtonTitleID,
                                                   final int contentViewID,
                                                   final boolean closeBack) {
        CNDECustomDialog ds = new CNDECustomDialog();
        Bundle args = new Bundle();
        // Unlike newInstanceFull, this stores the listener unconditionally. A null listener is
        // stored as a null entry, which onCreateDialog does not treat as a DialogListener.
        args.putParcelable("Listener", (Parcelable) listener);
        if (titleID != 0) {
            args.putInt("TitleID", titleID);
        }
        if (messageID != 0) {
            args.putInt("MessageID", messageID);
        }
        if (positiveButtonTitleID != 0) {
            args.putInt("PositiveButtonTitleID", positiveButtonTitleID);
        }
        if (negativeButtonTitleID != 0) {
            args.putInt("NegativeButtonTitleID", negativeButtonTitleID);
        }
        if (contentViewID != 0) {
            args.putInt("ContentView", contentViewID);
        }
        args.putBoolean("CloseBack", closeBack);
        ds.setArguments(args);
        return ds;
    }

    /**
     * ダイアログキャンセル時コールバック
     */
    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        // Only the first of a button press or a cancel sets the result. A later cancel therefore
        // keeps a positive press at 1.
        if (buttonPressed == true) {
            return;
        }
        buttonPressed = true;
        // キャンセル
        buttonResult = 2;
    }

    /**
     * ダイアログ生成時コールバック
     */
    @Override
    @NonNull
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // State is reset on each dialog creation, including recreation of the fragment. hasResumed
        // serves below as a marker that a BACK key-down was just seen.
        this.buttonPressed = false;
        this.buttonResult = 0;
        this.initialized = false;
        // optional data
        this.hasResumed = false;

        // Retrieve Additional Options
        Parcelable temp = getArguments().getParcelable("Listener");
        // Reading the listener from the arguments restores it after recreation. A value that is
        // not a DialogListener leaves the field as it was.
        if (temp instanceof DialogListener) {
            listener = (DialogListener)temp;
        }
        int titleID = getArguments().getInt("TitleID", 0);
        String title = getArguments().getString("Title", null);
        int messageID = getArguments().getInt("MessageID", 0);
        String message = getArguments().getString("Message", null);
        int positiveButtonTitleID = getArguments().getInt("PositiveButtonTitleID", 0);
        String positiveButtonTitle = getArguments().getString("PositiveButtonTitle", null);
        int negativeButtonTitleID = getArguments().getInt("NegativeButtonTitleID", 0);
        String negativeButtonTitle = getArguments().getString("NegativeButtonTitle", null);
        // No default is given here, so an absent ContentView reads as 0, the value that means no
        // custom layout.
        int contentViewID = getArguments().getInt("ContentView");
        boolean closeBack = getArguments().getBoolean("CloseBack");
        boolean canceledOnTouchOutside = getArguments().getBoolean("CanceledOnTouchOutside");

        // Set Custom Layout as Dialog Content View
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // For the title, message and each button, a nonzero resource ID takes precedence over the
        // string. With neither, that part is omitted from the dialog.
        if (titleID != 0) {
            builder.setTitle(titleID);
        }
        else if (title != null) {
            builder.setTitle(title);
        }

        if (messageID != 0) {
            builder.setMessage(messageID);
        }
        else if (message != null) {
            builder.setMessage(message);
        }

        // Positive handlers record 1 for the first press only. buttonPressed stays set until
        // onShow or onDismiss clears it.
        if (positiveButtonTitleID != 0) {
            builder.setPositiveButton(positiveButtonTitleID, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    if (CNDECustomDialog.this.buttonPressed == true) {
                        return;
                    }
                    CNDECustomDialog.this.buttonPressed = true;
                    // OK
                    CNDECustomDialog.this.buttonResult = 1;
                }
            });
        }
        else if (positiveButtonTitle != null) {
            builder.setPositiveButton(positiveButtonTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    if (CNDECustomDialog.this.buttonPressed == true) {
                        return;
                    }
                    CNDECustomDialog.this.buttonPressed = true;
                    // OK
                    CNDECustomDialog.this.buttonResult = 1;
                }
            });
        }

        // Negative handlers record 2, the same code a cancel or an allowed BACK produces.
        if (negativeButtonTitleID != 0) {
            builder.setNegativeButton(negativeButtonTitleID, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    if (CNDECustomDialog.this.buttonPressed == true) {
                        return;
                    }
                    CNDECustomDialog.this.buttonPressed = true;
                    // キャンセル
                    CNDECustomDialog.this.buttonResult = 2;
                }
            });
        }
        else if (negativeButtonTitle != null) {
            builder.setNegativeButton(negativeButtonTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    if (CNDECustomDialog.this.buttonPressed == true) {
                        return;
                    }
                    CNDECustomDialog.this.buttonPressed = true;
                    // キャンセル
                    CNDECustomDialog.this.buttonResult = 2;
                }
            });
        }
        if (contentViewID != 0) {
            // contentViewID が指定されているとき、contentView をセットする
            LayoutInflater inflater =
                (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with no parent gives a detached view, which the builder then places in the
            // dialog as its custom content.
            View view = inflater.inflate(contentViewID, null);
            builder.setView(view);
        }

        // initialized is true exactly when closeBack is false. In that case the key listener
        // consumes BACK key-up and the dialog stays open.
        if (closeBack == false) {
            this.initialized = true;
        }
        else {
            this.initialized = false;
        }
        final AlertDialog alertDialog = builder.create();

        // ダイアログShow時コールバック
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                // Each showing starts with no result. After that, the listener receives the
                // created AlertDialog.
                CNDECustomDialog.this.buttonPressed = false;
                CNDECustomDialog.this.buttonResult = 0;
                if (CNDECustomDialog.this.listener != null) {
                    CNDECustomDialog.this.listener.onDialogShown(getTag(), alertDialog);
                }
            }
        });

        // キー押下イベント：戻るキーは使わせない
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialog, final int keyCode,
                                 final KeyEvent event) {
                // Logs every key event before filtering it.
                CNMLACmnLog.outObjectMethod(3, this, "onKey", "keyCode=" + keyCode);

                // The marker is saved and cleared on every key event. A BACK key-up therefore
                // counts only when the event just before it was a BACK key-down.
                boolean hasResumedWas = CNDECustomDialog.this.hasResumed;
                CNDECustomDialog.this.hasResumed = false;

                // The masked flags equal 128 only when FLAG_LONG_PRESS, whose value is 128, is
                // set. So only a long-pressed MENU is consumed here, while SEARCH is always
                // consumed.
                if ((event.getKeyCode() == KeyEvent.KEYCODE_MENU)
                    && ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == 128)) {
                    // ハード・メニューキーロングプレスをDROP
                    return true;
                }
                else if ((event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
                    // 検索キー
                    // DROP
                    return true;
                }
                else if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                    && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // Returning false passes the key-down on to the dialog's own handling.
                    CNDECustomDialog.this.hasResumed = true;
                    // 通す
                }
                else if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                    && (event.getAction() == KeyEvent.ACTION_UP)) {
                    // Trace with closeBack true: key-down sets the marker; key-up sees it;
                    // initialized is false, so buttonResult becomes 2; the event passes on and
                    // cancels the dialog; onCancel marks buttonPressed and keeps 2. With closeBack
                    // false, the same key-up is consumed and the dialog stays open.
                    if (hasResumedWas == false) {
                        // BACK押下が開始されていない場合は閉じさせない
                        return true;
                    }
                    else if (CNDECustomDialog.this.initialized == true) {
                        return true;
                    }
                    // -> 戻る、許可
                    CNDECustomDialog.this.buttonResult = 2;
                    // 通す
                }
                return false;
            }
        });
        // Applies the stored flag. When it is true, a touch outside cancels through onCancel,
        // which gives result 2 if no button was pressed first.
        alertDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return alertDialog;
    }

    /**
     * ダイアログを閉じる時
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        // buttonPressed is cleared so that a new showing can record a result. The listener is told
        // only when the fragment carries a tag.
        this.buttonPressed = false;
        if (this.listener != null) {
            if (getTag() != null) {
                this.listener.onDialogDismissed(getTag(), buttonResult);
            }
        }
    }

    /**
     * フラグメントのResume時
     */
    @Override
    public void onResume() {
        // Only delegates to the fragment's own onResume. It does not touch the hasResumed marker
        // used by the key listener.
        super.onResume();
    }
}
