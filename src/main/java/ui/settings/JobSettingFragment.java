/*
 * Shows the print job mode settings screen: three radio rows for the Print, Store and Secured
 * modes, plus editable user name and domain name rows. All of them read and write the shared
 * SettingsApplier.currentSetting. onActivityCreated looks up the views, tags each row with a
 * CNMLSettingItem, hides the mode rows the setting does not offer, and then calls the three update
 * methods with null to show the stored values. onClick routes by the tagged item: mode rows write
 * the mode at once, arrows open the store or secured detail screens, and name rows open an input
 * dialog whose inner listener writes the text back through updateUserName or updateDomainName. The
 * inherited mClickedFlg works as a one-click lock that each path sets and later releases, either
 * directly or when the dialog closes.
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
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import app.dialog.ConfigDialog;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.ErrorToastFragment;
import app.dialogbase.BaseDialogFragment;
import app.dialog.InputDialogTag;
import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLSettingItem;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrintSetting;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import l7.ScreenRouter;
import l7.ScreenRouter.ScreenType;
import util.ViewUtil;
import printsettings.GeniePrintSetting;
import printsettings.SettingsApplier;

public class JobSettingFragment extends ErrorToastFragment implements View.OnClickListener {

    /**
     * Dialog callback created fresh by showInputDialog for each input dialog; as an inner class it
     * calls back into the enclosing fragment to store the result and release the click lock.
     */
    public final class InputDialogListener extends BaseDialogFragment implements ConfigDialog.ResultListener {


        /**
         * Set in onShown and read in onDismissed, so a typed value reaches the setting only if
         * onShown found the edit field first.
         */
        public EditText inputField = null;

        @Override
        public final void onShown(final String tag, final AlertDialog dialog) {
            if (tag == null) {
                return;
            }
            if (dialog != null) {

                // The edit field comes from the dialog's custom layout; if it is not found, no
                // watcher, prefill or later write-back happens.
                this.inputField = dialog.findViewById(R.id.app_config_edittext_input);
                if (this.inputField != null) {
                    Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

                    // The watcher is attached before the prefill below, so setting the stored user
                    // name already fires it and sets OK for the initial text; in the reverse order
                    // OK would keep its default state until the user types.
                    TextWatcher textWatcher = new TextChangeWatcher(ok, tag);
                    this.inputField.addTextChangedListener(textWatcher);

                    CNMLPrintSetting currentSetting = SettingsApplier.currentSetting;
                    if (currentSetting != null) {
                        // These strings equal the names of the InputDialogTag constants, because
                        // showInputDialog shows the dialog under t.name().
                        if (tag.equals("JOB_EXEC_USERNAME_TAG")) {
                            this.inputField.setText(currentSetting.getValue("UserName"));
                        } else if (tag.equals("JOB_EXEC_DOMAINNAME_TAG")) {
                            this.inputField.setText(currentSetting.getValue("DomainName"));
                        }
                        // Selecting the prefilled text lets the user's first keystroke replace it.
                        this.inputField.selectAll();
                    }
                }
            }
        }

        @Override
        public final void onDismissed(final int which, final String tag) {
            if (tag == null) {
                return;
            }
            // Only a dismissal with which equal to 1 writes the typed text back; any other result
            // leaves the setting untouched.
            if (which == 1) {
                if (this.inputField != null) {
                    String inputValue = this.inputField.getText().toString();

                    if (tag.equals("JOB_EXEC_USERNAME_TAG")) {
                        JobSettingFragment.this.updateUserName(inputValue);
                    } else if (tag.equals("JOB_EXEC_DOMAINNAME_TAG")) {
                        JobSettingFragment.this.updateDomainName(inputValue);
                    }
                }
            }
            // Releases the lock that onClick set before opening the dialog, whichever way the
            // dialog closed.
            resetClickLock(JobSettingFragment.this);


        }
    }

    /**
     * View references found in onActivityCreated and cleared in onDestroyView; later uses check
     * them for null.
     */
    public ViewGroup printRow;

    public ViewGroup storeRow;

    public View storeDivider;

    public ViewGroup securedRow;

    public View securedDivider;

    public ViewGroup userNameRow;

    public ViewGroup domainNameRow;

    public RadioButton printRadio;

    public RadioButton storeRadio;

    public RadioButton securedRadio;

    /**
     * Value text of the user name and domain name rows, each found by the same id inside its own
     * row.
     */
    public TextView userNameText;

    public TextView domainNameText;

    public ImageView storeIcon;

    public ImageView securedIcon;

    public ImageView storeArrow;

    public ImageView securedArrow;


    @NonNull
    @Override
    public final ScreenType getFragmentType() {
        return ScreenType.JOB_PROCESS_SETTING_VIEW;
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CNMLACmnLog.outObjectMethod(3, this, "onActivityCreated",
                "savedInstanceState:" + savedInstanceState);
        if (getActivity( ) == null) {
            return;
        }

        // The toolbar is looked up inside the layoutSecuredSetting container and installed as the
        // action bar with the job header title.
        Toolbar toolbar = getActivity( ).findViewById(R.id.layoutSecuredSetting)
                .findViewById(R.id.app_toolbar_secondary);
        if (toolbar != null) {
            toolbar.setTitle(R.string.string_settings_setting_job_header);
            ((AppCompatActivity) getActivity( )).setSupportActionBar(toolbar);
        }


        this.printRow = getActivity( ).findViewById(R.id.lay_item_print);
        this.storeRow = getActivity( ).findViewById(R.id.lay_item_store);
        this.storeDivider = getActivity( ).findViewById(R.id.divider_item_store);
        this.securedRow = getActivity( ).findViewById(R.id.lay_item_secured);
        this.securedDivider = getActivity( ).findViewById(R.id.divider_item_secured);
        this.userNameRow = getActivity( ).findViewById(R.id.lay_item_user_name);
        this.domainNameRow = getActivity( ).findViewById(R.id.lay_item_domain_name);

        this.printRadio = getActivity( ).findViewById(R.id.radioButton_print);
        // The store and secured rows share one item layout, so their radio, icon and arrow have
        // the same ids and are searched inside each row rather than in the activity.
        this.storeRadio = this.storeRow.findViewById(R.id.radioButton_item);
        this.securedRadio = this.securedRow.findViewById(R.id.radioButton_item);
        this.userNameText = this.userNameRow.findViewById(R.id.txt_settings_content);
        this.domainNameText = this.domainNameRow.findViewById(R.id.txt_settings_content);

        this.storeIcon = this.storeRow.findViewById(R.id.img_settings_icon);
        this.securedIcon = this.securedRow.findViewById(R.id.img_settings_icon);
        this.storeArrow = this.storeRow.findViewById(R.id.img_button_arrow);
        this.securedArrow = this.securedRow.findViewById(R.id.img_button_arrow);

        ViewUtil.setBackgroundResource(this.printRow, R.drawable.common_btn_setting_item);
        ViewUtil.setBackgroundResource(this.storeRow, R.drawable.common_btn_setting_item);
        ViewUtil.setBackgroundResource(this.securedRow, R.drawable.common_btn_setting_item);
        ViewUtil.setBackgroundResource(this.userNameRow, R.drawable.common_btn_setting_item);
        ViewUtil.setBackgroundResource(this.domainNameRow, R.drawable.common_btn_setting_item);

        ViewUtil.setImageResource(this.storeIcon, R.drawable.common_ic_configuration);
        ViewUtil.setImageResource(this.securedIcon, R.drawable.common_ic_configuration);
        ViewUtil.setImageResource(this.storeArrow, R.drawable.common_btn_right_arrow);
        ViewUtil.setImageResource(this.securedArrow, R.drawable.common_btn_right_arrow);

        if (this.printRadio != null) {
            this.printRadio.setText(R.string.string_settings_setting_target_print);
        }
        if (this.storeRadio != null) {
            this.storeRadio.setText(R.string.string_settings_setting_target_scan);
        }
        if (this.securedRadio != null) {
            this.securedRadio.setText(R.string.string_settings_setting_target_pin);
        }

        // Radio rows get a left inset of the spcae_lv2 dimension, while the two name rows get no
        // padding.
        int paddingBig = getResources().getDimensionPixelSize(R.dimen.spcae_lv2);
        int paddingSmall = 0;
        if (this.printRow != null) {
            this.printRow.setPadding(paddingBig, paddingSmall, paddingSmall, paddingSmall);
        }
        if (this.storeRow != null) {
            this.storeRow.setPadding(paddingBig, paddingSmall, paddingSmall, paddingSmall);
        }
        if (this.securedRow != null) {
            this.securedRow.setPadding(paddingBig, paddingSmall, paddingSmall, paddingSmall);
        }
        if (this.userNameRow != null) {
            this.userNameRow.setPadding(paddingSmall, paddingSmall, paddingSmall, paddingSmall);
        }
        if (this.domainNameRow != null) {
            this.domainNameRow.setPadding(paddingSmall, paddingSmall, paddingSmall, paddingSmall);
        }



        // Every row and both arrows send clicks to onClick, which tells them apart by their tag
        // and, for arrows, by their id.
        if (this.printRow != null) {
            this.printRow.setOnClickListener(this);
        }
        if (this.storeRow != null) {
            this.storeRow.setOnClickListener(this);
        }
        if (this.securedRow != null) {
            this.securedRow.setOnClickListener(this);
        }
        if (this.userNameRow != null) {
            this.userNameRow.setOnClickListener(this);
        }
        if (this.domainNameRow != null) {
            this.domainNameRow.setOnClickListener(this);
        }
        if (this.storeArrow != null) {
            this.storeArrow.setOnClickListener(this);
        }
        if (this.securedArrow != null) {
            this.securedArrow.setOnClickListener(this);
        }

        GeniePrintSetting currentSetting = SettingsApplier.currentSetting;

        List<CNMLSettingItem> contents = null;
        // Mode choices are read only when a JobExecMode value exists; otherwise contents stays
        // null and all three mode rows are hidden below.
        if (currentSetting != null && currentSetting.getValue("JobExecMode") != null) {
            contents = currentSetting.getContents("JobExecMode");
        }
        boolean printVisible = false;
        boolean storeVisible = false;
        boolean securedVisible = false;
        if (contents != null) {
            // Each offered choice tags its row with the item so onClick can read its key and
            // value, and the store and secured arrows get the same item so an arrow click knows
            // which detail screen to open. Null items, null values and unknown values are skipped.
            // Example: contents holding Print and Secured leave storeVisible false, so the store
            // row and its divider are hidden.
            for (CNMLSettingItem item : contents) {
                if (item == null || item.getValue() == null) {
                    continue;
                }
                switch (item.getValue()) {
                    case "Print":
                        printVisible = true;
                        if (this.printRow != null) {
                            this.printRow.setTag(item);
                        }
                        break;
                    case "Store":
                        storeVisible = true;
                        if (this.storeRow != null) {
                            this.storeRow.setTag(item);
                        }
                        if (this.storeArrow != null) {
                            this.storeArrow.setTag(item);
                        }
                        break;
                    case "Secured":
                        securedVisible = true;
                        if (this.securedRow != null) {
                            this.securedRow.setTag(item);
                        }
                        if (this.securedArrow != null) {
                            this.securedArrow.setTag(item);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        if (this.printRow != null) {
            this.printRow.setVisibility(printVisible ? View.VISIBLE : View.GONE);
        }

        // A divider changes together with its row, and neither changes unless both views were
        // found.
        if (this.storeRow != null && this.storeDivider != null) {
            this.storeRow.setVisibility(storeVisible ? View.VISIBLE : View.GONE);
            this.storeDivider.setVisibility(storeVisible ? View.VISIBLE : View.GONE);
        }
        if (this.securedRow != null && this.securedDivider != null) {
            this.securedRow.setVisibility(securedVisible ? View.VISIBLE : View.GONE);
            this.securedDivider.setVisibility(securedVisible ? View.VISIBLE : View.GONE);
        }

        // The name rows get a new item whose key, UserName or DomainName, is what onClick uses to
        // pick the dialog; its value is the stored name at this moment.
        if (this.userNameRow != null && currentSetting != null) {
            String minValue = currentSetting.getValue("UserName");
            CNMLSettingItem userName = new CNMLSettingItem("UserName", minValue, true, false);
            this.userNameRow.setTag(userName);
        }

        if (this.domainNameRow != null && currentSetting != null) {
            String minValue = currentSetting.getValue("DomainName");
            CNMLSettingItem domainName = new CNMLSettingItem("DomainName", minValue, true, false);
            this.domainNameRow.setTag(domainName);
        }

        // Null arguments make each update method read the stored value and only refresh the views,
        // without writing to the setting.
        updateJobMode(null);
        updateUserName(null);
        updateDomainName(null);
    }

    @Override
    public final boolean onBackKey() {
        CNMLACmnLog.outObjectMethod(2, this, "onBackKey");
        // While a click is being handled or a dialog is open, the back key is consumed so the
        // screen cannot be left mid-action; otherwise control goes back to the print settings
        // screen.
        if (mClickedFlg) {
            return true;
        }

        return ScreenRouter.ScreenNavigator.changeFragment(getActivity( ), ScreenType.PRINT_SETTING_VIEW, null, null);
    }

    @Override
    public final void onClick(final View view) {
        CNMLACmnLog.outObjectMethod(2, this, "onClick");
        if (view == null) {
            return;
        }
        // Clicks are ignored while an earlier one is still being handled; the lock is set before
        // any work so a second tap in the meantime is dropped.
        if (mClickedFlg) {
            return;
        }
        mClickedFlg = true;

        CNMLSettingItem item = (view.getTag() instanceof CNMLSettingItem)
                ? (CNMLSettingItem) view.getTag() : null;
        GeniePrintSetting currentSetting = SettingsApplier.currentSetting;
        // Views without a CNMLSettingItem tag release the lock and do nothing.
        if (item == null || currentSetting == null) {
            mClickedFlg = false;
            return;
        }

        // Both arrows share the img_button_arrow id, so the arrow case is chosen by id and the
        // detail screen by the tagged mode value. The lock stays set on this path while the screen
        // changes.
        if (view.getId() == R.id.img_button_arrow) {
            if ("Store".equals(item.getValue())) {
                ScreenRouter.ScreenNavigator.changeFragment(getActivity( ), ScreenType.SAVE_SETTING_VIEW, null, null);
            } else if ("Secured".equals(item.getValue())) {
                ScreenRouter.ScreenNavigator.changeFragment(getActivity( ), ScreenType.SECURED_SETTING_VIEW, null, null);
            }
            return;
        }

        // Mode rows finish at once and release the lock here. The name rows leave it set for the
        // dialog listener to release, and any other key releases it immediately.
        if ("JobExecMode".equals(item.getKey())) {
            updateJobMode(item.getValue());
            mClickedFlg = false;
        } else if ("UserName".equals(item.getKey())) {
            showInputDialog(InputDialogTag.JOB_EXEC_USERNAME_TAG);
        } else if ("DomainName".equals(item.getKey())) {
            showInputDialog(InputDialogTag.JOB_EXEC_DOMAINNAME_TAG);
        } else {
            mClickedFlg = false;
        }
    }

    @Nullable
    @Override
    public final View onCreateView(
            @NonNull final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_print_settings_job, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        ViewUtil.releaseImage(this.printRow);
        ViewUtil.releaseImage(this.storeRow);
        ViewUtil.releaseImage(this.securedRow);
        ViewUtil.releaseImage(this.userNameRow);
        ViewUtil.releaseImage(this.domainNameRow);

        ViewUtil.releaseImage(this.storeIcon);
        ViewUtil.releaseImage(this.securedIcon);
        ViewUtil.releaseImage(this.storeArrow);
        ViewUtil.releaseImage(this.securedArrow);

        this.printRow = null;
        this.storeRow = null;
        this.securedRow = null;
        this.userNameRow = null;
        this.domainNameRow = null;
        this.storeIcon = null;
        this.securedIcon = null;
        this.storeArrow = null;
        this.securedArrow = null;
    }

    @Override
    public final void onPause() {
        super.onPause();
        CNMLACmnLog.outObjectMethod(2, this, "onPause");
    }

    @Override
    public final void onResume() {
        super.onResume();
        CNMLACmnLog.outObjectMethod(2, this, "onResume");
    }

    /**
     * Opens the text input dialog for the given tag unless one with the same tag is already
     * present. The enum name serves as the fragment tag, so the listener and TextChangeWatcher can
     * tell user name from domain name.
     */
    public final void showInputDialog(@NonNull final InputDialogTag t) {


        // Only the domain name tag takes the domain name title.
        int titleResId = t != InputDialogTag.JOB_EXEC_DOMAINNAME_TAG
                ? R.string.string_config_label_user_name
                : R.string.string_config_label_domain_name;

        int  msgResId = 0;
        int  ok       = R.string.string_common_button_ok;
        int  cancel   = R.string.string_common_button_cancel;
        boolean autoDismiss = true;

        FragmentManager manager = getActivityFragmentManager();
        // With no fragment manager, or with a dialog for this tag already present, no dialog will
        // call resetClickLock, so the lock is released here instead.
        if ((manager != null)
                && (manager.findFragmentByTag(t.name()) == null)) {
            InputDialogListener dialog = new InputDialogListener();
            ConfigDialog dlg = ConfigDialog.newWithTitleIds(
                    dialog,
                    titleResId,
                    msgResId,
                    ok,
                    cancel,
                    R.layout.app_config_dialog_custom,
                    autoDismiss);
            dlg.showDialog(manager, t.name());
        } else {
            this.mClickedFlg = false;
        }
    }

    /**
     * Writes a new job mode and checks the matching radio button; a null value only refreshes the
     * radios from the stored mode. Example: with Print stored, value Store stores Store and checks
     * only storeRadio. Value Print returns early and leaves the radios as they are. A mode other
     * than the three leaves all three unchecked.
     */
    public final void updateJobMode(@Nullable final String value) {
        GeniePrintSetting currentSetting = SettingsApplier.currentSetting;
        if (currentSetting == null) {
            return;
        }

        String before = currentSetting.getValue("JobExecMode");
        if (value != null) {
            if (value.equals(before)) {
                return;
            }
            currentSetting.setValue("JobExecMode", value);
        }

        boolean printMode = false;
        boolean storeMode = false;
        boolean securedMode = false;

        String mode = value != null ? value : before;
        if (mode != null) {
            switch (mode) {
                case "Print":
                    printMode = true;
                    break;
                case "Store":
                    storeMode = true;
                    break;
                case "Secured":
                    securedMode = true;
                    break;
                default:
                    break;
            }
        }

        if (this.printRadio != null) {
            this.printRadio.setChecked(printMode);
        }
        if (this.storeRadio != null) {
            this.storeRadio.setChecked(storeMode);
        }
        if (this.securedRadio != null) {
            this.securedRadio.setChecked(securedMode);
        }

    }

    /**
     * Stores and shows a user name, or with null shows the stored one. An empty string is shown
     * but leaves the stored name unchanged. With no current setting, the given value is only
     * displayed.
     */
    public final void updateUserName(@Nullable final String value) {
        GeniePrintSetting currentSetting = SettingsApplier.currentSetting;

        String userName = value;
        if (currentSetting != null) {
            if (value != null) {
                if (!"".equals(value)) {
                    currentSetting.setValue("UserName", value);
                }
            } else {
                userName = currentSetting.getValue("UserName");
            }
        }

        if (this.userNameText != null) {
            this.userNameText.setText(userName);
        }
    }

    /**
     * Unlike updateUserName, this stores any non-null domain name, an empty one included.
     */
    public final void updateDomainName(@Nullable final String value) {
        GeniePrintSetting currentSetting = SettingsApplier.currentSetting;

        String domainName = value;
        if (currentSetting != null) {
            if (value != null) {
                currentSetting.setValue("DomainName", value);
            } else {
                domainName = currentSetting.getValue("DomainName");
            }
        }

        if (this.domainNameText != null) {
            this.domainNameText.setText(domainName);

            // An empty domain name has no visible text, so the row gets a spoken description
            // instead; a non-empty name clears that description so the text itself is read.
            if (CNMLJCmnUtil.isEmpty(domainName)) {
                String domainNone = getString(R.string.string_accessibility_domain_none);
                this.domainNameText.setContentDescription(domainNone);
            } else {
                this.domainNameText.setContentDescription(null);
            }
        }
    }

    /**
     * Clears the click lock of the given fragment; the dialog listener calls it when its dialog
     * closes.
     */
    public static void resetClickLock(JobSettingFragment f) {
        f.mClickedFlg = false;
    }
}
