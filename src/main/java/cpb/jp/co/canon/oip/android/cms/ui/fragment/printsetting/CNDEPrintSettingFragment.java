/*
 * Presents the main print settings list and sends each row tap to a dedicated setting screen, to
 * an inline toggle or to a dialog, all working on the printSetting taken from PrintSettingHolder
 * in onActivityCreated. Rows call onClick with a String key in their tag. Duplex and
 * NumberUpInDocument flip in place through toggleSetting, Copies opens a numeric input dialog
 * handled by CopiesDialogListener, and PreviewMethod may first ask for confirmation through
 * PreviewChangeListener. After each change the list is rebuilt with REFRESH_ALL and redrawn. The
 * inherited mClickedFlg serialises taps: it stays set after a navigation and while a dialog is
 * open, and the listeners clear it when their dialog closes.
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
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEAlertDialog;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDECustomDialog;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseRenderingErrorHandlingFragment;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrintSetting;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import j8.AppContextHolder;
import settingadapter.PrintSettingAdapter;
import dialoglistener.BaseDialogListener;
import l7.ScreenRouter;
import app.printing.settings.PrintSettingsBuilder;
import previewmode.PreviewManager;
import w6.PrintSettingHolder;
import previewsettings.AppSettings;

public class CNDEPrintSettingFragment extends CNDEBaseRenderingErrorHandlingFragment
        implements View.OnClickListener {
    /**
     * This selector is passed to PrintSettingsBuilder.buildSettingList on every rebuild of this
     * screen's list.
     */
    public static final int REFRESH_ALL = 0;
    /**
     * Read once in onActivityCreated; every edit on this screen goes through this reference, and
     * both dialog listeners reach it through the outer instance.
     */
    public CNMLPrintSetting printSetting;
    /**
     * Rebuilt from onActivityCreated, from toggleSetting and from the copies dialog listener.
     */
    public PrintSettingAdapter adapter;

    @Override
    public ScreenRouter.ScreenType getFragmentType() {
        return ScreenRouter.ScreenType.PRINT_SETTING_VIEW;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        CNMLACmnLog.outObjectMethod(3, this, "onActivityCreated");
        // Later edits on this screen use this field, not the holder.
        printSetting = PrintSettingHolder.printSetting;
        ListView settingList = getActivity().findViewById(R.id.setting01_list_listSetting);
        settingList.setDivider(null);
        adapter = new PrintSettingAdapter(AppContextHolder.context, this);
        settingList.setAdapter(adapter);
        PrintSettingsBuilder.buildSettingList(adapter, REFRESH_ALL);
        adapter.notifyDataSetChanged();

        // The preview value is recomputed only when the router reports the main preview screen as
        // current and AppSettings exists and reports itself available.
        if (ScreenRouter.AppStateHolder.currentScreen == ScreenRouter.ScreenType.MAIN_PREVIEW_VIEW) {
            AppSettings appSettings = AppSettings.instance;
            if (appSettings != null && appSettings.isAvailable()) {
                appSettings.previewValue = appSettings.computePreviewValue();
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.setting01_print, container, false);
        return view;
    }

    @Override
    public boolean onBackKey() {
        boolean ret;
        CNMLACmnLog.outObjectMethod(2, this, "onBackKey");
        // While a click or dialog is pending, back is swallowed and reported as consumed.
        if (mClickedFlg) {
            return true;
        }
        // Back from this screen returns to the main preview.
        ret = ScreenRouter.AppStateHolder.navigate(ScreenRouter.ScreenType.MAIN_PREVIEW_VIEW,
                null, null);
        return ret;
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
        mClickedFlg = true;

        switch (view.getId()) {
            case R.id.setting01_frame_row_button: {
                // Each row's tag must be a String key; an unknown key is only logged.
                String tag = (String) view.getTag();
                // Stays false unless a dialog is actually added, so the busy flag is cleared when
                // none could be shown, for example with no FragmentManager or with one already
                // present under the tag.
                boolean nextFlag = false;
                if ("JobExecMode".equals(tag)) {
                    // Navigation branches leave mClickedFlg set, so further taps and back are
                    // ignored while this fragment remains.
                    ScreenRouter.AppStateHolder.navigate(ScreenRouter.ScreenType.JOB_PROCESS_SETTING_VIEW, null, null);
                } else if ("PreviewMethod".equals(tag)) {
                    // When needsConfirm is true the user must accept the change first; otherwise
                    // the code navigates directly.
                    if (PreviewManager.getInstance().needsConfirm()) {
                        CNMLACmnLog.outObjectMethod(3, this, "showPreviewMethodChangeDialog");
                        FragmentManager fragmentManager = ScreenRouter.AppStateHolder.getFragmentManager();
                        if (fragmentManager != null) {
                            // Checking the tag first keeps a quick repeat tap from adding a second
                            // copy of the dialog.
                            if (fragmentManager.findFragmentByTag("PRINT_SETTING_PREVIEW_CHANGE_ALERT_TAG") == null) {
                                nextFlag = true;

                                // The listener is an inner class, so its dismissal can clear this
                                // fragment's flag or navigate.
                                CNDEAlertDialog dialog = CNDEAlertDialog.newInstanceById(new PreviewChangeListener(), R.string.gl_ChangePreviewMethod, R.string.gl_Ok, R.string.gl_Cancel, true);
                                dialog.addFragmentAllowingStateLoss(fragmentManager, "PRINT_SETTING_PREVIEW_CHANGE_ALERT_TAG");
                            }
                        }

                        // ダイアログ表示中は実行中フラグを戻さない
                        mClickedFlg = nextFlag;
                    } else {
                        ScreenRouter.AppStateHolder.navigate(ScreenRouter.ScreenType.PREVIEW_METHOD_SETTING_VIEW, null, null);
                    }

                } else if ("UserManagement".equals(tag)) {
                    ScreenRouter.AppStateHolder.navigate(ScreenRouter.ScreenType.USER_MANAGEMENT_SETTING_VIEW, null, null);
                } else if ("PageSize".equals(tag)) {
                    ScreenRouter.AppStateHolder.navigate(ScreenRouter.ScreenType.PAPER_SIZE_SETTING_VIEW, null, null);
                } else if ("Copies".equals(tag)) {
                    FragmentManager fragmentManager = ScreenRouter.AppStateHolder.getFragmentManager();
                    if (fragmentManager != null) {
                        // The same duplicate check as for the preview dialog, keyed by the copies
                        // tag.
                        if (fragmentManager.findFragmentByTag("PRINT_SETTING_COPIES_TAG") == null) {
                            nextFlag = true;
                            // Uses layout setting05_copies; CopiesDialogListener finds its edit
                            // field once the dialog is shown.
                            CNDECustomDialog dialog = CNDECustomDialog.newInstanceById(new CopiesDialogListener(), R.string.Copies, 0, R.string.gl_Ok, R.string.gl_Cancel, R.layout.setting05_copies, true);
                            dialog.addFragmentAllowingStateLoss(fragmentManager, "PRINT_SETTING_COPIES_TAG");
                        }
                    }

                    // ダイアログ表示中は実行中フラグを戻さない
                    mClickedFlg = nextFlag;
                } else if ("PrintRange".equals(tag)) {
                    ScreenRouter.AppStateHolder.navigate(ScreenRouter.ScreenType.PRINT_RANGE_SETTING_VIEW, null, null);
                } else if ("InputSlot".equals(tag)) {
                    ScreenRouter.AppStateHolder.navigate(ScreenRouter.ScreenType.PAPER_FEED_SETTING_VIEW, null, null);
                } else if ("ColorMode".equals(tag)) {
                    ScreenRouter.AppStateHolder.navigate(ScreenRouter.ScreenType.COLOR_MODE_SETTING_VIEW, null, null);
                } else if ("Duplex".equals(tag)) {
                    // Toggled in place rather than on a new screen, so the flag is cleared at once
                    // because nothing stays pending.
                    toggleSetting("Duplex");
                    view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    mClickedFlg = false;
                } else if ("Staple".equals(tag)) {
                    ScreenRouter.AppStateHolder.navigate(ScreenRouter.ScreenType.STAPLE_SETTING_VIEW, null, null);
                } else if ("NumberUpInDocument".equals(tag)) {
                    toggleSetting("NumberUpInDocument");
                    view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    mClickedFlg = false;
                } else {
                    // An unrecognised key changes nothing and frees the flag.
                    CNMLACmnLog.outObjectInfo(2, this, "onClickView", "unknown key:" + tag);
                    mClickedFlg = false;
                }
                break;
            }
            default:
                // Taps on any other view are ignored apart from freeing the flag.
                mClickedFlg = false;
                break;
        }
    }

    /**
     * Validates and applies the number typed into the Copies dialog: onDialogShown wires the
     * validator and seeds the field, and onDialogDismissed writes the text back.
     */
    public class CopiesDialogListener extends BaseDialogListener implements CNDECustomDialog.DialogListener {
        /**
         * Set in onDialogShown; if the dialog has no such field it stays null, and dismissal then
         * writes nothing.
         */
        private EditText copiesEdit = null;

        CopiesDialogListener() {

        }

        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {
            if (tag == null) {
                return;
            }

            if (tag.equals("PRINT_SETTING_COPIES_TAG")) {
                if (dialog != null) {
                    copiesEdit = dialog.findViewById(R.id.setting05_edit);
                    if (copiesEdit != null) {
                        // Captured for the watcher, which enables it only for valid input.
                        final Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        copiesEdit.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // -1 marks the input invalid and stays so when parsing fails, for
                                // example on empty text or letters.
                                int copies = -1;
                                try {
                                    copies = Integer.parseInt(s.toString());
                                    // A leading zero is rejected even when the text parses: "05"
                                    // gives 5 but is reset to -1, and "0" is rejected as well.
                                    if (s.toString().startsWith("0")) {
                                        copies = -1;
                                    }
                                } catch (NumberFormatException e) {
                                    // do nothing.
                                }
                                // Accepts 1 to 99: "99" enables the button, "100" disables it.
                                if (copies > 0 && copies < 100) {
                                    okButton.setEnabled(true);
                                } else {
                                    okButton.setEnabled(false);
                                }
                            }
                        });

                        // The watcher is attached before setText, so seeding the field runs
                        // afterTextChanged and sets the button state for the current value.
                        CNMLPrintSetting printSetting = CNDEPrintSettingFragment.this.printSetting;
                        if (printSetting != null) {
                            copiesEdit.setText(printSetting.getValue("Copies"));
                            // Selecting the seeded text means the first keystroke replaces it.
                            copiesEdit.selectAll();
                        }
                    }
                }
            }
        }

        @Override
        public void onDialogDismissed(String tag, int buttonId) {
            if (tag == null) {
                return;
            }

            if (tag.equals("PRINT_SETTING_COPIES_TAG")) {
                // Only buttonId 1 stores the text and rebuilds the list; any other button just
                // closes the dialog.
                if (buttonId == 1) {
                    if (copiesEdit != null) {
                        String copies = copiesEdit.getText().toString();
                        if (copies != null) {
                            CNMLPrintSetting printSetting = CNDEPrintSettingFragment.this.printSetting;
                            if (printSetting != null) {
                                printSetting.setValue("Copies", copies);
                                PrintSettingsBuilder.buildSettingList(adapter, REFRESH_ALL);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                // Cleared on every dismissal of this dialog, matching the flag left set when it
                // was opened.
                mClickedFlg = false;
            }
        }
    }

    /**
     * Handles the confirmation shown before the preview method screen opens.
     */
    public class PreviewChangeListener extends BaseDialogListener implements CNDEAlertDialog.DialogListener {
        PreviewChangeListener() {

        }

        @Override
        public void onDialogDismissed(String tag, int buttonId) {
            if (tag == null) {
                return;
            }

            if (tag.equals("PRINT_SETTING_PREVIEW_CHANGE_ALERT_TAG")) {
                // buttonId 1 goes on to the preview method screen and leaves the flag set, as the
                // other navigations do; any other button clears it so the rows respond again.
                if (buttonId == 1) {
                    ScreenRouter.AppStateHolder.navigate(ScreenRouter.ScreenType.PREVIEW_METHOD_SETTING_VIEW, null, null);
                } else {
                    mClickedFlg = false;
                }
            }
        }

        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {

        }
    }

    /**
     * Flips a two-state setting and redraws. For Duplex, DuplexLongEdge becomes DuplexNone and any
     * other value, null included, becomes DuplexLongEdge; for NumberUpInDocument, 1UP becomes 2UP
     * and anything else becomes 1UP. Does nothing when printSetting is null.
     */
    public final void toggleSetting(String key) {
        if (printSetting != null) {
            if ("Duplex".equals(key)) {
                String value;
                if ("DuplexLongEdge".equals(printSetting.getValue("Duplex"))) {
                    value = "DuplexNone";
                } else {
                    value = "DuplexLongEdge";
                }
                printSetting.setValue("Duplex", value);
                PrintSettingsBuilder.buildSettingList(adapter, REFRESH_ALL);
            } else if ("NumberUpInDocument".equals(key)) {
                String value;
                if ("1UP".equals(printSetting.getValue("NumberUpInDocument"))) {
                    value = "2UP";
                } else {
                    value = "1UP";
                }
                printSetting.setValue("NumberUpInDocument", value);
                PrintSettingsBuilder.buildSettingList(adapter, REFRESH_ALL);
            }
            // Reached for any key, so the list is redrawn even when no value changed.
            adapter.notifyDataSetChanged();
        }
    }

    // ライフサイクル

    @Override
    public void onResume() {
        super.onResume();
        CNMLACmnLog.outObjectMethod(2, this, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        CNMLACmnLog.outObjectMethod(2, this, "onPause");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        CNMLACmnLog.outObjectMethod(2, this, "onDetach");
    }
}
