/*
 * Lists the job account settings and lets the user edit the account ID, the account password and
 * the authenticate-when-print switch, all stored in the shared current print setting. The ID and
 * password rows open a ConfigDialog. Its JobAccountDialogCallback fills the field, attaches a text
 * watcher that enables OK only for accepted input, and on dismissal writes the text back and
 * rebuilds the list through PrintSettingsBuilder with mode 7. The switch row toggles in place. The
 * inherited mClickedFlg blocks further taps and the back key from the tap until the action ends or
 * the dialog closes.
 */
package ui.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.ErrorToastFragment;
import app.print.settings.AccountItemAdapter;
import app.dialogbase.BaseDialogFragment;
import app.dialog.ConfigDialog;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLSettingItem;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import app.printing.settings.PrintSettingsBuilder;
import printsettings.GeniePrintSetting;
import printsettings.SettingsApplier;
import l7.ScreenRouter;

public class JobAccountFragment extends ErrorToastFragment
        implements View.OnClickListener {

    /** Adapter */
    public AccountItemAdapter adapter;

    /** ID */
    private static final String DIALOG_JOB_ACCOUNT_ID_TAG =
            "JOB_ACCOUNT_ID_TAG";
    /** Password */
    private static final String DIALOG_JOB_ACCOUNT_PASSWORD_TAG =
            "JOB_ACCOUNT_PASSWORD_TAG";

    /** Screen ID */
    @Override
    public final ScreenRouter.ScreenType getFragmentType() {
        return ScreenRouter.ScreenType.JOB_ACCOUNT_SETTING_VIEW;
    }

    /**
     * The event to start the display of screen
     *
     * @param savedInstanceState savedInstanceState
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CNMLACmnLog.outObjectMethod(3, this,
                "onActivityCreated", "savedInstanceState:" + savedInstanceState);

        if (getActivity() == null) {
            return;
        }

        // Display header.
        View fragmentContainer = getActivity().findViewById(
                        R.id.jobAccountSettingViewContainer);
        Toolbar toolbar =
                (Toolbar) fragmentContainer.findViewById(R.id.toolbar);
        if (toolbar != null) {
            // Display header.
            toolbar.setTitle(R.string.dialog_job_account_title);
            AppCompatActivity activity = ((AppCompatActivity) getActivity());
            activity.setSupportActionBar(toolbar);
        }

        // The list view is kept only as a local variable; the adapter field is what the click
        // handler and the dialog callback rebuild.
        ListView listView = (ListView) getActivity().findViewById(
                R.id.jobAccountListView);
        listView.setDivider(null);
        adapter = new AccountItemAdapter(
                MyApplication.getAppContext(),
                this);

        listView.setAdapter(adapter);
        // Build the setting items.
        PrintSettingsBuilder.buildJobSettings(adapter, 7);
        adapter.notifyDataSetChanged();
    }

    /**
     * A response to pushing the return button on the toolbar.
     *
     * @return true
     */
    @Override
    public final boolean onBackKey() {
        CNMLACmnLog.outObjectMethod(2, this, "onBackKey");

        if (mClickedFlg) {
            // Does nothing when multi-push.
            return true;
        } else {
            // Backing out leads to the user management screen, not to the main print settings.
            ScreenRouter.ScreenType screenId =
                    ScreenRouter.ScreenType.USER_MANAGEMENT_SETTING_VIEW;

            return ScreenRouter.ScreenNavigator.changeScreen(
                    this.getActivity(),
                    screenId,
                    null,
                    null);
        }
    }

    /**
     * A response to pushing the button.
     *
     * @param v Pushed a view object.
     */
    @Override
    public final void onClick(View v) {
        CNMLACmnLog.outObjectMethod(2, this, "onClick");
        // Starts empty, so a view whose tag is not a CNMLSettingItem fails every key test and
        // reaches the last branch, which only clears the flag.
        String key = "";
        FragmentManager fm;

        if (v == null) {
            return;
        }

        // Does nothing when multi-push.
        if (mClickedFlg) {
            return;
        }

        // From here every path either clears the flag itself or leaves it set for a dialog
        // callback to clear.
        mClickedFlg = true;

        // Only a CNMLSettingItem tag yields a key, and the key alone decides the branch.
        if (v.getTag() instanceof CNMLSettingItem) {
            CNMLSettingItem tag = (CNMLSettingItem) v.getTag();
            key = tag.getKey();
        }

        if ("JobAccountID".equals(key)) {
            fm = getActivityFragmentManager();
            if (fm != null) {
                // If a dialog with this tag is already attached, no second one is created and the
                // flag is cleared; otherwise the flag stays set until onDismissed calls
                // resetClickedFromId.
                if (fm.findFragmentByTag(DIALOG_JOB_ACCOUNT_ID_TAG) == null) {
                    // Each dialog gets its own callback instance, whose input field is set in
                    // onShown and read in onDismissed.
                    ConfigDialog dialogFragment = ConfigDialog.newWithTitleIds(
                            new JobAccountDialogCallback(),
                            R.string.dialog_job_account_id, 0,
                            R.string.common_text_ok,
                            R.string.common_text_cancel,
                            R.layout.alert_edittext_view, true);
                    dialogFragment.showDialog(fm, DIALOG_JOB_ACCOUNT_ID_TAG);
                } else {
                    mClickedFlg = false;
                }
            } else {
                // Without a fragment manager no dialog is shown and nothing would clear the flag
                // later, so it is cleared here.
                mClickedFlg = false;
            }
        } else if ("JobAccountPassword".equals(key)) {
            fm = getActivityFragmentManager();
            if (fm != null) {
                // Same duplicate check as the ID branch with the test inverted; the flag stays set
                // while the password dialog is open.
                if (fm.findFragmentByTag(DIALOG_JOB_ACCOUNT_PASSWORD_TAG) != null) {
                    mClickedFlg = false;
                } else {
                    ConfigDialog dialogFragment = ConfigDialog.
                            newWithTitleIds(
                                    new JobAccountDialogCallback(),
                                    R.string.dialog_job_account_password, 0,
                                    R.string.common_text_ok,
                                    R.string.common_text_cancel,
                                    R.layout.alert_edittext_pass_view, true);
                    dialogFragment.showDialog(fm, DIALOG_JOB_ACCOUNT_PASSWORD_TAG);
                }
            } else {
                mClickedFlg = false;
            }
        } else if ("AuthenticateWhenPrint".equals(key)) {
            GeniePrintSetting printSetting =
                    SettingsApplier.currentSetting;
            if (printSetting != null) {
                // Toggle between "On" and "Off".
                String value = printSetting.getValue("AuthenticateWhenPrint");
                // Any stored value other than "On", null included, becomes "On"; "On" becomes
                // "Off".
                printSetting.setValue("AuthenticateWhenPrint",
                        "On".equals(value) ? "Off" : "On");
                // Rebuilt with mode 7 so the switch row shows the new value.
                PrintSettingsBuilder.buildJobSettings(adapter, 7);
                adapter.notifyDataSetChanged();

                v.sendAccessibilityEvent(
                        AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
            // The toggle completes within this call, so the flag is cleared here even when there
            // was no current setting.
            mClickedFlg = false;
        } else {
            mClickedFlg = false;
        }//end if
    }

    /**
     * When drawing class.
     *
     * @param inflater           view inflater
     * @param container          view container
     * @param savedInstanceState view state
     * @return View Object
     */
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater,
                                   ViewGroup container,
                                   Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.screen_job_account_setting_view, container, false);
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
     *
     * @param fragment Self class
     */
    public static void resetClickedFromId(JobAccountFragment fragment) {
        // Called by the dialog callback once the ID dialog closes, whichever button was pressed;
        // it does the same as resetClickedFromPassword.
        fragment.mClickedFlg = false;
    }

    /**
     * reset click.
     *
     * @param fragment Self class
     */
    public static void resetClickedFromPassword(JobAccountFragment fragment) {
        fragment.mClickedFlg = false;
    }

    /**
     * JobAccountDialogCallback
     */
    public final class JobAccountDialogCallback extends BaseDialogFragment
            implements ConfigDialog.ResultListener {
        /** EditText */
        public EditText input = null;

        /**
         * callback
         *
         * @param tag         tag
         * @param alertDialog AlertDialog
         */
        @Override
        public final void onShown(String tag, AlertDialog alertDialog) {
            // Without a tag the dialog cannot be matched to a field, so no watcher is attached and
            // the OK button keeps its initial state.
            if (tag == null) {
                return;
            }

            // The tag is compared with the two constants to choose the edit field and the watcher
            // that belong to this dialog.
            if (tag.equals(DIALOG_JOB_ACCOUNT_PASSWORD_TAG)) {
                if (alertDialog != null) {
                    input = (EditText) alertDialog.findViewById(
                            R.id.alertDialogJobAccountPasswordEditText);
                    if (input != null) {
                        Button button =
                                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        // Adding the watcher before setText makes the filled-in value run through
                        // it at once, so the OK button starts in the state that value calls for.
                        input.addTextChangedListener(new PasswordTextWatcher(button));

                        GeniePrintSetting printSetting =
                                SettingsApplier.currentSetting;
                        if (printSetting != null) {
                            // The stored password is shown fully selected, so typing replaces it;
                            // with no current setting the field stays empty and the watcher is not
                            // run.
                            input.setText(printSetting.getValue(
                                    "JobAccountPassword"));
                            input.selectAll();
                        }
                    }
                }
            } else if (tag.equals(DIALOG_JOB_ACCOUNT_ID_TAG)) {
                if (alertDialog != null) {
                    input = (EditText) alertDialog.findViewById(
                            R.id.alertDialogJobAccountIdEditText);
                    if (input != null) {
                        Button button =
                                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        // The ID watcher is attached here, so OK follows the ID rules rather than
                        // the numeric password rules.
                        input.addTextChangedListener(new JobAccountIdTextWatcher(button));

                        GeniePrintSetting printSetting =
                                SettingsApplier.currentSetting;
                        if (printSetting != null) {
                            input.setText(printSetting.getValue(
                                    "JobAccountID"));
                            input.selectAll();
                        }
                    }
                }
            }
        }

        /**
         * callback
         *
         * @param buttonId button id
         * @param tag      tag
         */
        @Override
        public final void onDismissed(int buttonId, String tag) {
            if (tag == null) {
                return;
            }

            if (tag.equals(DIALOG_JOB_ACCOUNT_PASSWORD_TAG)) {
                // Only buttonId 1 writes a value; any other button just closes the dialog and
                // releases the flag below.
                if (buttonId == 1) {
                    if ((input != null) && (input.getText() != null)) {
                        String value = input.getText().toString();
                        // An empty field is stored as null, not as an empty string.
                        if ("".equals(value)) {
                            value = null;
                        }

                        GeniePrintSetting printSetting =
                                SettingsApplier.currentSetting;
                        if (printSetting != null) {
                            printSetting.setValue(
                                    "JobAccountPassword",
                                    value);
                        }

                        PrintSettingsBuilder.buildJobSettings(adapter, 7);
                        adapter.notifyDataSetChanged();
                    }
                }
                // Runs for every button, so the tap flag is released whether the edit was kept or
                // dropped.
                resetClickedFromPassword(JobAccountFragment.this);
            } else if (tag.equals(DIALOG_JOB_ACCOUNT_ID_TAG)) {
                // Because this starts at null, a confirmed dialog with no readable field still
                // writes null to JobAccountID, unlike the password branch, which then writes
                // nothing.
                String value = null;
                if (buttonId == 1) {
                    if ((input != null) && (input.getText() != null)) {
                        value = input.getText().toString();
                    }

                    if ("".equals(value)) {
                        value = null;
                    }

                    GeniePrintSetting printSetting =
                            SettingsApplier.currentSetting;
                    if (printSetting != null) {
                        printSetting.setValue(
                                "JobAccountID", value);
                    }

                    // Rebuilding with the same mode 7 used in onActivityCreated keeps the rows in
                    // step with the value just written.
                    PrintSettingsBuilder.buildJobSettings(adapter, 7);
                    adapter.notifyDataSetChanged();
                }
                resetClickedFromId(JobAccountFragment.this);
            }

        }
    }
}
