/*
 * Shows the top-level print settings list and sends each tapped row to its own setting screen, to
 * a confirmation dialog, or to an in-place copies dialog. onActivityCreated captures the shared
 * current print setting, fills a PrintSettingAdapter through PrintSettingsBuilder with mode 0 and,
 * when arriving from the main preview, records the job's current preview method. onClick branches
 * on the row's tag. The inherited mClickedFlg is set on each tap and cleared either in onClick,
 * when nothing more follows, or by the dialog callbacks through the resetClicked methods.
 */
package ui.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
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

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

import app.print.settings.PrintSettingAdapter;
import app.dialogbase.BaseDialogFragment;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.ErrorToastFragment;
import app.dialog.ConfigDialog;
import app.dialog.ConfirmDialog;
import app.printpreview2.PrintJobState;
import app.print.PrintRenderManager;
import app.printing.settings.PrintSettingsBuilder;
import printsettings.GeniePrintSetting;
import printsettings.SettingsApplier;
import l7.ScreenRouter;

public class PrintSettingFragment extends ErrorToastFragment
        implements View.OnClickListener {

    /** Adapter */
    public PrintSettingAdapter adapter = null;
    /** PrintSetting */
    public GeniePrintSetting printSetting = null;

    /** Screen ID */
    @Override
    public final ScreenRouter.ScreenType getFragmentType() {
        return ScreenRouter.ScreenType.PRINT_SETTING_VIEW;
    }

    /**
     * An event to start the display of this screen.
     * @param savedInstanceState savedInstanceState
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CNMLACmnLog.outObjectMethod(3, this, "onActivityCreated");

        // Taken before the activity check; the copies dialog callbacks use this reference, taken
        // when the screen starts, instead of reading SettingsApplier.currentSetting again.
        printSetting = SettingsApplier.currentSetting;
        if (getActivity() == null) {
            return;
        }

        // Display header.
        View fragmentContainer = getActivity().findViewById(
                        R.id.printSettingViewContainer);
        Toolbar toolbar =
                (Toolbar)fragmentContainer.findViewById(R.id.toolbar);
        if (toolbar != null) {
            // Display the toolbar.
            toolbar.setTitle(R.string.dialog_print_setting_title);
            AppCompatActivity activity = ((AppCompatActivity)getActivity());
            activity.setSupportActionBar(toolbar);
        }

        // The list view is looked up in the activity, not in the view this fragment inflates.
        ListView listView = (ListView)getActivity().findViewById(
                R.id.printSettingListView);
        listView.setDivider(null);
        adapter = new PrintSettingAdapter(
                MyApplication.getAppContext(),
                this);
        listView.setAdapter(adapter);
        // The copies callback passes the same mode 0 when it rebuilds after a change, so both
        // builds produce the same kind of rows.
        PrintSettingsBuilder.buildJobSettings(adapter, 0);
        adapter.notifyDataSetChanged();

        // Refresh the print job state when coming from the main preview.
        if ((ScreenRouter.ScreenNavigator.previousScreen ==
                ScreenRouter.ScreenType.MAIN_PREVIEW_VIEW)) {
            // Only for local or cloud jobs is the preview method in force on entry copied into
            // lastPreviewMethod; for other jobs the field keeps its earlier value.
            PrintJobState printJobState = PrintJobState.instance;
            if ((printJobState != null) && printJobState.isLocalOrCloud()) {
                printJobState.lastPreviewMethod = printJobState.getPreviewMethod();
            }
        }
    }

    /**
     * A response to pushing the return button on the toolbar.
     * @return true
     */
    @Override
    public final boolean onBackKey() {
        CNMLACmnLog.outObjectMethod(2, this, "onBackKey");

        if (mClickedFlg) {
            // Does nothing when multi-push.
            return true;
        } else {
            // Back always leads to the main preview, whatever screen came before.
            ScreenRouter.ScreenType screenId =
                    ScreenRouter.ScreenType.MAIN_PREVIEW_VIEW;

            return ScreenRouter.ScreenNavigator.changeScreen(
                    this.getActivity(),
                    screenId,
                    null,
                    null);
        }
    }

    /**
     * A response to pushing the button.
     * @param v Pushed a view object.
     */
    @Override
    public final void onClick(View v) {
        CNMLACmnLog.outObjectMethod(2, this, "onClick");

        if (v == null) {
            return;
        }

        if (mClickedFlg) {
            // Does nothing when multi-push.
            return;
        }

        // Set on every non-null tap; branches that open another screen keep it set, while branches
        // that end here clear it.
        mClickedFlg = true;

        // setting click
        if (v.getId() == R.id.printSettingListRow) {
            // Rows carry their setting key as a String tag, and each key below selects one
            // destination.
            String key = (String)v.getTag();
            // Plain screen changes like this one leave the flag set, so further taps on this
            // instance stay blocked.
            if ("JobExecMode".equals(
                    key)) {
                // job process setting
                ScreenRouter.ScreenNavigator.changeScreen(
                        this.getActivity(),
                        ScreenRouter.ScreenType.JOB_PROCESS_SETTING_VIEW,
                        null,
                        null);
            } else if ("PreviewMethod".
                    equals(key)) {
                // view type setting
                if (PrintRenderManager.getInstance().isPrinting()) {
                    // While PrintRenderManager reports printing, a confirmation comes first; the
                    // flag takes the method's result, staying set while the dialog is open and
                    // clearing if no dialog could be shown.
                    mClickedFlg = showPreviewMethodChangeDialog();
                } else {
                    ScreenRouter.ScreenNavigator.changeScreen(
                            this.getActivity(),
                            ScreenRouter.ScreenType.PREVIEW_METHOD_SETTING_VIEW,
                            null,
                            null);
                }
            } else if ("UserManagement".
                    equals(key)) {
                // user management setting
                ScreenRouter.ScreenNavigator.changeScreen(
                        this.getActivity(),
                        ScreenRouter.ScreenType.USER_MANAGEMENT_SETTING_VIEW,
                        null,
                        null);
            } else if ("PageSize".
                    equals(key)) {
                ScreenRouter.ScreenNavigator.changeScreen(
                        this.getActivity(),
                        ScreenRouter.ScreenType.PAPER_SIZE_SETTING_VIEW,
                        null,
                        null);
            } else if ("Copies".
                    equals(key)) {
                // copies setting
                FragmentManager fm = getActivityFragmentManager();
                // Without a fragment manager no dialog can appear, so the flag is cleared at once.
                if (fm != null) {
                    // This literal is used to look up the dialog, to show it and, in
                    // CopiesDialogCallback, to recognise it, so all three must match.
                    String tag = "PRINT_SETTING_COPIES_TAG";
                    // If such a dialog is already attached, no second one is made and the flag is
                    // cleared; otherwise the flag stays set until onDismissed calls
                    // resetClickedFromCopies.
                    if (fm.findFragmentByTag(tag) == null) {
                        ConfigDialog copiesAlert =
                                ConfigDialog.newWithTitleIds(
                                        new CopiesDialogCallback(),
                                        R.string.dialog_print_setting_copies,
                                        0,
                                        R.string.common_text_ok,
                                        R.string.common_text_cancel,
                                        R.layout.alert_dialog_edittext,
                                        true);
                        // alert show
                        copiesAlert.showDialog(fm, "PRINT_SETTING_COPIES_TAG");
                    } else {
                        mClickedFlg = false;
                    }
                } else {
                    mClickedFlg = false;
                }
            } else if ("PrintRange".
                    equals(key)) {
                ScreenRouter.ScreenNavigator.changeScreen(
                        this.getActivity(),
                        ScreenRouter.ScreenType.PRINT_RANGE_SETTING_VIEW,
                        null,
                        null);
            } else if ("InputSlot".
                    equals(key)) {
                // input tray setting
                ScreenRouter.ScreenNavigator.changeScreen(
                        this.getActivity(),
                        ScreenRouter.ScreenType.PAPER_FEED_SETTING_VIEW,
                        null,
                        null);
            } else if ("ColorMode".
                    equals(key)) {
                ScreenRouter.ScreenNavigator.changeScreen(
                        this.getActivity(),
                        ScreenRouter.ScreenType.COLOR_MODE_SETTING_VIEW,
                        null,
                        null);
            } else if ("Duplex".
                    equals(key)) {
                ScreenRouter.ScreenNavigator.changeScreen(
                        this.getActivity(),
                        ScreenRouter.ScreenType.DUPLEX_VIEW,
                        null,
                        null);
            } else if ("Staple".equals(key)) {
                ScreenRouter.ScreenNavigator.changeScreen(
                        this.getActivity(),
                        ScreenRouter.ScreenType.STAPLE_SETTING_VIEW,
                        null,
                        null);
            } else if ("NumberUpInDocument".
                    equals(key)) {
                ScreenRouter.ScreenNavigator.changeScreen(
                        this.getActivity(),
                        ScreenRouter.ScreenType.PAGE_LAYOUT,
                        null,
                        null);
            } else if ("Resolution".
                    equals(key)) {
                if (PrintRenderManager.getInstance().isPrinting()) {
                    // Same confirmation pattern as the PreviewMethod row, using the resolution
                    // dialog.
                    mClickedFlg = showResolutionChangeDialog();
                } else {
                    ScreenRouter.ScreenNavigator.changeScreen(
                            this.getActivity(),
                            ScreenRouter.ScreenType.RESOLUTION_VIEW,
                            null,
                            null);
                }
            } else if ("Date".
                    equals(key)) {
                ScreenRouter.ScreenNavigator.changeScreen(
                        this.getActivity(),
                        ScreenRouter.ScreenType.DATE,
                        null,
                        null);
            } else if ("OutputPartition".
                    equals(key)) {
                // Display the shift-sort setting screen.
                ScreenRouter.ScreenNavigator.changeScreen(
                        this.getActivity(),
                        ScreenRouter.ScreenType.SHIFT_SORT,
                        null,
                        null);
            } else if ("ReversePrint".
                    equals(key)) {
                // Display the reverse printing setting screen.
                ScreenRouter.ScreenNavigator.changeScreen(
                        this.getActivity(),
                        ScreenRouter.ScreenType.REVERSE_PRINT,
                        null,
                        null);
            } else {
                // Keys that match nothing are logged and the tap is released, so the list keeps
                // accepting taps.
                CNMLACmnLog.outObjectInfo(
                        2, this, "onClickView", "unknown key:" + key);
                mClickedFlg = false;
            }
        } else {
            // Taps on views other than a settings row only release the flag.
            mClickedFlg = false;
        }
    }

    /**
     * When drawing class.
     * @param inflater view inflater
     * @param container view container
     * @param savedInstanceState view state
     * @return View Object
     */
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater,
                                   ViewGroup container,
                                   Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.screen_print_setting_view, container, false);
        return view;
    }

    /**
     * onPause
     */
    @Override
    public final void onPause() {
        super.onPause();
        CNMLACmnLog.outObjectMethod(2, this, "onPause");
    }

    /**
     * onResume
     */
    @Override
    public final void onResume() {
        super.onResume();
        CNMLACmnLog.outObjectMethod(2, this, "onResume");
    }

    /**
     * reset click.
     */
    public static void resetClickedFromPreview(PrintSettingFragment fragment) {
        // Called when the preview method confirmation is closed without going on; the three reset
        // methods have the same body and differ only in which caller uses them.
        fragment.mClickedFlg = false;
    }

    /**
     * reset click.
     */
    public static void resetClickedFromResolution(
            PrintSettingFragment fragment) {
        // Used by AlertDialogCallback when the resolution confirmation is closed without going on.
        fragment.mClickedFlg = false;
    }

    /**
     * reset click.
     */
    public static void resetClickedFromCopies(
            PrintSettingFragment fragment) {
        // Used by CopiesDialogCallback after its dialog closes.
        fragment.mClickedFlg = false;
    }

    /**
     * Show preview method modification dialog
     * @return true if the dialog was shown
     */
    private boolean showPreviewMethodChangeDialog() {
        CNMLACmnLog.outObjectMethod(3, this, "showPreviewMethodChangeDialog");

        FragmentManager fm = getActivityFragmentManager();
        // Returning false tells onClick to clear the tap flag, since no dialog will call back.
        if (fm == null) {
            return false;
        }

        String tag = "PRINT_SETTING_PREVIEW_CHANGE_ALERT_TAG";
        // A dialog already attached under this tag is not duplicated; false is returned, so the
        // caller clears the flag.
        if (fm.findFragmentByTag(tag) != null) {
            return false;
        }

        // A fresh AlertDialogCallback recognises this dialog by the tag passed to showDialog
        // below.
        ConfirmDialog alertDialog = ConfirmDialog.newWithMessageIds(
                new AlertDialogCallback(),
                R.string.print_setting_preview_change_confirm,
                R.string.common_text_ok,
                R.string.common_text_cancel,
                true);
        alertDialog.showDialog(fm,
                "PRINT_SETTING_PREVIEW_CHANGE_ALERT_TAG");
        // True keeps the tap flag set until the callback's onDismissed runs.
        return true;
    }

    /**
     * Show resolution modification dialog
     * @return true if the dialog was shown
     */
    private boolean showResolutionChangeDialog() {
        CNMLACmnLog.outObjectMethod(3, this, "showResolutionChangeDialog");

        FragmentManager fm = getActivityFragmentManager();
        if (fm == null) {
            return false;
        }

        // Uses its own tag so that onDismissed can tell this confirmation apart from the preview
        // method one.
        String tag = "PRINT_SETTING_RESOLUTION_CHANGE_ALERT_TAG";
        if (fm.findFragmentByTag(tag) != null) {
            return false;
        }

        ConfirmDialog alertDialog = ConfirmDialog.newWithMessageIds(
                new AlertDialogCallback(),
                R.string.print_setting_resolution_change_confirm,
                R.string.common_text_ok,
                R.string.common_text_cancel,
                true);
        alertDialog.showDialog(fm,
                "PRINT_SETTING_RESOLUTION_CHANGE_ALERT_TAG");
        return true;
    }

    /**
     * Modification call back of confirm dialog
     */
    public final class AlertDialogCallback extends BaseDialogFragment
            implements ConfirmDialog.ResultListener {

        /**
         * Process to initialize alert
         * @param tag argument
         * @param alertDialog view AlertDialog
         */
        @Override
        public final void onShown(String tag, AlertDialog alertDialog) {
            // Nothing to do
        }

        /**
         * Process at the time of button tap
         * @param buttonId button id
         * @param tag view tag
         */
        @Override
        public final void onDismissed(int buttonId, String tag) {
            // A null tag matches neither confirmation, so nothing happens and the flag stays as it
            // is.
            if (tag == null) {
                return;
            }

            // Tags not matched here are ignored and leave the flag unchanged.
            if (tag.equals("PRINT_SETTING_PREVIEW_CHANGE_ALERT_TAG")) {
                // buttonId 1 goes on to the setting screen and leaves the flag set, as a direct
                // screen change does; any other button releases it.
                if (buttonId == 1) {
                    // Screen transition
                    ScreenRouter.ScreenNavigator.changeScreen(
                            PrintSettingFragment.this.getActivity(),
                            ScreenRouter.ScreenType.PREVIEW_METHOD_SETTING_VIEW,
                            null,
                            null);
                } else {
                    resetClickedFromPreview(PrintSettingFragment.this);
                }
            } else if (tag.equals("PRINT_SETTING_RESOLUTION_CHANGE_ALERT_TAG")) {
                if (buttonId == 1) {
                    // Screen transition
                    ScreenRouter.ScreenNavigator.changeScreen(
                            PrintSettingFragment.this.getActivity(),
                            ScreenRouter.ScreenType.RESOLUTION_VIEW,
                            null,
                            null);
                } else {
                    resetClickedFromResolution(PrintSettingFragment.this);
                }
            }
        }
    }

    /**
     * CopiesDialog Callback
     */
    public final class CopiesDialogCallback extends BaseDialogFragment
            implements ConfigDialog.ResultListener {
        /** EditText */
        public EditText input = null;

        /**
         * callback
         * @param tag tag
         * @param alertDialog AlertDialog
         */
        @Override
        public final void onShown(String tag, AlertDialog alertDialog) {
            if (tag == null) {
                return;
            }

            if (tag.equals("PRINT_SETTING_COPIES_TAG")) {
                if (alertDialog != null) {
                    // The field's text drives the OK button through CopiesTextWatcher, which
                    // enables it only for 1 to 99.
                    input = (EditText)alertDialog.findViewById(
                            R.id.alertDialogEditText);
                    if (input != null) {
                        Button button =
                                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        // The watcher is added before setText, so the filled-in copy count is
                        // checked at once; with no captured setting the field stays empty and no
                        // check runs.
                        input.addTextChangedListener(new CopiesTextWatcher(button));
                        if (printSetting != null) {
                            input.setText(printSetting.getValue("Copies"));
                            input.selectAll();
                        }
                    }
                }
            }
        }

        /**
         * callback
         * @param buttonId button id
         * @param tag tag
         */
        @Override
        public final void onDismissed(int buttonId, String tag) {
            if (tag == null) {
                return;
            }

            if (tag.equals("PRINT_SETTING_COPIES_TAG")) {
                // Only buttonId 1 stores anything. The text is written as typed, for example "12",
                // not as a parsed number, and its range depends on the watcher having enabled the
                // OK button.
                if ((buttonId == 1) && (input != null)) {
                    String value = input.getText().toString();

                    if (value != null) {
                        if (printSetting != null) {
                            printSetting.setValue("Copies", value);
                            // The list is rebuilt only when there was a setting to write to.
                            PrintSettingsBuilder.buildJobSettings(adapter, 0);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                // Releases the tap flag for every button on this dialog, whether or not a value
                // was written.
                resetClickedFromCopies(PrintSettingFragment.this);
            }
        }
    }
}
