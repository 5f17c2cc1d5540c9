/*
 * Shows the user authentication settings as a list and edits three values of the current print
 * setting. UserName and UserAuthenticationPassword are set through input dialogs, and
 * AuthenticateWhenPrint toggles between On and Off. onClick picks the action from the key of the
 * clicked view's CNMLSettingItem tag. Each dialog is an AuthInputDialogFragment that fills its
 * field from the stored value in onShown and writes the entry back in onDismissed. It then
 * rebuilds the list with PrintSettingsBuilder.buildJobSettings(adapter, 12). mClickedFlg stays set
 * while a dialog is open and is cleared through the two static helpers when it closes.
 */
package ui.settings;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import app.dialog.ConfigDialog;
import app.dialog.ConfigDialog.ResultListener;
import app.print.settings.UserAuthSettingAdapter;
import app.printing.settings.PrintSettingsBuilder;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.ErrorToastFragment;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLSettingItem;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrintSetting;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import app.dialogbase.BaseDialogFragment;
import l7.ScreenRouter.ScreenType;
import static l7.ScreenRouter.ScreenNavigator;
import printsettings.GeniePrintSetting;
import printsettings.SettingsApplier;

/**
 * ユーザ認証設定画面．
 *
 */
public class UserManagementFragment extends ErrorToastFragment implements View.OnClickListener {

    /**
     * アダプタ画面ビュー
     */
    public UserAuthSettingAdapter adapter;

    /**
     * 対応するスクリーンIDを取得．
     *
     * @return ScreenType
     */
    @Override
    public final ScreenType getFragmentType() {
        return ScreenType.USER_AUTHENTICATION_SETTING_VIEW;
    }

    @Override
    public final View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.print_usr_mgt_set, container, false);
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        CNMLACmnLog.outObjectMethod(3,
                this, "onActivityCreated", "savedInstanceState:" + savedInstanceState);

        if (getActivity() == null) {
            return;
        }

        Toolbar toolbar = getActivity().findViewById(R.id.toolbar_6e4)
                .findViewById(R.id.includeMyToolbar_toolbar);
        if (toolbar != null) {
            // 画面名を設定
            toolbar.setTitle(R.string.ids_lbl_user_auth);

            // ツールバーを上書き
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        }

        // The list view is only kept locally; later refreshes go through adapter alone.
        ListView listView = getActivity().findViewById(R.id.printUserMgtSet_listView);

        listView.setDivider(null);

        // リストビューにアダプタを設定する．
        adapter = new UserAuthSettingAdapter(MyApplication.getAppContext(), this);

        listView.setAdapter(adapter);

        // アダプタに設定項目を登録
        PrintSettingsBuilder.buildJobSettings(adapter, 12);
        adapter.notifyDataSetChanged(); // リスト更新
    }

    @Override
    public final void onResume() {
        super.onResume();
        CNMLACmnLog.outObjectMethod(2, this, "onResume");
    }

    @Override
    public final void onPause() {
        super.onPause();
        CNMLACmnLog.outObjectMethod(2, this, "onPause");
    }

    /**
     * 戻るキーインタフェース
     */
    @Override
    public final boolean onBackKey() {
        CNMLACmnLog.outObjectMethod(2, this, "onBackKey");

        // Consumes the back key while a click or dialog is pending; otherwise it returns to the
        // user management setting screen.
        if (mClickedFlg) {
            return true;
        }
        return ScreenNavigator.switchScreen(getActivity(), ScreenType.USER_MANAGEMENT_SETTING_VIEW, null, null);
    }

    @Override
    public final void onClick(final View view) {
        CNMLACmnLog.outObjectMethod(2, this, "onClick");

        if (view == null) {
            return;
        }

        if (mClickedFlg) {
            return;
        }
        mClickedFlg = true;

        // Stays empty for views without a CNMLSettingItem tag, which then reach the last branch
        // and only clear the flag.
        String tag = "";
        if (view.getTag() instanceof CNMLSettingItem) {
            tag = ((CNMLSettingItem) view.getTag()).getKey();
        }

        // A dialog keeps mClickedFlg set while it is open, and onDismissed clears it. When a
        // dialog with the same tag is already showing, no new one is added and the flag is cleared
        // at once.
        if ("UserName".equals(tag)) {
            // ユーザ名設定ダイアログ表示
            FragmentManager fManager = getActivityFragmentManager();
            if (fManager != null) {
                if (fManager.findFragmentByTag("JOB_EXEC_USERNAME_TAG") == null) {
                    AuthInputDialogFragment dlg = new AuthInputDialogFragment();
                    // The dialog layout must contain titleSettingDlg_editTxt for onShown to find
                    // the field. The tag passed to showDialog is the string onShown and
                    // onDismissed compare against.
                    ConfigDialog.newWithTitleIds(dlg, R.string.ids_lbl_ent_user_name,
                            0, R.string.ids_lbl_ok,
                            R.string.ids_lbl_cancel, R.layout.print_setting_dlg, true)
                            .showDialog(fManager, "JOB_EXEC_USERNAME_TAG");
                } else {
                    mClickedFlg = false;
                }
            }
        } else if ("UserAuthenticationPassword".equals(tag)) {
            // パスワード設定ダイアログ表示
            FragmentManager fManager = getActivityFragmentManager();
            if (fManager != null) {
                if (fManager.findFragmentByTag("USER_AUTHENTICATION_PASSWORD_TAG") == null) {
                    AuthInputDialogFragment dlg = new AuthInputDialogFragment();
                    // This layout must contain passSettingDlg_editTxt, the field onShown looks up
                    // for this tag.
                    ConfigDialog.newWithTitleIds(dlg,
                            R.string.ids_lbl_ent_password,
                            0,
                            R.string.ids_lbl_ok,
                            R.string.ids_lbl_cancel, R.layout.pass_setting_dlg, true)
                            .showDialog(fManager, "USER_AUTHENTICATION_PASSWORD_TAG");
                } else {
                    mClickedFlg = false;
                }
            }

            // ON/OFF切り替え処理
        } else if ("AuthenticateWhenPrint".equals(tag)) {
            GeniePrintSetting printSetting = SettingsApplier.currentSetting;
            if (printSetting != null) {
                // 各ON/OFF設定値を設定
                String key = "AuthenticateWhenPrint";
                // Flips the stored value: On becomes Off, and Off, null or any other value becomes
                // On.
                String set = ("On".equals(printSetting.getValue(key)))
                        ? "Off" : "On";

                printSetting.setValue(key, set);
                // アダプタに設定項目を登録
                PrintSettingsBuilder.buildJobSettings(adapter, 12);
                adapter.notifyDataSetChanged(); // リスト更新

                // Reports the toggled row as focused once the list has been rebuilt.
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }

            mClickedFlg = false;
        } else {
            mClickedFlg = false;
        }
    }

    /**
     * 設定入力ダイアログのフラグメント
     *
     */
    public final class AuthInputDialogFragment extends BaseDialogFragment
            implements ResultListener {

        /**
         * Authenticate設定入力ダイアログ内エディットテキスト
         */
        public EditText editText = null;

        /**
         * ダイアログ表示時の処理を実装する.
         *
         * @param tag
         *            ダイアログのタグ
         * @param dialog
         *            表示しているダイアログ
         */
        @Override
        public final void onShown(final String tag, final AlertDialog dialog) {
            // タグがnullの場合は表示するダイアログがないので処理なし
            if (tag == null) {
                return;
            }

            // editText is shared by both dialogs and holds the field of whichever was shown last.
            // onDismissed reads it back.
            if (tag.equals("USER_AUTHENTICATION_PASSWORD_TAG")) {
                // パスワード設定用ダイアログ
                // ダイアログ内エディットテキストの設定
                if (dialog != null) {
                    editText = dialog.findViewById(R.id.passSettingDlg_editTxt);
                    if (editText != null) {
                        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        // The watcher is added before setText, so filling in the stored password
                        // already runs it and sets the OK button for that value.
                        editText.addTextChangedListener(new AsciiInputWatcher(button));

                        // 前の値を設定
                        CNMLPrintSetting printSetting = SettingsApplier.currentSetting;
                        if (printSetting != null) {
                            String param1 = printSetting.getValue("UserAuthenticationPassword");
                            editText.setText(param1);
                            // Selecting all lets the first keystroke replace the old value.
                            editText.selectAll();
                        }
                    }
                }
            } else if (tag.equals("JOB_EXEC_USERNAME_TAG")) {
                // ユーザ名設定用ダイアログ
                // ダイアログ内エディットテキストの設定
                if (dialog != null) {
                    editText = dialog.findViewById(R.id.titleSettingDlg_editTxt);
                    if (editText != null) {
                        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        // NonEmptyTextWatcher disables OK while the name is empty; as with the
                        // password, it runs once for the prefilled value.
                        editText.addTextChangedListener(new NonEmptyTextWatcher(button));

                        // 前の値を設定
                        CNMLPrintSetting printSetting = SettingsApplier.currentSetting;
                        if (printSetting != null) {
                            String param1 = printSetting.getValue("UserName");
                            editText.setText(param1);
                            editText.selectAll();
                        }
                    }
                }
            }
        }

        /**
         * Button 1 is taken as the set button; any other result saves nothing. For both known tags
         * the flag is cleared whatever the button, so the screen takes clicks again.
         */
        @Override
        public final void onDismissed(final int button, final String tag) {
            // パラメータがnullの場合は処理なし
            if (tag == null) {
                return;
            }

            if (tag.equals("USER_AUTHENTICATION_PASSWORD_TAG")) {
                if (button == 1) {
                    // セットボタン押下時処理
                    if (editText != null && editText.getText() != null) {
                        // editText内テキスト取得
                        String hostname = editText.getText().toString();

                        // The password is stored as typed, empty text included, unlike the user
                        // name below.
                        GeniePrintSetting printSetting = SettingsApplier.currentSetting;
                        if (printSetting != null) {
                            // パスワード設定
                            printSetting.setValue("UserAuthenticationPassword", hostname);
                        }

                        // アダプタに設定項目を登録
                        PrintSettingsBuilder.buildJobSettings(adapter, 12);
                        // リスト更新
                        adapter.notifyDataSetChanged();
                    }
                }
                // パスワードダイアログ実行フラグクリア
                clearClickedFlagAfterPassword(UserManagementFragment.this);
                return;
            } else if (tag.equals("JOB_EXEC_USERNAME_TAG")) {
                if (button == 1) {
                    // セットボタン押下時処理
                    String hostname = null;
                    if (editText != null && editText.getText() != null) {
                        // editText内テキスト取得
                        hostname = editText.getText().toString();
                    }

                    GeniePrintSetting printSetting = SettingsApplier.currentSetting;
                    // An empty name leaves the stored UserName unchanged, though the list is still
                    // rebuilt.
                    if (printSetting != null) {
                        // ユーザ名設定
                        if (!"".equals(hostname)) {
                            printSetting.setValue("UserName", hostname);
                        }
                    }

                    // アダプタに設定項目を登録
                    PrintSettingsBuilder.buildJobSettings(adapter, 12);
                    // リスト更新
                    adapter.notifyDataSetChanged();
                }
                // ユーザ名ダイアログ実行フラグクリア
                clearClickedFlagAfterUsername(UserManagementFragment.this);
                return;
            }

        }
    }

    /**
     * パスワード用の実行フラグクリア
     *
     * @param fragment 対象のフラグメント
     */
    public static void clearClickedFlagAfterPassword(UserManagementFragment fragment) {
        // Both helpers clear the same mClickedFlg. The dialog reaches the fragment that opened it
        // through UserManagementFragment.this.
        fragment.mClickedFlg = false;
    }

    /**
     * ユーザ名用の実行フラグクリア
     *
     * @param fragment 対象のフラグメント
     */
    public static void clearClickedFlagAfterUsername(UserManagementFragment fragment) {
        fragment.mClickedFlg = false;
    }
}
