/*
 * Lists the secured-print items of the current job and edits three of them. The document name and
 * the password are edited through input dialogs, and the "CheckUserWhenSecured" value is toggled
 * in place. A dialog tap sets mClickedFlg and shows a ConfigDialog tagged per field.
 * SecuredSettingInputDialog then wires a watcher and prefills from SettingsApplier.currentSetting,
 * and its dismissal stores the text, rebuilds the list and clears the flag. The toggle updates the
 * setting and the list at once and clears the flag before returning.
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
import printsettings.GeniePrintSetting;
import printsettings.SettingsApplier;
import l7.ScreenRouter.ScreenType;
import static l7.ScreenRouter.ScreenNavigator;
import app.print.settings.SecuritySettingAdapter;
import app.printing.settings.PrintSettingsBuilder;

public class SecuredSettingFragment extends ErrorToastFragment implements View.OnClickListener {
    public ListView listView;
    /**
     * Released in onDestroyView and created again in onActivityCreated.
     */
    public SecuritySettingAdapter adapter;

    @Override
    public final ScreenType getFragmentType() {
        return ScreenType.SECURED_SETTING_VIEW;
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        CNMLACmnLog.outObjectMethod(3, this, "onActivityCreated", "savedInstanceState:" + bundle);
        if (getActivity() == null) {
            return;
        }
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.layout_secured_setting).findViewById(R.id.view_tool_bar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.ids_lbl_security_options);
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        }
        this.listView = (ListView) getActivity().findViewById(R.id.secured_setting_view);
        // The list view may be absent, but the adapter is still created and filled so later
        // rebuilds have a target.
        if (this.listView != null) {
            this.listView.setDivider(null);
        }
        this.adapter = new SecuritySettingAdapter(MyApplication.getAppContext(), this);
        if (this.listView != null) {
            this.listView.setAdapter(this.adapter);
        }
        // The same argument 8 is used for every rebuild on this screen, which keeps the same rows.
        PrintSettingsBuilder.buildJobSettings(this.adapter, 8);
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
        // A flag still held by an open dialog swallows the back key.
        if (this.mClickedFlg) {
            return true;
        }
        // Otherwise it returns to the job process settings screen and passes back the result of
        // navigateTo.
        return ScreenNavigator.navigateTo(getActivity(), ScreenType.JOB_PROCESS_SETTING_VIEW, null, null);
    }

    @Override
    public final void onClick(View view) {
        String str;
        CNMLACmnLog.outObjectMethod(2, this, "onClick");
        if (view == null) {
            return;
        }
        if (this.mClickedFlg) {
            return;
        }
        this.mClickedFlg = true;
        // str2 serves both as the empty default key and, in the toggle branch, as the new value.
        String str2 = "";
        if (view.getTag() instanceof CNMLSettingItem) {
            str = ((CNMLSettingItem) view.getTag()).getKey();
        } else {
            str = str2;
        }
        if ("DocumentName".equals(str)) {
            SecuredSettingInputDialog inputDialogFragment = new SecuredSettingInputDialog();
            FragmentManager activityFragmentManager = getActivityFragmentManager();
            // If the fragment manager is missing or a dialog with this tag is already showing,
            // nothing is shown. The flag is released here because no dismissal will follow.
            if (activityFragmentManager == null || activityFragmentManager.findFragmentByTag("SECURED_SETTING_DOCUMENT_NAME_TAG") != null) {
                this.mClickedFlg = false;
                return;
            }
            // The tag given to show is the string that onShown and onDismissed compare against.
            ConfigDialog.newWithTitleIds(inputDialogFragment, R.string.ids_lbl_document_name, 0, R.string.ids_msg_max_32_characters, R.string.ids_error_can_not_save_file, R.layout.view_print_setting_save_setting_edit_text, true).show(activityFragmentManager, "SECURED_SETTING_DOCUMENT_NAME_TAG");
        } else if ("SecuredPassword".equals(str)) {
            SecuredSettingInputDialog inputDialogFragment2 = new SecuredSettingInputDialog();
            FragmentManager activityFragmentManager2 = getActivityFragmentManager();
            if (activityFragmentManager2 == null || activityFragmentManager2.findFragmentByTag("SECURED_SETTING_PASSWORD_TAG") != null) {
                this.mClickedFlg = false;
                return;
            }
            // The password dialog uses its own layout; onShown finds its number field there and
            // attaches PasswordWatcher.
            ConfigDialog.newWithTitleIds(inputDialogFragment2, R.string.ids_lbl_password_for_secured_print_only, 0, R.string.ids_msg_max_32_characters, R.string.ids_error_can_not_save_file, R.layout.view_print_setting_secured_print_edit_text, true).show(activityFragmentManager2, "SECURED_SETTING_PASSWORD_TAG");
        } else if ("CheckUserWhenSecured".equals(str)) {
            GeniePrintSetting geniePrintSetting = SettingsApplier.currentSetting;
            if (geniePrintSetting != null) {
                // This flips the stored value: "On" becomes "Off", and anything else, including no
                // value, becomes "On".
                if ("On".equals(geniePrintSetting.getValue("CheckUserWhenSecured"))) {
                    str2 = "Off";
                } else {
                    str2 = "On";
                }
                geniePrintSetting.setValue("CheckUserWhenSecured", str2);
                PrintSettingsBuilder.buildJobSettings(this.adapter, 8);
                this.adapter.notifyDataSetChanged();
                // Event type 8 is TYPE_VIEW_SELECTED, which announces the change to accessibility
                // services.
                view.sendAccessibilityEvent(8);
            }
            // No dialog is involved, so the flag is released right away, even when there is no
            // current setting.
            this.mClickedFlg = false;
        } else {
            this.mClickedFlg = false;
        }
    }

    /**
     * Called when the password dialog closes, whatever the result.
     */
    public static void resetClickedFlag(SecuredSettingFragment securedSettingFragment) {
        securedSettingFragment.mClickedFlg = false;
    }

    /**
     * Called when the document-name dialog closes, and it does the same as resetClickedFlag.
     */
    public static void resetClickedFlagAfterInput(SecuredSettingFragment securedSettingFragment) {
        securedSettingFragment.mClickedFlg = false;
    }

    /**
     * Inner so it can refresh the enclosing fragment's adapter; the tag handed to each callback
     * selects either the password field or the document-name field.
     */
    public final class SecuredSettingInputDialog extends BaseDialogFragment implements ResultListener {
        /**
         * Assigned in onShown. If the field lookup fails it stays null, and onDismissed then saves
         * nothing.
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
            if (str.equals("SECURED_SETTING_PASSWORD_TAG")) {
                if (alertDialog == null) {
                    return;
                }
                this.editText = (EditText) alertDialog.findViewById(R.id.edit_text_for_numbers_range);
                if (this.editText == null) {
                    return;
                }
                // -1 is DialogInterface.BUTTON_POSITIVE, and PasswordWatcher controls whether it
                // is enabled.
                button = alertDialog.getButton(-1);
                textWatcher = new PasswordWatcher(button);
                // Adding the watcher before setText makes the prefill set the button's starting
                // state.
                this.editText.addTextChangedListener(textWatcher);
                printSetting = SettingsApplier.currentSetting;
                if (printSetting != null) {
                    this.editText.setText(printSetting.getValue("SecuredPassword"));
                    this.editText.selectAll();
                }
            } else if (str.equals("SECURED_SETTING_DOCUMENT_NAME_TAG") && alertDialog != null) {
                this.editText = (EditText) alertDialog.findViewById(R.id.edit_text);
                if (this.editText != null) {
                    button = alertDialog.getButton(-1);
                    // The name field gets the same wiring, with SecuredDocumentNameWatcher
                    // disabling confirm while the text is empty.
                    textWatcher = new SecuredDocumentNameWatcher(button);
                    this.editText.addTextChangedListener(textWatcher);
                    printSetting = SettingsApplier.currentSetting;
                    if (printSetting != null) {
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
            if (str.equals("SECURED_SETTING_PASSWORD_TAG")) {
                // Only result 1 with a readable field saves; any other result only releases the
                // flag.
                if (i == 1 && this.editText != null && this.editText.getText() != null) {
                    String password = this.editText.getText().toString();
                    // An emptied field is stored as null rather than as an empty string.
                    if ("".equals(password)) {
                        password = null;
                    }
                    GeniePrintSetting geniePrintSetting = SettingsApplier.currentSetting;
                    if (geniePrintSetting != null) {
                        geniePrintSetting.setValue("SecuredPassword", password);
                    }
                    // The list is rebuilt even when there is no current setting to write to.
                    PrintSettingsBuilder.buildJobSettings(SecuredSettingFragment.this.adapter, 8);
                    SecuredSettingFragment.this.adapter.notifyDataSetChanged();
                }
                // This runs for every result, so taps and back work again once the dialog closes.
                SecuredSettingFragment.resetClickedFlag(SecuredSettingFragment.this);
            } else if (str.equals("SECURED_SETTING_DOCUMENT_NAME_TAG")) {
                if (i == 1 && this.editText != null && this.editText.getText() != null) {
                    String documentName = this.editText.getText().toString();
                    // The name is stored only when a current setting exists.
                    if (documentName != null && SettingsApplier.currentSetting != null) {
                        SettingsApplier.currentSetting.setValue("DocumentName", documentName);
                        PrintSettingsBuilder.buildJobSettings(SecuredSettingFragment.this.adapter, 8);
                        SecuredSettingFragment.this.adapter.notifyDataSetChanged();
                    }
                }
                SecuredSettingFragment.resetClickedFlagAfterInput(SecuredSettingFragment.this);
            }
        }
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.view_configuration_secured_setting, viewGroup, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Both references are dropped with the view, and onActivityCreated builds new ones.
        this.listView = null;
        this.adapter = null;
    }
}
