/*
 * Shows the secured-print settings list and edits three of its entries in the shared
 * PrintSettingHolder.printSetting. DocumentName and SecuredPassword are edited through custom
 * dialogs, and CheckUserWhenSecured is toggled between On and Off in place. onActivityCreated
 * binds a SecuredSettingAdapter to the list and fills it with
 * PrintSettingsBuilder.buildSettingList(adapter, 8), and every later change repeats that rebuild
 * followed by notifyDataSetChanged. The inherited mClickedFlg blocks further taps and the back key
 * while a tap is being handled. For the dialog rows the flag stays set until
 * SecuredDialogListener.onDialogDismissed clears it, and back otherwise leads to the job process
 * setting screen.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.printsetting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import adapters.SecuredSettingAdapter;

import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDECustomDialog;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseRenderingErrorHandlingFragment;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLSettingItem;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrintSetting;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import j8.AppContextHolder;
import dialoglistener.BaseDialogListener;
import l7.ScreenRouter;
import app.printing.settings.PrintSettingsBuilder;
import w6.PrintSettingHolder;

/**
 * 印刷設定(暗証番号設定)画面のフラグメントを定義します。<br>
 * 暗証番号印刷の設定行うための画面となります。
 *
 */
public class CNDEPrintSettingSecuredFragment extends CNDEBaseRenderingErrorHandlingFragment
        implements View.OnClickListener {

    /** リストビュー */
    public ListView listSetting;
    /** アダプタ */
    public SecuredSettingAdapter adapter;
    /** デフォルト値 */
    public static final int defaultValue = 0;

    /**
     * Runs once the activity's views exist, so the list can be found through getActivity(). The
     * null checks let the adapter still be created and filled when the activity or list is
     * missing, because later taps and dialog results rebuild into this same adapter field.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CNMLACmnLog.outObjectMethod(3, this, "onActivityCreated", "savedInstanceState:" + savedInstanceState);
        if (getActivity() != null) {
            listSetting = getActivity().findViewById(R.id.securedsetting_listSetting);
        }
        if (listSetting != null) {
            listSetting.setDivider(null);
        }
        // The fragment itself is passed as the adapter's second argument. onClick expects the
        // tapped view's tag to be a CNMLSettingItem whose key picks the branch, so the adapter's
        // rows must supply that tag.
        adapter = new SecuredSettingAdapter(AppContextHolder.context, this);
        if (listSetting != null) {
            listSetting.setAdapter(adapter);
        }

        // アダプタの更新をかける
        PrintSettingsBuilder.buildSettingList(adapter, 8);
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting17_secureddetails, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        CNMLACmnLog.outObjectMethod(2, this, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        CNMLACmnLog.outObjectMethod(2, this, "onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CNMLACmnLog.outObjectMethod(2, this, "onDestroy");
        // Releases the list and adapter references so they are not held past the fragment's
        // lifetime.
        listSetting = null;
        adapter = null;
    }

    @Override
    public ScreenRouter.ScreenType getFragmentType() {
        return ScreenRouter.ScreenType.SECURED_SETTING_VIEW;
    }

    @Override
    public boolean onBackKey() {
        CNMLACmnLog.outObjectMethod(2, this, "onBackKey");
        // While a tap is being handled, including while a dialog opened by it is showing, back is
        // consumed by returning true and no screen change happens.
        if (mClickedFlg) {
            return true;
        }
        return ScreenRouter.AppStateHolder
                .changeScreen(ScreenRouter.ScreenType.JOB_PROCESS_SETTING_VIEW, null, null);
    }

    @Override
    public void onClick(View v) {
        CNMLACmnLog.outObjectMethod(2, this, "onClick");
        if (v == null) {
            return;
        }
        if (mClickedFlg) {
            return;
        }
        // Set before any work so a second tap during handling returns at the check above. The
        // toggle and no-op branches clear it again here, while the dialog branches leave it set
        // until the dialog is dismissed.
        mClickedFlg = true;
        // Stays empty when the tag is not a CNMLSettingItem, which falls through to the final else
        // and only clears the flag.
        String tag = "";
        if (v.getTag() instanceof CNMLSettingItem) {
            // タグからKeyを取得して押下されたListItemを判別する
            tag = ((CNMLSettingItem) v.getTag()).getKey();
        }
        if ("DocumentName".equals(tag)) {
            FragmentManager manager = ScreenRouter.AppStateHolder.getFragmentManager();
            // The tag lookup keeps a second document name dialog from stacking on one already
            // shown. In that case, or when there is no manager, the flag is cleared at once
            // because no dismissal callback will follow.
            if (manager != null && (manager.findFragmentByTag("SECURED_SETTING_DOCUMENT_NAME_TAG") == null)) {
                // Each dialog gets its own new listener, so the listener's inputField refers to
                // that dialog's field alone.
                CNDECustomDialog.newInstanceById(new SecuredDialogListener(),
                        R.string.DocumentName,
                        0,
                        R.string.gl_Ok,
                        R.string.gl_Cancel,
                        R.layout.setting10_documentname,
                        true
                ).addFragmentAllowingStateLoss(manager,
                        "SECURED_SETTING_DOCUMENT_NAME_TAG");
            } else {
                mClickedFlg = false;
                return;
            }
        } else if ("SecuredPassword".equals(tag)) {
            FragmentManager manager = ScreenRouter.AppStateHolder.getFragmentManager();
            // Same guard as for the document name, keyed by the password dialog's tag.
            if (manager != null && (manager.findFragmentByTag("SECURED_SETTING_PASSWORD_TAG") == null)) {
                CNDECustomDialog.newInstanceById(new SecuredDialogListener(),
                        R.string.SecuredPassword,
                        0,
                        R.string.gl_Ok,
                        R.string.gl_Cancel,
                        R.layout.setting18_securedpassword,
                        true
                ).addFragmentAllowingStateLoss(manager,
                        "SECURED_SETTING_PASSWORD_TAG");
            } else {
                mClickedFlg = false;
                return;
            }
        } else if ("CheckUserWhenSecured".equals(tag)) {
            // 印刷設定を取得する
            CNMLPrintSetting printSetting = PrintSettingHolder.printSetting;

            // Any value other than On, including null when the item is unset, becomes On, so the
            // first tap on an unset item turns it On.
            if (printSetting != null) {
                // ユーザ認証するかを取得する
                String userAuth = printSetting.getValue("CheckUserWhenSecured");

                // ユーザ認証する場合
                if ("On".equals(userAuth)) {
                    // オフに設定
                    printSetting.setValue("CheckUserWhenSecured",
                            "Off");
                    // ユーザ認証しない場合
                } else {
                    // 設定
                    printSetting.setValue("CheckUserWhenSecured",
                            "On");
                }

                // アダプタの更新をかける
                PrintSettingsBuilder.buildSettingList(adapter, 8);
                adapter.notifyDataSetChanged();
                // After the list is rebuilt, the tapped row is sent a focus event so accessibility
                // services stay on it.
                v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
            mClickedFlg = false;
        } else {
            mClickedFlg = false;
        }
    }

    /**
     * セキュアプリント設定ダイアログのリスナーです。<br>
     */
    public class SecuredDialogListener extends BaseDialogListener
            implements CNDECustomDialog.DialogListener {

        /**
         * 入力欄
         */
        public EditText inputField = null;


        /**
         * Called with the dialog's tag once it is shown. It finds that tag's edit field and stores
         * it in inputField for onDialogDismissed, adds a watcher that enables the positive button
         * only for acceptable input, then prefills the field with the current setting and selects
         * it so typing replaces it.
         */
        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {
            if (tag == null) {
                return;
            }
            if (tag.equals("SECURED_SETTING_PASSWORD_TAG")) {
                if ((dialog == null) || ((inputField = dialog.findViewById(
                                            R.id.setting18_edit)) == null)) {
                    return;
                }

                // Held as final so the watcher can enable or disable it on each edit.
                final Button button = dialog.getButton(Dialog.BUTTON_POSITIVE);

                inputField.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s,
                                                  int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s,
                                              int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable textSplit) {
                        // nullチェック
                        if (textSplit != null) {
                            // nullチェック
                            if (textSplit.toString() != null) {
                                String text = textSplit.toString();
                                final int minNum = 0;
                                final int maxNum = 9999999;
                                int num;
                                try {
                                    // Example: "1234" parses to 1234 and enables the button, while
                                    // "12345678" exceeds 9999999 and disables it. "abc", "-5", or
                                    // a number too large for int gives a negative num, either
                                    // parsed directly or as -1 after the exception, and disables
                                    // the button. An empty field keeps the button enabled so the
                                    // password can be cleared.
                                    num = Integer.parseInt(textSplit.toString());
                                } catch (NumberFormatException e) {
                                    num = -1;
                                }
                                button.setEnabled(CNMLJCmnUtil.isEmpty(text) ||
                                        (minNum <= num && num <= maxNum));
                            }
                        }
                    }
                });

                // 印刷設定を取得する
                CNMLPrintSetting printSetting = PrintSettingHolder.printSetting;
                if (printSetting != null) {
                    // テキストボックスの値を設定する
                    inputField.setText(printSetting.getValue("SecuredPassword"));
                    inputField.selectAll();
                }
            } else if (tag.equals("SECURED_SETTING_DOCUMENT_NAME_TAG")) {
                if ((dialog == null) || ((inputField = dialog.findViewById(
                                            R.id.setting10_edit)) == null)) {
                    return;
                }

                // For the document name the only rule is non-empty: an empty field disables the
                // positive button.
                final Button button = dialog.getButton(Dialog.BUTTON_POSITIVE);

                inputField.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s,
                                                  int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s,
                                              int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        button.setEnabled(!editable.toString().isEmpty());
                    }
                });

                // 印刷設定を取得する
                CNMLPrintSetting printSetting = PrintSettingHolder.printSetting;
                if (printSetting != null) {
                    // テキストボックスの値を設定する
                    inputField.setText(printSetting.getValue("DocumentName"));
                    inputField.selectAll();
                }
            }

        }

        /**
         * Saves only when which is 1, reading the inputField captured in onDialogShown; any other
         * value discards the edit. The flag is cleared for both tags so the screen accepts taps
         * again.
         */
        @Override
        public void onDialogDismissed(String tag, int which) {
            if (tag == null) {
                return;
            }
            if (tag.equals("SECURED_SETTING_PASSWORD_TAG")) {
                if (which == 1) {

                    if ((inputField != null) && (inputField.getText() != null)) {
                        // EditedTextに格納された値を取得する
                        String text = inputField.getText().toString();

                        // 空の時
                        if ("".equals(text)) {
                            // An empty password is stored as null rather than as an empty string.
                            text = null;
                        }

                        // 印刷設定を取得する
                        CNMLPrintSetting printSetting = PrintSettingHolder.printSetting;
                        if (printSetting != null) {
                            // 暗証番号を設定する
                            printSetting.setValue("SecuredPassword", text);
                        }
                        // アダプタの更新をかける
                        PrintSettingsBuilder.buildSettingList(adapter, 8);
                        adapter.notifyDataSetChanged();
                    }

                }
                mClickedFlg = false;
            } else if (tag.equals("SECURED_SETTING_DOCUMENT_NAME_TAG")) {
                if (which == 1) {
                    if ((inputField != null) && (inputField.getText() != null)) {
                        String text = inputField.getText().toString();
                        // The name is stored as typed, with no empty-to-null step. The watcher
                        // keeps the positive button disabled while the field is empty.
                        if (text != null) {
                            // ファイル名を設定する
                            PrintSettingHolder.printSetting.setValue("DocumentName", text);
                            // アダプタの更新をかける
                            PrintSettingsBuilder.buildSettingList(adapter, 8);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                mClickedFlg = false;
            }
        }
    }
}
