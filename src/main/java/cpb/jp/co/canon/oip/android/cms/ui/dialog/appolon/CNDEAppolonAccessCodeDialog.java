/*
 * Builds an AlertDialog from fragment arguments: title, message and button labels given as a
 * resource ID or a string, plus a content layout and flags for the back key and outside touches.
 * When a content layout is given, it wires four numeric fields into an access-code entry. A button
 * click stores result 1 or 2 in the inherited state, and the clicked flag keeps later clicks from
 * overwriting it. A key listener filters the menu, search and back keys. Filling a field moves
 * focus forward through AccessCodeTextWatcher, and a delete key on an empty field moves focus back
 * through the DeleteKeyInputConnection that each AccessCodeEditText installs, using field
 * references that onCreateDialog assigns.
 */
package cpb.jp.co.canon.oip.android.cms.ui.dialog.appolon;

import print.ui.DialogUtils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;

import app.dialog.ConfigDialog;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public class CNDEAppolonAccessCodeDialog extends ConfigDialog {

    /**
     * Assigned in onCreateDialog from the inflated content layout; AccessCodeTextWatcher reads
     * codeField2 to codeField4 to move focus forward, and onShow looks codeField1 up again from
     * the shown dialog.
     */
    public AccessCodeEditText codeField1;
    public AccessCodeEditText codeField2;
    public AccessCodeEditText codeField3;
    public AccessCodeEditText codeField4;

    @NonNull
    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {

        // ダイアログの状態を初期化
        super.clicked = false;
        // The inherited state is reset on every creation, so a result or click from an earlier use
        // of this fragment does not carry over.
        super.result = 0;
        keepOnBack = false;
        backPressed = false;

        //結果受け取りリスナー
        final Parcelable tmpPar = requireArguments().getParcelable("Listener");
        // Anything in the bundle that is not a ResultListener, including a missing entry, leaves
        // super.listener as it was.
        if (tmpPar instanceof ResultListener) {
            super.listener = (ResultListener) tmpPar;
        }

        // タイトル
        final int titleId = getArguments().getInt("TitleID", 0);
        final String title = getArguments().getString("Title", null);

        // メッセージ
        final int messageId = getArguments().getInt("MessageID", 0);
        final String message = getArguments().getString("Message", null);

        // 肯定ボタン
        final int posButtonId = getArguments().getInt("PositiveButtonTitleID", 0);
        final String posButtonTitle = getArguments().getString("PositiveButtonTitle", null);

        // 否定ボタン
        final int negButtonId = getArguments().getInt("NegativeButtonTitleID", 0);
        final String negButtonTitle = getArguments().getString("NegativeButtonTitle", null);

        // コンテンツのカスタムView
        final int contentViewId = getArguments().getInt("ContentView");

        // バックボタンが押された場合にダイアログを閉じるかどうかを指定
        final boolean isCloseBack = getArguments().getBoolean("CloseBack");

        // Both booleans default to false when absent, so unless the caller sets them, back is
        // blocked (keepOnBack becomes true) and outside touches do not cancel.
        final boolean canceledOnTouchOutside = getArguments().getBoolean("CanceledOnTouchOutside");

        // ビルダーの作成
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // A non-zero resource ID wins over a string, and the string is used only when the ID is
        // absent or 0. With neither, nothing is set. The message and both buttons follow the same
        // rule.
        if (titleId != 0) {
            builder.setTitle(titleId);
        } else if (title != null) {
            builder.setTitle(title);
        }

        if (messageId != 0) {
            builder.setMessage(messageId);
        } else if (message != null) {
            builder.setMessage(message);
        }

        // 肯定ボタンの生成
        if (posButtonId != 0) {
            // The click only records result 1 in the inherited field; no listener is called here.
            // The clicked guard keeps a second, quick click from overwriting an earlier result.
            builder.setPositiveButton(posButtonId, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    if (clicked) {
                        return;
                    }
                    clicked = true;
                    result = 1;
                }
            });
        } else if (posButtonTitle != null) {
            builder.setPositiveButton(posButtonTitle, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    if (clicked) {
                        return;
                    }
                    clicked = true;
                    result = 1;
                }
            });
        }

        // 否定ボタンの生成
        if (negButtonId != 0) {
            // Result 2 is the same value that a confirmed back key-up stores in the key listener,
            // so the result alone does not tell the two apart.
            builder.setNegativeButton(negButtonId, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    if (clicked) {
                        return;
                    }
                    clicked = true;
                    result = 2;
                }
            });
        } else if (negButtonTitle != null) {
            builder.setNegativeButton(negButtonTitle, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    if (clicked) {
                        return;
                    }
                    clicked = true;
                    result = 2;
                }
            });
        }

        // カスタムビューの生成
        if (contentViewId != 0) {
            final LayoutInflater inflater =
                    (LayoutInflater) requireActivity()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent; the builder hosts it through setView below.
            final View customView = inflater.inflate(contentViewId, null);

            // The ContentView layout must contain all four IDs as AccessCodeEditText views, or the
            // assignment throws a ClassCastException and the calls below dereference null.
            codeField1 =
                    customView.findViewById(R.id.dialog_appolon_access_code_field1);
            codeField2 =
                    customView.findViewById(R.id.dialog_appolon_access_code_field2);
            codeField3 =
                    customView.findViewById(R.id.dialog_appolon_access_code_field3);
            codeField4 =
                    customView.findViewById(R.id.dialog_appolon_access_code_field4);

            // The number input class asks the soft keyboard for digits.
            codeField1.setInputType(InputType.TYPE_CLASS_NUMBER);
            codeField2.setInputType(InputType.TYPE_CLASS_NUMBER);
            codeField3.setInputType(InputType.TYPE_CLASS_NUMBER);
            codeField4.setInputType(InputType.TYPE_CLASS_NUMBER);

            // Each watcher gets its own field, so afterTextChanged can use that view's ID to
            // decide which field changed.
            codeField1.addTextChangedListener(new AccessCodeTextWatcher(codeField1));
            codeField2.addTextChangedListener(new AccessCodeTextWatcher(codeField2));
            codeField3.addTextChangedListener(new AccessCodeTextWatcher(codeField3));
            codeField4.addTextChangedListener(new AccessCodeTextWatcher(codeField4));

            // Each field becomes its own ownerView, so DeleteKeyInputConnection reads the field's
            // own ID to pick the branch for a delete.
            codeField1.setView(codeField1);
            codeField2.setView(codeField2);
            codeField3.setView(codeField3);
            codeField4.setView(codeField4);

            // 各フィールドに全フィールドの参照を設定
            codeField1.firstField = codeField1;
            codeField1.secondField = codeField2;
            codeField1.thirdField = codeField3;
            codeField1.fourthField = codeField4;

            codeField2.firstField = codeField1;
            codeField2.secondField = codeField2;
            codeField2.thirdField = codeField3;
            codeField2.fourthField = codeField4;

            codeField3.firstField = codeField1;
            codeField3.secondField = codeField2;
            codeField3.thirdField = codeField3;
            codeField3.fourthField = codeField4;

            codeField4.firstField = codeField1;
            codeField4.secondField = codeField2;
            codeField4.thirdField = codeField3;
            codeField4.fourthField = codeField4;

            builder.setView(customView);
        }

        // バックキー無効化フラグの設定
        if (isCloseBack) {
            // keepOnBack is the inverse of CloseBack; the key listener checks it on a confirmed
            // back key-up.
            keepOnBack = false;
        } else {
            keepOnBack = true;
        }

        final AlertDialog alertDialog = builder.create();
        // OnShowListener登録
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                // DialogFragment状態を初期化
                clicked = false;
                // Clearing clicked and result again when the dialog shows discards anything
                // recorded between creation and display.
                result = 0;

                // 最初のアクセスキーのViewを取得
                codeField1 =
                        alertDialog.findViewById(R.id.dialog_appolon_access_code_field1);

                // 最初のアクセスキーにフォーカス
                codeField1.requestFocus();

                final InputMethodManager imm = (InputMethodManager)
                        requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                // ソフトキーボードを表示
                imm.showSoftInput(codeField1, 0);

                // onShown receives the fragment tag and the dialog only after focus and keyboard
                // are set up.
                if (listener != null) {
                    // DialogFragment作成後の処理
                    listener.onShown(getTag(), alertDialog);
                }
            }
        });

        // A back key-up counts only if this dialog saw its key-down. backPressed is copied, then
        // cleared on every key event, so any other key between down and up cancels the press.
        // Example: DOWN(back) sets the flag and returns false; UP(back) reads the copy as true and
        // then returns true if back is disabled, or sets result 2 and returns false so default
        // handling closes the dialog.
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialog, final int keyCode,
                                 final KeyEvent event) {

                CNMLACmnLog.outObjectMethod(3,
                        this, "onKey", "keyCode=" + keyCode);

                // バックキー押下フラグの値をこのタイミングでコピー
                final boolean isLastDownFlg = backPressed;
                // バックキー押下フラグを初期状態に戻す(ここ重要)
                backPressed = false;

                // アクションがMENUキーを押したのか判断
                if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
                        && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS)
                        == KeyEvent.FLAG_LONG_PRESS) {

                    return true;
                }

                // アクションがSearchキーを押したのか判断
                if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }

                // KEYCODE_BACKのkeyDownが実行された場合のフラグ立て上げ処理(重要！)
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    backPressed = true;
                }

                // KEYCODE_BACKのkeyUp時の処理判定
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {

                    if (!isLastDownFlg) {
                        // keyDownを検知していないため、イベント伝達をさせない
                        return true;
                    } else if (keepOnBack) {
                        // バックがおされても無効
                        return true;

                    } else {
                        // バックキーを確定
                        result = 2;
                    }
                }

                // 上記以外の処理が見つかった場合は後続の処理に委ねる
                return false;
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            DialogUtils.applyApi33Settings(alertDialog,
                    true, isCloseBack);
        }

        // 外側をタッチした場合の制御
        alertDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

        // ソフトキーボードを常に表示する
        alertDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        return alertDialog;
    }

    @Override
    public final void onDestroyView() {
        // DestroyViewで設定されているリスナーを破棄
        super.onDestroyView();
        // Clearing the listener after the view is gone drops the dialog's reference to the caller;
        // onShow checks for null before calling it.
        listener = null;
    }

    /**
     * An EditText whose input connection watches for the delete key. The dialog fills the four
     * field references and ownerView after inflation.
     */
    public static class AccessCodeEditText extends AppCompatEditText {

        public AccessCodeEditText firstField;
        public AccessCodeEditText secondField;
        public AccessCodeEditText thirdField;
        public AccessCodeEditText fourthField;
        /**
         * The view whose ID selects the branch in sendKeyEvent; the dialog sets it to the field
         * itself.
         */
        public View ownerView;

        public AccessCodeEditText(final Context context, final AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public final InputConnection onCreateInputConnection(final EditorInfo editorInfo) {
            // Every connection the superclass returns is wrapped, so delete key events from the
            // input method pass through DeleteKeyInputConnection first.
            return new DeleteKeyInputConnection(super.onCreateInputConnection(editorInfo));
        }

        public void setView(final View view) {

            ownerView = view;
        }

        public final class DeleteKeyInputConnection extends
                InputConnectionWrapper {

            public DeleteKeyInputConnection(final InputConnection target) {
                // With mutable set to true, InputConnectionWrapper allows the target to be
                // replaced later through setTarget.
                super(target, true);
            }

            @Override
            public final boolean sendKeyEvent(final KeyEvent event) {

                // ACTION_DOWNかつKEYCODE_DEL(backキー)の場合のみ処理
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        event.getKeyCode() == KeyEvent.KEYCODE_DEL) {

                    // Only a DEL key-down is inspected. The field is cleared or focus is moved
                    // first, and then the event is still forwarded to this field's own connection.
                    // Example: field 3 empty, delete pressed, focus moves to field 2, and field
                    // 2's text is left as it is.
                    try {
                        // アクセスキーごとの処理を実施
                        // IDからフィールドを特定し、対応した処理を実施する
                        int viewId = ownerView.getId();
                        // Only a length of exactly 1 counts as filled; any other length, including
                        // 0, takes the focus-back branch in fields 2 to 4. Field 1 has no field
                        // before it, so an empty field 1 does nothing.
                        if (viewId == R.id.dialog_appolon_access_code_field1) {
                            // Field1の場合
                            // テキストが入力されている場合
                            if (firstField.getText().length() == 1) {
                                // テキストを削除し値が変更されてアクセスキーを削除
                                firstField.setText("");
                            }
                        } else if (viewId == R.id.dialog_appolon_access_code_field2) {
                            // Field2の場合
                            // テキストが入力されている場合
                            if (secondField.getText().length() == 1) {
                                // テキストを削除し値が変更されてアクセスキーを削除
                                secondField.setText("");
                            } else {
                                // テキストが空の場合なのでフォーカス移動
                                firstField.requestFocus();
                            }
                        } else if (viewId == R.id.dialog_appolon_access_code_field3) {
                            // Field3の場合
                            // テキストが入力されている場合
                            if (thirdField.getText().length() == 1) {
                                // テキストを削除し値が変更されてアクセスキーを削除
                                thirdField.setText("");
                            } else {
                                // テキストが空の場合なのでフォーカス移動
                                secondField.requestFocus();
                            }
                        } else if (viewId == R.id.dialog_appolon_access_code_field4) {
                            // Field4の場合
                            // テキストが入力されている場合
                            if (fourthField.getText().length() == 1) {
                                // テキストを削除し値が変更されてアクセスキーを削除
                                fourthField.setText("");
                            } else {
                                // テキストが空の場合なのでフォーカス移動
                                thirdField.requestFocus();
                            }
                        }
                    } catch (Exception e) {
                        // Any exception, such as a field reference not yet assigned, is logged at
                        // level 3, and the event is still forwarded below.
                        CNMLACmnLog.outObjectInfo(3, this, "AccessCodeEditText",
                                "Error Occurred.");
                    }
                }

                return super.sendKeyEvent(event);
            }
        }
    }

    /**
     * A non-static inner class, because it reads the dialog's codeField2 to codeField4 to move
     * focus forward.
     */
    public final class AccessCodeTextWatcher implements TextWatcher {

        public final View view;

        public AccessCodeTextWatcher(final View view) {
            this.view = view;
        }

        @Override
        public final void beforeTextChanged(final CharSequence s, final int start,
                                            final int before, final int count) {
        }

        @Override
        public final void onTextChanged(final CharSequence s, final int start,
                                        final int before, final int count) {
        }

        /**
         * This also runs when the delete handler calls setText(""). That leaves length 0, so focus
         * does not move forward again.
         */
        @Override
        public final void afterTextChanged(final Editable s) {

            // 入力された文字をString型に代入
            final String text = s.toString();

            // アクセスキーごとの制御を実施
            int viewId = view.getId();
            // Focus advances only when the field holds exactly one character. Example: typing 7
            // into field 2 gives length 1, so focus goes to field 3. Field 4 has no branch, so
            // filling it keeps focus there.
            if (viewId == R.id.dialog_appolon_access_code_field1) {
                if (text.length() == 1) {
                    // 次のEditTextにフォーカス移動
                    codeField2.requestFocus();
                }
            } else if (viewId == R.id.dialog_appolon_access_code_field2) {
                if (text.length() == 1) {
                    // 次のEditTextにフォーカス移動
                    codeField3.requestFocus();
                }
            } else if (viewId == R.id.dialog_appolon_access_code_field3) {
                if (text.length() == 1) {
                    // 次のEditTextにフォーカス移動
                    codeField4.requestFocus();
                }
            }
        }
    }
}
