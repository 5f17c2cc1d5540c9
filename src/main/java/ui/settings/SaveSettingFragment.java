/*
 * Lists the save-setting items of the current print job and lets the user edit the document name
 * and the user box number through input dialogs. A tap on a row keyed "DocumentName" or "UserBox"
 * sets mClickedFlg and shows a ConfigDialog. That dialog uses a SaveSettingInputDialog as its
 * listener and carries a tag that names the field. onShown attaches a watcher to the dialog's
 * positive button and prefills the field from SettingsApplier.currentSetting. onDismissed writes
 * the confirmed text back, rebuilds the list and clears mClickedFlg, and until then further taps
 * are ignored and back is consumed.
 */
package ui.settings;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.ErrorToastFragment;
import app.dialog.ConfigDialog;
import app.dialog.ConfigDialog.ResultListener;
import app.dialogbase.BaseDialogFragment;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLSettingItem;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrintSetting;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import printsettings.SettingsApplier;
import l7.ScreenRouter.ScreenType;
import static l7.ScreenRouter.ScreenNavigator;
import app.print.settings.DocumentInfoAdapter;
import app.printing.settings.PrintSettingsBuilder;

public class SaveSettingFragment extends ErrorToastFragment implements View.OnClickListener {
    public ListView listView;
    /**
     * The inner dialog class shares this adapter and refreshes it after a value is saved.
     */
    public DocumentInfoAdapter adapter;

    @Override
    public final ScreenType getFragmentType() {
        return ScreenType.SAVE_SETTING_VIEW;
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        CNMLACmnLog.outObjectMethod(3, this, "onActivityCreated", "savedInstanceState:" + bundle);
        if (getActivity() == null) {
            return;
        }
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.saveSettingFrame).findViewById(R.id.view_tool_bar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.ids_lbl_action_save_setting);
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        }
        this.listView = (ListView) getActivity().findViewById(R.id.saveSettingListView);
        this.listView.setDivider(null);
        this.adapter = new DocumentInfoAdapter(MyApplication.getAppContext(), this);
        this.listView.setAdapter(this.adapter);
        // This fills the rows, and onDismissed passes the same argument 2 so a rebuild shows the
        // same rows.
        PrintSettingsBuilder.buildJobSettings(this.adapter, 2);
        this.adapter.notifyDataSetChanged();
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

    @Override
    public final boolean onBackKey() {
        CNMLACmnLog.outObjectMethod(2, this, "onBackKey");
        // While a dialog opened by onClick is still up, the flag stays set, so back is swallowed
        // instead of leaving the screen.
        if (this.mClickedFlg) {
            return true;
        }
        return ScreenNavigator.navigateTo(getActivity(), ScreenType.JOB_PROCESS_SETTING_VIEW, null, null);
    }

    @Override
    public final void onClick(View view) {
        CNMLACmnLog.outObjectMethod(2, this, "onClick");
        if (view == null) {
            return;
        }
        if (this.mClickedFlg) {
            return;
        }
        this.mClickedFlg = true;
        // Views without a CNMLSettingItem tag keep the empty key and reach the final branch, which
        // releases the flag.
        String str = "";
        if (view.getTag() instanceof CNMLSettingItem) {
            str = ((CNMLSettingItem) view.getTag()).getKey();
        }
        if ("DocumentName".equals(str)) {
            SaveSettingInputDialog inputDialogFragment = new SaveSettingInputDialog();
            FragmentManager activityFragmentManager = getActivityFragmentManager();
            // If there is no fragment manager, or a dialog with this tag is already showing,
            // nothing is shown. The flag is released here because no dismissal will reset it.
            if (activityFragmentManager == null || activityFragmentManager.findFragmentByTag("SAVE_SETTING_DOCUMENT_NAME_TAG") != null) {
                this.mClickedFlg = false;
                return;
            }
            // onShown and onDismissed branch on this same tag string, so it must match the
            // constants they compare against.
            ConfigDialog.newWithTitleIds(inputDialogFragment, R.string.ids_lbl_document_name, 0, R.string.ids_msg_max_32_characters, R.string.ids_error_can_not_save_file, R.layout.view_print_setting_save_setting_edit_text, true).show(activityFragmentManager, "SAVE_SETTING_DOCUMENT_NAME_TAG");
        } else if ("UserBox".equals(str)) {
            SaveSettingInputDialog inputDialogFragment2 = new SaveSettingInputDialog();
            FragmentManager activityFragmentManager2 = getActivityFragmentManager();
            if (activityFragmentManager2 == null || activityFragmentManager2.findFragmentByTag("SAVE_SETTING_BOX_NUMBER_TAG") != null) {
                this.mClickedFlg = false;
                return;
            }
            // This follows the same flow as the document name but uses a number layout, whose
            // field onShown validates with BoxNumberWatcher.
            ConfigDialog.newWithTitleIds(inputDialogFragment2, R.string.ids_lbl_user_box, 0, R.string.ids_msg_max_32_characters, R.string.ids_error_can_not_save_file, R.layout.view_print_setting_save_setting_edit_text_for_numbers, true).show(activityFragmentManager2, "SAVE_SETTING_BOX_NUMBER_TAG");
        } else {
            // Keys that have no dialog release the flag at once.
            this.mClickedFlg = false;
        }
    }

    /**
     * Called when the box-number dialog closes, whatever the result.
     */
    public static void resetClickedFlag(SaveSettingFragment saveSettingFragment) {
        saveSettingFragment.mClickedFlg = false;
    }

    /**
     * Called when the document-name dialog closes, and it does the same as resetClickedFlag.
     */
    public static void resetClickedFlagAfterInput(SaveSettingFragment saveSettingFragment) {
        saveSettingFragment.mClickedFlg = false;
    }

    /**
     * Inner rather than static, so it can reach the enclosing fragment's adapter when a value is
     * saved. The tag passed to each callback decides which field it handles.
     */
    public final class SaveSettingInputDialog extends BaseDialogFragment implements ResultListener {
        /**
         * Set in onShown and read in onDismissed. It stays null if the expected field was not
         * found, and then onDismissed saves nothing.
         */
        public EditText editText = null;

        @Override
        public final void onShown(String str, AlertDialog alertDialog) {
            Button button;
            TextWatcher textWatcher;
            CNMLPrintSetting printSetting;
            if (str == null) {
                return;
            }
            if (str.equals("SAVE_SETTING_BOX_NUMBER_TAG")) {
                if (alertDialog != null) {
                    this.editText = (EditText) alertDialog.findViewById(R.id.edit_text_for_number);
                    if (this.editText != null) {
                        // -1 is DialogInterface.BUTTON_POSITIVE, the confirm button that the
                        // watcher enables or disables.
                        button = alertDialog.getButton(-1);
                        textWatcher = new BoxNumberWatcher(button);
                        // The watcher is added before setText, so the prefill itself runs
                        // afterTextChanged and sets the button's starting state.
                        this.editText.addTextChangedListener(textWatcher);
                        printSetting = SettingsApplier.currentSetting;
                        if (printSetting != null) {
                            String value = printSetting.getValue("UserBox");
                            // A missing or empty stored box number is shown as "0", which
                            // BoxNumberWatcher accepts.
                            if (value == null || "".equals(value)) {
                                value = "0";
                            }
                            this.editText.setText(value);
                            // Selecting all lets the first keystroke replace the prefilled value.
                            this.editText.selectAll();
                        }
                    }
                }
            } else if (str.equals("SAVE_SETTING_DOCUMENT_NAME_TAG") && alertDialog != null) {
                this.editText = (EditText) alertDialog.findViewById(R.id.edit_text);
                if (this.editText != null) {
                    button = alertDialog.getButton(-1);
                    textWatcher = new SaveDocumentNameWatcher(button);
                    this.editText.addTextChangedListener(textWatcher);
                    printSetting = SettingsApplier.currentSetting;
                    if (printSetting != null) {
                        // An empty stored name leaves the field empty, so SaveDocumentNameWatcher
                        // starts with the button disabled.
                        this.editText.setText(printSetting.getValue("DocumentName"));
                        this.editText.selectAll();
                    }
                }
            }
        }

        @Override
        public final void onDismissed(int i, String str) {
            if (str == null) {
                return;
            }
            String text;
            if (str.equals("SAVE_SETTING_BOX_NUMBER_TAG")) {
                // Only result 1 saves; any other result just ends the guard below.
                if (i == 1) {
                    if (this.editText != null) {
                        text = this.editText.getText().toString();
                        // Empty text is never stored as the box number.
                        if (text != null && !"".equals(text)) {
                            SettingsApplier.currentSetting.setValue("UserBox", text);
                            PrintSettingsBuilder.buildJobSettings(SaveSettingFragment.this.adapter, 2);
                            SaveSettingFragment.this.adapter.notifyDataSetChanged();
                        }
                    }
                }
                // This runs for every result, so a closed dialog always lets taps and back work
                // again.
                SaveSettingFragment.resetClickedFlag(SaveSettingFragment.this);
            } else if (str.equals("SAVE_SETTING_DOCUMENT_NAME_TAG")) {
                if (i == 1) {
                    if (this.editText != null) {
                        text = this.editText.getText().toString();
                        if (text != null) {
                            // The name is stored as typed, and then the list is rebuilt to show
                            // it.
                            SettingsApplier.currentSetting.setValue("DocumentName", text);
                            PrintSettingsBuilder.buildJobSettings(SaveSettingFragment.this.adapter, 2);
                            SaveSettingFragment.this.adapter.notifyDataSetChanged();
                        }
                    }
                }
                SaveSettingFragment.resetClickedFlagAfterInput(SaveSettingFragment.this);
            }
        }
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.view_print_setting_save_setting, viewGroup, false);
    }
}
