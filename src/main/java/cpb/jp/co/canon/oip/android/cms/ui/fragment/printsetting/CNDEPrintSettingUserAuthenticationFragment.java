/*
 * Shows the user authentication settings list and edits three entries of the shared print setting.
 * UserName and UserAuthenticationPassword are edited through custom dialogs, and
 * AuthenticateWhenPrint is toggled between On and Off in place. onActivityCreated binds a
 * UserAuthenticationAdapter and fills it via PrintSettingsBuilder.buildSettingList(adapter, 12),
 * and each later change repeats that rebuild with notifyDataSetChanged. A tap sets the inherited
 * mClickedFlg, which blocks further taps and the back key. The toggle and no-op paths clear it at
 * once, while opened dialogs leave it for UserAuthenticationDialogListener.onDialogDismissed to
 * clear; back otherwise goes to the user management setting screen.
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

import adapters.UserAuthenticationAdapter;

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
 * 印刷設定(ユーザ認証設定)画面のフラグメントを定義します。<br>
 * ユーザ認証設定を行うための画面となります。
 *
 */
public class CNDEPrintSettingUserAuthenticationFragment
        extends CNDEBaseRenderingErrorHandlingFragment
        implements View.OnClickListener {

    /** アダプタ */
    public UserAuthenticationAdapter adapter;
    /** デフォルト値 */
    public static final int defaultValue = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CNMLACmnLog.outObjectMethod(3, this, "onActivityCreated", "savedInstanceState:" + savedInstanceState);
        // The list view is kept only as a local, so later refreshes go through the adapter field
        // alone.
        ListView listView = (ListView) getActivity().findViewById(R.id.userauthentication_listSetting);
        listView.setDivider(null);

        adapter = new UserAuthenticationAdapter(AppContextHolder.context, this);
        listView.setAdapter(adapter);

        // アダプタの更新をかける
        PrintSettingsBuilder.buildSettingList(adapter,
                12);
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting21_userauthentication, container, false);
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
    }

    @Override
    public ScreenRouter.ScreenType getFragmentType() {
        return ScreenRouter.ScreenType.USER_AUTHENTICATION_SETTING_VIEW;
    }

    @Override
    public boolean onBackKey() {
        CNMLACmnLog.outObjectMethod(2, this, "onBackKey");
        // While a tap or its dialog is still being handled, back is consumed by returning true
        // without changing screens.
        if (mClickedFlg) {
            return true;
        }
        return ScreenRouter.AppStateHolder
                .changeScreen(ScreenRouter.ScreenType.USER_MANAGEMENT_SETTING_VIEW, null, null);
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
        // Set before any work so repeated taps return at the check above until the branch below,
        // or a dialog's dismissal, clears it.
        mClickedFlg = true;
        // Stays empty when the tag is not a CNMLSettingItem, so such taps reach the final else and
        // only clear the flag.
        String tag = "";
        if (v.getTag() instanceof CNMLSettingItem) {
            // タグからKeyを取得して押下されたListItemを判別する
            tag = ((CNMLSettingItem) v.getTag()).getKey();
        }
        if ("UserName".equals(tag)) {
            FragmentManager manager = ScreenRouter.AppStateHolder.getFragmentManager();
            if (manager != null) {
                // Skips opening when a dialog with this tag already exists, clearing the flag
                // because no dismissal will follow. The dialog is registered as
                // JOB_EXEC_USERNAME_TAG, the tag onDialogShown and onDialogDismissed match for the
                // user name.
                if (manager.findFragmentByTag("JOB_EXEC_USERNAME_TAG") == null) {
                    CNDECustomDialog.newInstanceById(
                            new UserAuthenticationDialogListener(),
                            R.string.UserName,
                            0,
                            R.string.gl_Ok,
                            R.string.gl_Cancel,
                            R.layout.setting09_username,
                            true
                    ).addFragmentAllowingStateLoss(manager,
                            "JOB_EXEC_USERNAME_TAG");
                } else {
                    mClickedFlg = false;
                    return;
                }
            }
        } else if ("UserAuthenticationPassword".equals(tag)) {
            FragmentManager manager = ScreenRouter.AppStateHolder.getFragmentManager();
            if (manager != null) {
                // Same duplicate-dialog guard, keyed by the password dialog's tag.
                if (manager.findFragmentByTag("USER_AUTHENTICATION_PASSWORD_TAG") == null) {
                    CNDECustomDialog.newInstanceById(
                            new UserAuthenticationDialogListener(),
                            R.string.UserAuthenticationPassword,
                            0,
                            R.string.gl_Ok,
                            R.string.gl_Cancel,
                            R.layout.setting22_userauthenticationpassword,
                            true
                    ).addFragmentAllowingStateLoss(manager,
                            "USER_AUTHENTICATION_PASSWORD_TAG");
                } else {
                    mClickedFlg = false;
                    return;
                }
            }
        } else if ("AuthenticateWhenPrint".equals(tag)) {
            // 印刷設定を取得する
            CNMLPrintSetting printSetting = PrintSettingHolder.printSetting;
            // Any value other than On, including null when unset, becomes On; a current On becomes
            // Off.
            if (printSetting != null) {
                // ユーザ認証するかを取得する
                String userAuth = printSetting.getValue("AuthenticateWhenPrint");

                // ユーザ認証する場合
                if ("On".equals(userAuth)) {
                    // オフに設定
                    printSetting.setValue("AuthenticateWhenPrint",
                            "Off");
                    // ユーザ認証しない場合
                } else {
                    // 設定
                    printSetting.setValue("AuthenticateWhenPrint",
                            "On");
                }

                // アダプタの更新をかける
                PrintSettingsBuilder.buildSettingList(adapter,
                        12);
                adapter.notifyDataSetChanged();
                // After the rebuild, the tapped row is sent a focus event so accessibility focus
                // stays on it.
                v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
            mClickedFlg = false;
        } else {
            mClickedFlg = false;
        }
    }

    /**
     * ユーザ認証設定ダイアログのリスナーです。<br>
     */
    public class UserAuthenticationDialogListener extends BaseDialogListener
            implements CNDECustomDialog.DialogListener {

        /**
         * 入力欄
         */
        public EditText inputField = null;


        /**
         * Called with the dialog's tag once it is shown. It stores the matching edit field in
         * inputField for onDialogDismissed, adds a watcher that gates the positive button, then
         * prefills and selects the current value. The watcher is added before setText so the
         * prefill already sets the button state.
         */
        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {
            if (tag == null) {
                return;
            }
            if (tag.equals("USER_AUTHENTICATION_PASSWORD_TAG")) {
                if ((dialog == null) || ((inputField = dialog.findViewById(
                                            R.id.setting22_edit)) == null)) {
                    return;
                }

                final Button button = dialog.getButton(Dialog.BUTTON_POSITIVE);

                // ListenerをDialogに追加する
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
                        String text = textSplit.toString();
                        button.setEnabled(text == null || text.length() <= 0 ||
                                CNMLJCmnUtil.isMatch(text, "\\u0020-\\u007E"));
                    }
                });

                // 印刷設定を取得する
                CNMLPrintSetting printSetting = PrintSettingHolder.printSetting;
                if (printSetting != null) {
                    // テキストボックスの値を設定する
                    inputField.setText(printSetting.getValue("UserAuthenticationPassword"));
                    inputField.selectAll();
                }
            } else if (tag.equals("JOB_EXEC_USERNAME_TAG")) {
                if ((dialog == null) || ((inputField = dialog.findViewById(
                                            R.id.setting09_edit)) == null)) {
                    return;
                }

                final Button button = dialog.getButton(Dialog.BUTTON_POSITIVE);

                // ListenerをDialogに追加する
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
                        String text = textSplit.toString();
                        // A user name must be non-empty for the positive button to be enabled.
                        button.setEnabled(text != null && text.length() > 0);
                    }
                });

                // 印刷設定を取得する
                CNMLPrintSetting printSetting = PrintSettingHolder.printSetting;
                if (printSetting != null) {
                    // テキストボックスの値を設定する
                    inputField.setText(printSetting.getValue("UserName"));
                    inputField.selectAll();
                }
            }

        }

        /**
         * Acts only when which is 1, using the field captured in onDialogShown; other values
         * discard the edit. The flag is cleared for both tags so taps work again.
         */
        @Override
        public void onDialogDismissed(String tag, int which) {
            if (tag == null) {
                return;
            }
            if (tag.equals("USER_AUTHENTICATION_PASSWORD_TAG")) {
                if (which == 1) {

                    if ((inputField != null) && (inputField.getText() != null)) {
                        // EditedTextに格納された値を取得する
                        String password = inputField.getText().toString();

                        // 印刷設定を取得する
                        CNMLPrintSetting printSetting = PrintSettingHolder.printSetting;
                        if (printSetting != null) {
                            // ユーザ認証パスワードを設定する
                            printSetting.setValue("UserAuthenticationPassword", password);
                        }
                        // アダプタの更新をかける
                        PrintSettingsBuilder.buildSettingList(adapter,
                                12);
                        adapter.notifyDataSetChanged();
                    }

                }
                mClickedFlg = false;
            } else if (tag.equals("JOB_EXEC_USERNAME_TAG")) {
                // Starts as null and is filled only when the captured field and its text are
                // present.
                String name = null;
                if (which == 1) {
                    // EditedTextに格納された値を取得する
                    if ((inputField != null) && (inputField.getText() != null)) {
                        // ユーザ名を取得する
                        name = inputField.getText().toString();
                    }

                    CNMLPrintSetting printSetting = PrintSettingHolder.printSetting;
                    // 空文字の時はユーザ名を変更しない
                    if (printSetting != null
                            && !"".equals(name)) {
                        printSetting.setValue("UserName", name);
                    }
                    // アダプタの更新をかける
                    PrintSettingsBuilder.buildSettingList(adapter,
                            12);
                    adapter.notifyDataSetChanged();
                }
                // Cleared whether or not a name was saved, ending the tap that opened this dialog.
                mClickedFlg = false;
            }
        }
    }
}
