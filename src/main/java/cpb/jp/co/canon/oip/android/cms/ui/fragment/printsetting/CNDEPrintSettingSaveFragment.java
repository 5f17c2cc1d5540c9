/*
 * Lists the save settings and lets the user edit two of them through text-entry dialogs: the
 * document name and the user box number. A tapped row is matched by the key of the setting item in
 * its tag. The dialog callback enables OK only for valid input: a box number from 0 to 99, or a
 * non-empty name. Confirming writes the value into the shared print setting
 * (`PrintSettingHolder.printSetting`) and rebuilds the list. `mClickedFlg` blocks repeated taps
 * and the back key until the tap is handled or the dialog is dismissed.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.printsetting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import c7.SaveSettingAdapter;

import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDECustomDialog;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseRenderingErrorHandlingFragment;

import j8.AppContextHolder;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLSettingItem;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrintSetting;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import dialoglistener.BaseDialogListener;

import l7.ScreenRouter;
import l7.ScreenRouter.ScreenType;

import app.printing.settings.PrintSettingsBuilder;

import w6.PrintSettingHolder;

public class CNDEPrintSettingSaveFragment extends
        CNDEBaseRenderingErrorHandlingFragment implements View.OnClickListener {
    public static final int DEFAULT_VALUE = 0;
    /** セーブセッティングリストビュー. */
    public ListView settingList;
    /** セーブセッティングアダプター. */
    public SaveSettingAdapter settingAdapter;

    @Override
    public ScreenType getFragmentType() {
        return ScreenType.SAVE_SETTING_VIEW;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CNMLACmnLog.outObjectMethod(3, this,
                "onActivityCreated", "savedInstanceState:" + savedInstanceState);

        // The list is looked up through the activity, so the layout from onCreateView must already
        // be attached.
        settingList = (ListView) getActivity().findViewById(
                R.id.savesetting_listSetting);
        settingList.setDivider(null);

        settingAdapter = new SaveSettingAdapter(
                AppContextHolder.context, this);
        settingList.setAdapter(settingAdapter);

        // Fills the adapter's rows from the current print setting before the list is first drawn.
        PrintSettingsBuilder.buildSettingList(settingAdapter,
                2);
        settingAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onBackKey() {
        CNMLACmnLog.outObjectMethod(2, this, "onBackKey");

        // While a tap or dialog is pending, back is consumed and does not return to the job
        // process setting screen.
        if (mClickedFlg) {
            return true;
        }
        return ScreenRouter.instance.changeView(
                ScreenType.JOB_PROCESS_SETTING_VIEW, null, null);
    }

    @Override
    public void onClick(View view) {
        CNMLACmnLog.outObjectMethod(2, this, "onClick");
        if (view == null) {
            return;
        }
        if (mClickedFlg) {
            return;
        }
        // Set before the key check so a second tap is ignored; every path that opens no dialog
        // clears it.
        mClickedFlg = true;

        // The key stays empty when the row's tag is not a setting item. The tap then falls to the
        // last branch and only clears the flag.
        String key = "";
        Object tag = view.getTag();
        if (tag instanceof CNMLSettingItem) {
            key = ((CNMLSettingItem) tag).getKey();
        }
        if ("DocumentName".equals(key)) {
            FragmentManager fragmentManager = ScreenRouter.instance.getFragmentManager();
            // The name dialog opens only if a fragment manager exists and none with this tag is
            // already shown.
            if (null != fragmentManager
                    && ((fragmentManager
                    .findFragmentByTag(
                            "SAVE_SETTING_DOCUMENT_NAME_TAG"))
                    == null)) {

                CNDECustomDialog.newInstanceById(
                        new SaveSettingDialogCallback(), R.string.DocumentName,
                        0, R.string.gl_Ok, R.string.gl_Cancel,
                        R.layout.setting10_documentname, true)
                        .addFragmentAllowingStateLoss(fragmentManager,
                                "SAVE_SETTING_DOCUMENT_NAME_TAG");
            } else {
                mClickedFlg = false;
            }
        } else if ("UserBox".equals(key)) {
            FragmentManager fragmentManager =
                    ScreenRouter.instance.getFragmentManager();
            // Same guard for the box number dialog; when it cannot open, the flag is cleared.
            if (null != fragmentManager
                    && ((fragmentManager.
                    findFragmentByTag("SAVE_SETTING_BOX_NUMBER_TAG"))
                    == null)) {
                CNDECustomDialog.newInstanceById(
                        new SaveSettingDialogCallback(), R.string.UserBox,
                        0, R.string.gl_Ok, R.string.gl_Cancel,
                        R.layout.setting11_boxnumber, true)
                        .addFragmentAllowingStateLoss(fragmentManager,
                                "SAVE_SETTING_BOX_NUMBER_TAG");
            } else {
                mClickedFlg = false;
            }
        } else {
            mClickedFlg = false;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting03_storedetails, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CNMLACmnLog.outObjectMethod(2, this, "onDestroy");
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

    /**
     * Save Setting画面表示するクラス<br>.
     */
    public class SaveSettingDialogCallback extends BaseDialogListener
            implements CNDECustomDialog.DialogListener {
        /** Save Setting EditText. */
        public EditText editText = null;

        /**
         * ダイアログ表示時処理.
         *
         * @param tag    特定するタグ.
         * @param dialog ダイアログ.
         */
        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {
            if (tag == null) {
                return;
            }

            // Each dialog gets its own callback instance, so the editText field refers to that
            // dialog's single input field.
            if (tag.equals("SAVE_SETTING_BOX_NUMBER_TAG")) {
                /* 保存ユーザーボックス入力ダイアログ */
                if (dialog != null) {
                    editText = (EditText) dialog
                            .findViewById(R.id.setting11_edit);
                    if (editText != null) {
                        final Button okButton = dialog
                                .getButton(DialogInterface.BUTTON_POSITIVE);
                        editText.addTextChangedListener(new TextWatcher() {
                            public void onTextChanged(CharSequence s, int start,
                                                      int before, int count) {
                                // do nothing
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start,
                                                          int count, int after) {
                                // do nothing
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // The value stays -1 for empty text, non-numbers and leading zeros
                                // other than "0" itself. OK is enabled only for 0 to 99: "0" and
                                // "99" pass, while "07", "100" and "-5" fail.
                                int editValue = -1;
                                try {
                                    int parsed = Integer.parseInt(s.toString());
                                    if ("0".equals(s.toString())
                                            || !s.toString().startsWith("0")) {
                                        editValue = parsed;
                                    }
                                } catch (NumberFormatException e) {
                                }

                                if (editValue >= 0
                                        && editValue < 100) {
                                    okButton.setEnabled(true);
                                } else {
                                    okButton.setEnabled(false);
                                }
                            }
                        });

                        // 以下、項目への表示
                        CNMLPrintSetting printSetting = PrintSettingHolder.printSetting;
                        if (printSetting != null) {
                            String userBoxValue = printSetting.getValue("UserBox");
                            // A missing or empty stored box number is shown as "0". setText then
                            // runs the watcher, so OK starts enabled for any valid stored value.
                            if (userBoxValue == null || "".equals(userBoxValue)) {
                                userBoxValue = "0";
                            }
                            editText.setText(userBoxValue);
                            editText.selectAll();
                        }
                    }
                }
            } else if (tag.equals("SAVE_SETTING_DOCUMENT_NAME_TAG")) {
                /* ドキュメントネーム入力ダイアログ */
                if (dialog != null) {
                    editText = (EditText) dialog.findViewById(R.id.setting10_edit);
                    if (editText != null) {
                        final Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        editText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // do nothing
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                // do nothing
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // Any non-empty name enables OK; an empty field disables it.
                                okButton.setEnabled(!s.toString().isEmpty());
                            }
                        });

                        // 以下、項目への表示
                        CNMLPrintSetting printSetting = PrintSettingHolder.printSetting;
                        if (printSetting != null) {
                            // Prefills the current name; the watcher runs on this text and sets
                            // the initial OK state.
                            editText.setText(printSetting.getValue("DocumentName"));
                            editText.selectAll();
                        }
                    }
                }
            }
        }

        /**
         * ダイアログが破棄されたときの動作.
         *
         * @param tag    特定するタグ.
         * @param button `0`:Cancelボタン, `1`:OKボタン, 詳しくは [CNDECustomDialog].
         */
        @Override
        public void onDialogDismissed(String tag, int button) {
            if (tag == null) {
                return;
            }

            if (tag.equals("SAVE_SETTING_BOX_NUMBER_TAG")) {
                // Only OK (button 1) saves. An empty box number is never written, but the flag is
                // still cleared below.
                if (button == 1 && editText != null) {
                    // Positiveボタンを押した場合、設定に反映する
                    String text = editText.getText().toString();
                    if (text != null) {
                        if (!"".equals(text)) {
                            PrintSettingHolder.printSetting.setValue(
                                    "UserBox", text);
                            PrintSettingsBuilder.buildSettingList(settingAdapter,
                                    2);
                            settingAdapter.notifyDataSetChanged();
                        }
                    }
                }
                // Cleared on any dismissal of the box dialog so the screen accepts taps and back
                // again.
                mClickedFlg = false;
            } else if (tag.equals("SAVE_SETTING_DOCUMENT_NAME_TAG")) {
                if (button == 1 && editText != null) {
                    // Positiveボタンを押した場合、設定に反映する
                    String text = editText.getText().toString();
                    if (text != null) {
                        // The name is stored as typed. OK could only be pressed while the field
                        // was non-empty, and the rows are then rebuilt to show it.
                        PrintSettingHolder.printSetting.setValue(
                                "DocumentName", text);
                        PrintSettingsBuilder.buildSettingList(settingAdapter,
                                2);
                        settingAdapter.notifyDataSetChanged();
                    }
                }
                // Cleared on any dismissal of the name dialog, OK or cancel.
                mClickedFlg = false;
            }
        }
    }
}
