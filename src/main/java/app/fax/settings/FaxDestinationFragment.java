/*
 * Runs a screen for editing a fax destination's number and display name. onActivityCreated reads a
 * job controller, a scan-settings model and ten prefix jobs from the arguments, shows the stored
 * destination, and records it as the original values. The number can come from a contact pick,
 * from typing in one of two dialogs (single entry or entry plus confirmation, picked by an app
 * setting), or be cleared. Submit writes the fields into the settings model and navigates on with
 * the same bundle keys; the back key leaves at once if nothing changed, or else asks first. The
 * callbacks share mClickedFlg as a click lock, currentDialog (set when a dialog is shown, read
 * when it closes) and pendingNumber, which carries rejected input back into a reopened edit
 * dialog.
 */
package app.fax.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.Objects;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

import app.R;
import app.dialog.ConfigDialog;
import app.dialogbase.BaseDialogFragment;
import app.job.JobData;
import l7.ScreenRouter;
import app.network.SessionState;
import settings.SecurePrefs;
import app.print.model2.FaxJob;
import app.print2.PrintHelper;
import app.print2.ScanSettings2;
import app.printer.ui.UiUtils;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.BaseFragment;
import print.ui.DialogUtils;
import util.ViewUtil;

/**
 * defines the Fax Destination UI
 */
public class FaxDestinationFragment extends BaseFragment
    implements View.OnClickListener {

    /**
     * Number entered in the edit dialog, restored when the dialog is shown again.
     */
    @Nullable
    public String pendingNumber = null;

    /**
     * Original name of the destination.
     */
    @Nullable
    public String originalName = null;

    /**
     * Original number of the destination.
     */
    @Nullable
    public String originalNumber = null;

    /**
     * ScanSettings Data Model.
     */
    @Nullable
    public ScanSettings2 faxJobSetting = null;

    /**
     * Job data
     */
    @Nullable
    public JobData controller = null;

    /**
     * prefixes.
     */
    @Nullable
    public FaxJob[] jobListPrefixes = null;

    /**
     * App Settings Data Model.
     */
    @NonNull
    public final SecurePrefs appSettings = new SecurePrefs();

    /**
     * Holds the currently shown AlertDialog.
     */
    @Nullable
    public AlertDialog currentDialog;

    /**
     * Shows the destination name; every place that sets it hides the view (GONE) while its text is
     * empty.
     */
    @Nullable
    public TextView nameText;

    /**
     * Shows the destination number; Submit copies its text into faxJobSetting.faxNumber.
     */
    @Nullable
    public TextView numberText;

    /**
     * Starts the contact picker through onClick.
     */
    @Nullable
    public ImageView contactButton;

    /**
     * Writes the displayed destination into the settings model and navigates away through onClick.
     */
    @Nullable
    public ImageView submitButton;

    /**
     * Empties both the number and the name through onClick.
     */
    @Nullable
    public ImageView clearButton;

    /**
     * Tapping it opens the edit or the confirm number dialog, chosen by an app setting.
     */
    @Nullable
    public LinearLayout confirmLayout;

    /**
     * navigates back to the fax setting screen with the current job data.
     */
    public final void saveDestination() {
        // Uses the same keys that onActivityCreated reads, so the next screen gets the bundle in
        // the same form; prefix entries are keyed "FaxJoblistPrefix0" through "FaxJoblistPrefix9"
        // for the ten slots, and null slots are put as null values.
        HashMap<String, Object> destParams = new HashMap<>();
        destParams.put("Contoller", controller);
        destParams.put("FaxJobSetting", faxJobSetting);
        if (jobListPrefixes != null) {
            for (int i = 0; i < jobListPrefixes.length; i++) {
                destParams.put("FaxJoblistPrefix" + i, jobListPrefixes[i]);
            }
        }

        // Returns to the fax setting screen when that is the router's current screen, and goes to
        // the add-job screen in every other case.
        if (ScreenRouter.instance.currentScreen == ScreenRouter.ScreenType.APPOLON022_FAX_SETTING) {
            ScreenRouter.instance.navigate(getActivity(), ScreenRouter.ScreenType.APPOLON022_FAX_SETTING, destParams);
        } else {
            ScreenRouter.instance.navigate(getActivity(), ScreenRouter.ScreenType.APPOLON023_FAX_SETTING_ADD_JOB,
                    destParams);
        }
        // Clears the click lock that onClick or onBackKey left in place.
        mClickedFlg = false;
    }

    /**
     * Shows the dialog with the received parameters.
     * @param listener event listener.
     * @param dialogBodyId resource id of the dialog message.
     */
    public final void showMessageDialog(ConfigDialog.ResultListener listener,
                                   int dialogBodyId) {
        // With no fragment manager the message is silently not shown.
        final FragmentManager fm = getActivityFragmentManager();
        if (fm == null) {
            return;
        }
        // Only one message dialog at a time; a call made while one is open is dropped, so its
        // listener never gets a result.
        if (fm.findFragmentByTag("APPOLON_SHOW_MESSAGE_TAG") != null) {
            return;
        }
        // Builds the dialog from the message resource with an OK label; the listener, null for
        // contact-pick errors, receives the result.
        ConfigDialog.newWithTitleIds(listener,
                0,
                dialogBodyId,
                R.string.IDMR_TEXT_OK,
                0,
                0,
                true)
                .showDialog(fm, "APPOLON_SHOW_MESSAGE_TAG");
    }

    /**
     * framework function executes on activity creation.
     * @param savedInstanceState argument Bundle
     */
    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CNMLACmnLog.outObjectMethod(3, this, "onActivityCreated");
        // requireArguments throws when the fragment has no arguments, so the getArguments calls
        // below can rely on them.
        controller = requireArguments().getParcelable("Contoller");
        faxJobSetting = getArguments().getParcelable(
                "FaxJobSetting");
        // Always allocates ten slots; Bundle.getParcelable returns null for a missing key, so
        // absent prefixes become null entries.
        jobListPrefixes = new FaxJob[10];
        for (int i = 0; i < jobListPrefixes.length; i++) {
            jobListPrefixes[i] = getArguments().getParcelable("FaxJoblistPrefix" + i);
        }
        // Without a view or settings model the method stops here, leaving the view fields null and
        // no listeners attached; the other methods null-check these fields.
        final View activityView = getView();
        if ((activityView == null)
            || (faxJobSetting == null)) {
            return;
        }
        //set the custom toolbar
        final View toolbarContainer = getActivity().findViewById(R.id.toolbarContainer);
        final Toolbar destinationToolBar
                = toolbarContainer.findViewById(R.id.destinationToolBar);
        if (destinationToolBar != null) {
            // Titles the toolbar and installs it as the activity's action bar.
            destinationToolBar.setTitle(R.string.APPOLON_SCRN_TITLE_FAX_DESTINATION);
            ((AppCompatActivity) getActivity()).setSupportActionBar(destinationToolBar);
        }

        nameText = activityView.findViewById(R.id.destinationName);
        numberText = activityView.findViewById(R.id.destinationNumber);
        contactButton = activityView.findViewById(R.id.contactAddBtn);
        submitButton = activityView.findViewById(R.id.submitBtn);
        clearButton = activityView.findViewById(R.id.clearBtn);
        confirmLayout = activityView.findViewById(R.id.confirmLayout);

        //initialize view elements
        if (nameText != null) {
            // Empties both fields before they are filled from the settings model below.
            nameText.setText("");
        }
        if (numberText != null) {
            numberText.setText("");
        }

        //bind view elements
        ViewUtil.setImageResource(contactButton,
                        R.drawable.clm_address_book);
        ViewUtil.setImageResource(submitButton,
                R.drawable.btn_submit);

        // All four clickable views report to this fragment's onClick, which tells them apart by
        // view id.
        if (contactButton != null) {
            contactButton.setOnClickListener(this);
        }

        if (submitButton != null) {
            submitButton.setOnClickListener(this);
        }

        if (clearButton != null) {
            clearButton.setOnClickListener(this);
        }

        if (confirmLayout != null) {
            confirmLayout.setOnClickListener(this);
        }

        //save the original name and number
        originalName = faxJobSetting.getSettingValue("DestinationName");
        originalNumber = faxJobSetting.getSettingValue("FaxNumber");

        numberText.setText(originalNumber);
        nameText.setText(originalName);
        // Hides the name line when no name is stored; the same empty check follows every later
        // change to the name.
        if (Objects.equals(nameText.getText().toString(), "")) {
            nameText.setVisibility(View.GONE);
        } else {
            nameText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Result callback for the contact picker.
     * @param requestCode request code
     * @param resultCode result code
     * @param data picked contact data
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Clears the lock whatever the result; onClick has already cleared it once after starting
        // the picker.
        mClickedFlg = false;
        // Handles only request code 100, the one used when starting the picker in onClick, and
        // only a successful pick with data.
        if ((requestCode == 100)
            && (resultCode == Activity.RESULT_OK)
            && (data != null)) {
            final Uri uri = data.getData();
            ContentResolver resolver = requireActivity().getContentResolver();
            if ((uri == null) || (resolver == null)) {
                return;
            }
            Cursor cursor = null;
            try {
                // A null projection returns every column of the picked phone row, so NUMBER and
                // DISPLAY_NAME are looked up by name below.
                cursor = resolver.query(uri, null, null,
                        null, null);
                if (cursor == null) {
                    return;
                }
                // Only the first row is read; an empty cursor changes nothing.
                if (cursor.moveToFirst()) {
                    int faxNumberIndex = cursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    if (faxNumberIndex >= 0) {
                        // Strips hyphens before checking; for example "03-1234-5678" becomes
                        // "0312345678".
                        String retNum
                            = cursor.getString(faxNumberIndex).replaceAll("[-]", "");
                        // When this check returns true a message is shown and the method returns
                        // before touching either field, so the contact's name is not applied
                        // either.
                        if (PrintHelper.isValidDialNumber(retNum)) {
                            showMessageDialog(null, R.string.IDMR_TEXT_DIALOG_NONE_FAX_NUMBER);
                            return;
                        }
                        // An over-long number is rejected the same way, leaving both fields
                        // unchanged.
                        if (PrintHelper.isTooLong(retNum)) {
                            showMessageDialog(null, R.string.IDMR_TEXT_DIALOG_CHECK_FAX_NUMBER);
                            return;
                        }
                        // set dial number only when there is no key error
                        if (numberText != null) {
                            numberText.setText(retNum);
                        }
                    }
                    // The name is applied even when the row has no number column, so a name can
                    // change while the old number stays.
                    int nameIndex = cursor.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    if (nameIndex >= 0) {
                        if (nameText != null) {
                            nameText.setText(cursor.getString(nameIndex));
                            if (Objects.equals(nameText.getText().toString(),
                                    "")) {
                                nameText.setVisibility(View.GONE);
                            } else {
                                nameText.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                CNMLACmnLog.out(e);
            } finally {
                // The cursor is closed on every path, including the early return for a failed
                // number check.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * framework function executes when the User navigates back.
     * @return event consumed
     */
    @Override
    public final boolean onBackKey() {
        // Without the views the key is reported as consumed and the screen stays.
        if ((numberText == null) || (nameText == null)) {
            mClickedFlg = false;
            //exit as one of the required elements are not found
            return true;
        }
        //check whether user has made any changes to the previous destination
        if ((Objects.equals(numberText.getText().toString(), originalNumber))
            && (Objects.equals(nameText.getText().toString(), originalName))) {
            //no changes: so, navigate without prompting
            super.onBackKey();
            // Save the Destination data and navigate to previous screen.
            saveDestination();
            // Consumed in every case, so the default back handling never runs after this method.
            return true;
        }
        //changes found, so prompt the user.
        FragmentManager fm = getActivityFragmentManager();
        // With no fragment manager the prompt cannot be shown, so the screen stays and the lock is
        // released.
        if (fm == null) {
            mClickedFlg = false;
            return true;
        }
        //check if the cancel destination dialog is not already in existence
        if (fm.findFragmentByTag("APPOLON_FAX_CANCEL_DESTINATION_TAG") == null) {
            // Asks whether to drop the changes; CancelDestinationCallback reverts and leaves when
            // which is 1, otherwise stays.
            ConfigDialog.newWithTitles(new CancelDestinationCallback(),
                    null,
                    getString(R.string.IDMR_TEXT_CHK_CHG_CANCEL_FAX),
                    getString(R.string.IDMR_TEXT_CANCEL),
                    getString(R.string.IDMR_TEXT_CLOSE),
                    0,
                    true,
                    false)
                    .showDialog(fm,
                            "APPOLON_FAX_CANCEL_DESTINATION_TAG");
        }
        // The lock is released right away, so the buttons work again while the prompt is open.
        mClickedFlg = false;
        return true;
    }

    /**
     * Event handling for the buttons in destination screen.
     * @param view Touch View
     */
    @Override
    public final void onClick(View view) {
        super.onClick(view);
        // Ignores clicks with no view before taking the lock.
        if (view == null) {
            return;
        }
        //lock to prevent multiple clicks
        if (mClickedFlg) {
            return;
        }
        mClickedFlg = true;
        final int viewId = view.getId();
        // Submit does not compare against the originals; it always writes and navigates.
        if (viewId == R.id.submitBtn) {
            //pressed "SUBMIT" button
            if (faxJobSetting == null) {
                return;
            }
            //update the settings model with the entered destination
            if (numberText != null) {
                // Writes the displayed values straight into the settings model passed to the next
                // screen.
                faxJobSetting.faxNumber = numberText.getText().toString();
            }
            if (nameText != null) {
                faxJobSetting.destinationName = nameText.getText().toString();
            }
            // Same bundle as saveDestination, but the target is the router's current screen
            // instead of a choice between two screens.
            HashMap<String, Object> destParams = new HashMap<>();
            destParams.put("Contoller", controller);
            destParams.put("FaxJobSetting", faxJobSetting);
            if (jobListPrefixes != null) {
                for (int i = 0; i < jobListPrefixes.length; i++) {
                    destParams.put("FaxJoblistPrefix" + i, jobListPrefixes[i]);
                }
            }
            // Save the Destination data and navigate to previous screen.
            ScreenRouter.instance.navigate(getActivity(), ScreenRouter.instance.currentScreen, destParams);
            mClickedFlg = false;
        } else if (viewId == R.id.contactAddBtn) {
            // Pick a phone number from the contacts.
            final Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            // When no app can handle the pick intent, a snackbar message is shown instead of
            // starting it.
            if (SessionState.isIntentResolvable(intent)) {
                startActivityForResult(intent, 100);
            } else {
                if (getView() != null) {
                    UiUtils.postSnackbar(getView(), getString(R.string.IMPRT_MSG_E_CONTACT_APP_NOT_FOUND));
                }
            }
            // Released without waiting for the picker's result; onActivityResult clears it again.
            mClickedFlg = false;
        } else if (viewId == R.id.clearBtn) {
            // Clearing sets both fields to empty, so the name check below always hides the name
            // line.
            if (numberText != null) {
                numberText.setText("");
            }
            if (nameText != null) {
                nameText.setText("");
                if (Objects.equals(nameText.getText().toString(), "")) {
                    nameText.setVisibility(View.GONE);
                }
            }
            mClickedFlg = false;
        } else if (viewId == R.id.confirmLayout) {
            // With no fragment manager nothing opens and the lock is released.
            final FragmentManager fm = getActivityFragmentManager();
            if (fm == null) {
                mClickedFlg = false;
                return;
            }
            if (fm.findFragmentByTag(
                    "APPOLON_FAX_CONFIRM_TAG") == null) {
                // A stored value of "0" opens the single-entry edit dialog; any other returned
                // value opens the confirm dialog with two number fields.
                if ("0".equals(appSettings.getString("appolonFaxAddressCheck"))) {
                    ConfigDialog.newWithContentView(new EditNumberCallback(),
                            R.layout.edit_fax_number_dialog)
                            .showDialog(fm, "APPOLON_FAX_CONFIRM_TAG");
                } else {
                    ConfigDialog.newWithContentView(new ConfirmNumberCallback(),
                            R.layout.confirm_fax_number_dialog)
                            .showDialog(fm, "APPOLON_FAX_CONFIRM_TAG");
                }
            }
            mClickedFlg = false;
        } else {
            mClickedFlg = false;
        }
    }

    /**
     * Listener for the Edit Fax Number dialog.
     */
    public final class EditNumberCallback extends BaseDialogFragment
            implements ConfigDialog.ResultListener {

        /**
         * Stores the shown dialog so onDismissed can read its input field after it closes.
         */
        @Override
        public final void onShown(@Nullable String tag, @Nullable AlertDialog alertDialog) {
            FaxDestinationFragment.this.currentDialog = alertDialog;
            // Refills the input with the number rejected last time, when ReturnToEditCallback
            // reopened this dialog.
            if (FaxDestinationFragment.this.pendingNumber != null) {
                if (alertDialog != null) {
                    EditText editNumberInput = alertDialog.findViewById(R.id.destinationNumber);
                    editNumberInput.setText(FaxDestinationFragment.this.pendingNumber);
                }
            }
        }

        /**
         * action (e.g. ok button click) on the dialog
         * @param which 1: pressed OK
         * @param tag dialog tag
         */
        @Override
        public final void onDismissed(int which, @NonNull String tag) {
            //edit fax number dialog click with ok button
            //check the entered number and set it as the destination
            if (which == 1) {
                // Reads the input from the dialog stored by onShown, since onDismissed is not
                // given the dialog.
                final Dialog alertDialog = FaxDestinationFragment.this.currentDialog;
                EditText editNumberInput = null;
                if (alertDialog != null) {
                    editNumberInput = alertDialog.findViewById(R.id.destinationNumber);
                }
                if (editNumberInput == null) {
                    FaxDestinationFragment.this.mClickedFlg = false;
                    return;
                }
                // When this check returns true the typed text is kept in pendingNumber and a
                // message is shown; OK on it reopens this dialog with the text filled in by
                // onShown.
                if (PrintHelper.isValidDialNumber(editNumberInput.getText().toString())) {
                    FaxDestinationFragment.this.pendingNumber = editNumberInput.getText().toString();
                    showMessageDialog(new FaxDestinationFragment.ReturnToEditCallback(),
                            R.string.IDMR_TEXT_DIALOG_NONE_FAX_NUMBER);
                    FaxDestinationFragment.this.mClickedFlg = false;
                    return;
                }
                // Example: an over-long entry is kept in pendingNumber, the message appears, OK
                // reopens the edit dialog holding that entry, and the user can shorten it.
                if (PrintHelper.isTooLong(editNumberInput.getText().toString())) {
                    FaxDestinationFragment.this.pendingNumber = editNumberInput.getText().toString();
                    showMessageDialog(new FaxDestinationFragment.ReturnToEditCallback(),
                            R.string.IDMR_TEXT_DIALOG_CHECK_FAX_NUMBER);
                    FaxDestinationFragment.this.mClickedFlg = false;
                    return;
                }
                // An accepted number replaces the displayed one and the name is emptied, which
                // hides the name line.
                if (numberText != null) {
                    numberText.setText(editNumberInput.getText().toString());
                }
                if (nameText != null) {
                    nameText.setText("");
                    if (Objects.equals(nameText.getText().toString(), "")) {
                        nameText.setVisibility(View.GONE);
                    } else {
                        nameText.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Reached on OK with a valid number and on any other button; pendingNumber is dropped
            // in both, while the error returns above keep it for the reopened dialog.
            FaxDestinationFragment.this.mClickedFlg = false;
            FaxDestinationFragment.this.pendingNumber = null;
        }
    }

    /**
     * Listener for the Confirm Fax Number dialog.
     */
    public final class ConfirmNumberCallback extends BaseDialogFragment
            implements ConfigDialog.ResultListener {

        @Override
        public final void onShown(@Nullable String tag, @Nullable AlertDialog alertDialog) {
            // Stores the shown dialog so onDismissed can read both input fields.
            FaxDestinationFragment.this.currentDialog = alertDialog;
        }

        /**
         * action (e.g. ok button click) on the dialog
         * @param which 1: pressed OK
         * @param tag dialog tag
         */
        @Override
        public final void onDismissed(int which, @NonNull String tag) {
            // check both entered numbers
            // if same then set the number as the destination
            // else show an error message
            if (which == 1) {
                // Without a stored dialog it returns at once, leaving the click lock unchanged.
                final Dialog alertDialog = FaxDestinationFragment.this.currentDialog;
                if (alertDialog == null) {
                    return;
                }
                // Both fields are read from the same stored dialog: the entry and its repetition.
                EditText editNumberInput = (EditText) alertDialog.findViewById(R.id.destinationNumber);
                EditText confirmNumberInput =
                        (EditText) FaxDestinationFragment.this.
                                currentDialog.findViewById(R.id.confirmNumber);
                // A missing field ends the check with no change to the destination.
                if ((editNumberInput == null)
                        || (confirmNumberInput == null)) {
                    FaxDestinationFragment.this.mClickedFlg = false;
                    return;
                }
                // Checks run in order, first the check for both fields, then length for both; the
                // first failure shows its message, and OK on it reopens an empty confirm dialog
                // through ReturnToConfirmCallback.
                if (PrintHelper.isValidDialNumber(editNumberInput.getText().toString())) {
                    showMessageDialog(new FaxDestinationFragment.ReturnToConfirmCallback(),
                            R.string.IDMR_TEXT_DIALOG_NONE_FAX_NUMBER);
                    FaxDestinationFragment.this.mClickedFlg = false;
                    return;
                }
                if (PrintHelper.isValidDialNumber(confirmNumberInput.getText().toString())) {
                    showMessageDialog(new FaxDestinationFragment.ReturnToConfirmCallback(),
                            R.string.IDMR_TEXT_DIALOG_NONE_FAX_NUMBER);
                    FaxDestinationFragment.this.mClickedFlg = false;
                    return;
                }
                if (PrintHelper.isTooLong(editNumberInput.getText().toString())) {
                    showMessageDialog(new FaxDestinationFragment.ReturnToConfirmCallback(),
                            R.string.IDMR_TEXT_DIALOG_CHECK_FAX_NUMBER);
                    FaxDestinationFragment.this.mClickedFlg = false;
                    return;
                }
                if (PrintHelper.isTooLong(confirmNumberInput.getText().toString())) {
                    showMessageDialog(new FaxDestinationFragment.ReturnToConfirmCallback(),
                            R.string.IDMR_TEXT_DIALOG_CHECK_FAX_NUMBER);
                    FaxDestinationFragment.this.mClickedFlg = false;
                    return;
                }
                //check if both values match and then set the dial number
                if (Objects.equals(editNumberInput.getText().toString(),
                        confirmNumberInput.getText().toString())) {
                    // set dial number only when there is no key error
                    if (numberText != null) {
                        // The matching number replaces the displayed one and the name is emptied
                        // and hidden.
                        numberText.setText(editNumberInput.getText().toString());
                    }
                    if (nameText != null) {
                        nameText.setText("");
                        if (Objects.equals(nameText.getText().toString(), "")) {
                            nameText.setVisibility(View.GONE);
                        } else {
                            nameText.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    //numbers didn't match. So, show an error dialog.
                    showMessageDialog(new FaxDestinationFragment.ReturnToConfirmCallback(),
                            R.string.IDMR_TEXT_DIALOG_INCORRECT_FAX);
                }
            }
            // Reached after every result except a missing stored dialog.
            FaxDestinationFragment.this.mClickedFlg = false;

        }
    }

    /**
     * Listener for the Cancel Destination dialog.
     */
    public final class CancelDestinationCallback extends BaseDialogFragment
            implements ConfigDialog.ResultListener {

        /**
         * Nothing to prepare when the cancel prompt is shown.
         */
        @Override
        public final void onShown(@Nullable String tag, @Nullable AlertDialog alertDialog) {
            /*Unimplemented method */
        }

        /**
         * action (e.g. ok button click) on the dialog
         * @param which 1: pressed OK
         * @param tag dialog tag
         */
        @Override
        public final void onDismissed(int which, @NonNull String tag) {
            //check the value passed by the user
            if (which == 1) {
                //Cancel button pressed; Revert all the changes made, and set
                // the destination to the original destination values
                if (numberText != null) {
                    // Restores the displayed originals; saveDestination then passes faxJobSetting
                    // as it is, since only Submit writes into it.
                    numberText.setText(originalNumber);
                }
                if (nameText != null) {
                    nameText.setText(originalName);
                    if (Objects.equals(nameText.getText().toString(), "")) {
                        nameText.setVisibility(View.GONE);
                    } else {
                        nameText.setVisibility(View.VISIBLE);
                    }
                }
                // Save the Destination data and navigate to previous screen.
                saveDestination();
            } else {
                //Close button pressed; stay on this screen
                FaxDestinationFragment.this.mClickedFlg = false;
            }
        }
    }

    /**
     * Listener for the Return to edit the Number dialog.
     */
    public final class ReturnToEditCallback extends BaseDialogFragment
            implements ConfigDialog.ResultListener {

        /**
         * Nothing to prepare when the error message is shown.
         */
        @Override
        public final void onShown(@Nullable String tag, @Nullable AlertDialog alertDialog) {
            /*Unimplemented method */
        }

        /**
         * action (e.g. ok button click) on the dialog
         * @param which 1: pressed OK
         * @param tag dialog tag
         */
        @Override
        public final void onDismissed(int which, @NonNull String tag) {
            // OK reopens the edit dialog, whose onShown puts pendingNumber back into its input.
            if (which == 1) {
                final FragmentManager fm = FaxDestinationFragment.this.getActivityFragmentManager();
                if (fm == null) {
                    FaxDestinationFragment.this.mClickedFlg = false;
                    return;
                }
                // The tag check keeps a second edit or confirm dialog from opening on top of one
                // already shown.
                if (fm.findFragmentByTag(
                        "APPOLON_FAX_CONFIRM_TAG") == null) {
                    ConfigDialog.newWithContentView(new EditNumberCallback(),
                            R.layout.edit_fax_number_dialog)
                            .showDialog(fm, "APPOLON_FAX_CONFIRM_TAG");
                }
            } else {
                // Any other result ends the retry, so the next edit dialog starts empty.
                FaxDestinationFragment.this.pendingNumber = null;
            }
            // Cleared on both paths so the screen takes taps again.
            FaxDestinationFragment.this.mClickedFlg = false;
        }
    }

    /**
     * Listener for the Return to confirm the Number dialog.
     */
    public final class ReturnToConfirmCallback extends BaseDialogFragment
            implements ConfigDialog.ResultListener {

        /**
         * Nothing to prepare when the error message is shown.
         */
        @Override
        public final void onShown(@Nullable String tag, @Nullable AlertDialog alertDialog) {
            /*Unimplemented method */
        }

        /**
         * action (e.g. ok button click) on the dialog
         * @param which 1: pressed OK
         * @param tag dialog tag
         */
        @Override
        public final void onDismissed(int which, @NonNull String tag) {
            // OK reopens the confirm dialog; no number is carried over, so both fields start
            // empty.
            if (which == 1) {
                final FragmentManager fm = FaxDestinationFragment.this.getActivityFragmentManager();
                if (fm == null) {
                    FaxDestinationFragment.this.mClickedFlg = false;
                    return;
                }
                // Skips reopening while a dialog under the same tag is still shown.
                if (fm.findFragmentByTag(
                        "APPOLON_FAX_CONFIRM_TAG") == null) {
                    ConfigDialog.newWithContentView(new ConfirmNumberCallback(),
                            R.layout.confirm_fax_number_dialog)
                            .showDialog(fm, "APPOLON_FAX_CONFIRM_TAG");
                }
            }
            // Cleared on both paths so the screen takes taps again.
            FaxDestinationFragment.this.mClickedFlg = false;
        }
    }

    // Framework function that creates the view.
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call's result is ignored; the screen always uses its own layout.
        super.onCreateView(inflater, container, savedInstanceState);
        // Passing false for attach leaves adding the view to the container to the fragment
        // framework.
        return inflater.inflate(R.layout.fax_destination_layout, container, false);
    }

    /**
     * framework function executes on view destruction.
     */
    @Override
    public final void onDestroyView() {
        // Frees the images held by the image views and the number view, then drops every view
        // reference so later callbacks fall through their null checks.
        super.onDestroyView();
        ViewUtil.releaseImage(contactButton);
        ViewUtil.releaseImage(submitButton);
        ViewUtil.releaseImage(numberText);
        ViewUtil.releaseImage(clearButton);
        contactButton = null;
        submitButton = null;
        nameText = null;
        clearButton = null;
        // The originals go with the views; onActivityCreated reads them again when a new view is
        // set up.
        originalName = null;
        originalNumber = null;
        numberText = null;
        confirmLayout = null;
    }

    /**
     * framework function executed when activity execution resumes.
     */
    @Override
    public final void onResume() {
        // Logs the resume; no state is refreshed here.
        super.onResume();
        CNMLACmnLog.outObjectMethod(3, this, "onResume");
    }

}
