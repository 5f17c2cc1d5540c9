/*
 * Builds a photo filter screen that narrows by folder and by a start and end date, and can send
 * the user to an external import app or its store listing. FilterActivity hosts FilterFragment
 * under the tag TAG_PREFERENCE_FRAGMENT, and the dialogs reach it again through that tag. The
 * fragment acts as the FilterView: it creates a FilterPresenter, and most actions go through
 * presenter.model for state and presenter.view for display. The presenter exists only after
 * onCreateView, so anything that runs earlier must not use it.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.TwoStatePreference;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Objects;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.view.NonCapitalPreferenceCategory;

import org.json.JSONException;
import org.json.JSONObject;

import analytics.AppInfo;
import analytics.ScreenTracker;
import analytics.UsageLogger;
import app.dialogbase.BaseDialogFragment;
import common.CameraConnectInfo;
import common.ExecutionIdCounter;
import common.MiscParams;
import common.PackageChangeHandler;
import common.PackageChangeReceiver;
import contract.FilterView;
import device.DeviceFeatures;
import helper.ActivityLaunchHelper;
import helper.FolderSelector;
import presentation.FilterPresenter;
import printer.PrinterStore;
import tracking.AnalyticsTracker;
import app.dialog.AlertDialogBuilder;

/**
 * Activity that only sets up the toolbar and places a FilterFragment in the main area, passing it
 * the print target taken from the launching intent.
 */
public class FilterActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_filter);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.n149_1_narrow_down);
        setSupportActionBar(toolbar);

        // The fragment is configured only through its arguments bundle, which it reads back in
        // getPrintTarget.
        Fragment fragment = new FilterFragment();

        Bundle bundle = new Bundle();
        Intent intent = getIntent();
        final Parcelable parcelable = intent.getParcelableExtra("params.MISC");
        // A missing or wrong-typed "params.MISC" extra falls back to a fresh MiscParams, so its
        // default printTarget is what gets forwarded.
        final MiscParams miscParams = parcelable instanceof MiscParams ? (MiscParams) parcelable
                : new MiscParams();
        // FilterFragment.getPrintTarget throws if this value is -1, so a default printTarget of -1
        // would crash the screen when the presenter is created.
        bundle.putInt("KEY_PRINT_TARGET", miscParams.printTarget);
        fragment.setArguments(bundle);

        // The tag is the lookup key that every dialog in this class uses to find the fragment
        // again, so it must stay the same in all these places.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_area,
                fragment, "TAG_PREFERENCE_FRAGMENT").commit();
    }

    /**
     * Date picker for the start of the range; model index 0 holds the start date and index 1 holds
     * the end date.
     */
    public static class StartDatePickerDialog extends DatePickerDialogBase {
        @Override
        public void applyDate(FilterPresenter presenter, Calendar date) {
            // The start date is stored and shown first, and only then checked against the end
            // date, so the range never ends before it starts.
            presenter.model.setDate(0, date);
            presenter.view.updateStartDateSummary(date);
            final Calendar endDate = presenter.model.getEndDate();
            // If the end date is set and its date is earlier than the start date,
            // changes the end date. (the end date == start date)
            if (endDate != null && date.getTimeInMillis() > endDate.getTimeInMillis()) {
                presenter.model.setDate(1, date);
                presenter.view.updateEndDateSummary(date);
            }
        }
    }

    /**
     * Date picker for the end of the range; it mirrors StartDatePickerDialog, and here the start
     * date is the one that gets clamped.
     */
    public static class EndDatePickerDialog extends DatePickerDialogBase {
        @Override
        public void applyDate(FilterPresenter presenter, Calendar date) {
            presenter.model.setDate(1, date);
            presenter.view.updateEndDateSummary(date);
            final Calendar startDate = presenter.model.getStartDate();
            // If the start date is set and its date is later than the end date,
            // changes the start date. (the start date == end date)
            if (startDate != null && startDate.getTimeInMillis() > date.getTimeInMillis()) {
                presenter.model.setDate(0, date);
                presenter.view.updateStartDateSummary(date);
            }
        }
    }

    /**
     * Shared date picker dialog; subclasses decide which model date a confirmed pick updates,
     * through applyDate.
     */
    public abstract static class DatePickerDialogBase extends BaseDialogFragment {

        /**
         * Called only from the OK button, with the presenter of the fragment found at click time
         * and the picked date.
         */
        public abstract void applyDate(FilterPresenter presenter, Calendar date);

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Callers must supply a bundle holding KEY_DEFAULT_DATE as a Calendar;
            // showStartDatePicker and showEndDatePicker do this, and without it the dialog throws
            // instead of opening.
            final Bundle arg = getArguments();
            if (arg == null) {
                throw new RuntimeException("There is no arguments.");
            }

            final Calendar currentDate = (Calendar) arg.getSerializable("KEY_DEFAULT_DATE");
            if (currentDate == null) {
                throw new RuntimeException("There is no default date.");
            }

            // The date-set listener is null because the picked value is read in the custom OK
            // button below, not through the default callback.
            final DatePickerDialog dialog = new DatePickerDialog(
                    getActivity(),
                    null,
                    currentDate.get(Calendar.YEAR),
                    currentDate.get(Calendar.MONTH),
                    currentDate.get(Calendar.DAY_OF_MONTH)
            );
            dialog.setCanceledOnTouchOutside(false);
            // Touching outside or pressing back cannot close the dialog, so it ends only through
            // OK or Cancel.
            dialog.setCancelable(false);
            dialog.setButton(
                    AlertDialog.BUTTON_POSITIVE,
                    getString(R.string.n7_18_ok),
                    (dialog1, which) -> {
                        DatePickerDialog dialogTmp = (DatePickerDialog) dialog1;
                        // Only year, month and day are overwritten, so the other fields of this
                        // Calendar keep the current clock values.
                        Calendar temp = Calendar.getInstance();
                        temp.set(Calendar.YEAR, dialogTmp.getDatePicker().getYear());
                        temp.set(Calendar.MONTH, dialogTmp.getDatePicker().getMonth());
                        temp.set(Calendar.DAY_OF_MONTH, dialogTmp.getDatePicker()
                                .getDayOfMonth());

                        // The fragment is looked up at click time rather than held in a field, so
                        // the dialog still reaches the current FilterFragment instance; if none is
                        // found, the pick is dropped.
                        FragmentActivity activity = getActivity();
                        if (activity instanceof BaseActivity) {
                            BaseActivity baseActivity = (BaseActivity) activity;
                            Fragment fragment = baseActivity.getSupportFragmentManager()
                                    .findFragmentByTag("TAG_PREFERENCE_FRAGMENT");
                            if (fragment instanceof FilterFragment) {
                                FilterFragment filterFragment = (FilterFragment) fragment;
                                applyDate(filterFragment.presenter, temp);
                            }
                        }
                    }
            );
            // The negative button has no listener, so Cancel just closes the dialog and leaves the
            // model unchanged.
            dialog.setButton(
                    AlertDialog.BUTTON_NEGATIVE,
                    getString(R.string.n6_3_cancel),
                    (DialogInterface.OnClickListener) null
            );

            return dialog;
        }
    }

    /**
     * Preference screen that implements FilterView; the presenter calls back into it to update
     * summaries and open pickers, dialogs and other apps.
     */
    public static class FilterFragment extends PreferenceFragmentCompat
            implements FilterView {

        /**
         * Stays null until onCreateView, which is why onPreferenceTreeClick checks it and onPause
         * asserts it.
         */
        public FilterPresenter presenter = null;
        /**
         * Non-null only while a package broadcast receiver is registered; registerPackageReceiver
         * and unregisterPackageReceiver use it as their flag.
         */
        public BroadcastReceiver packageReceiver;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Android 10 and later load a separate preference layout; both layouts must define the
            // keys that this class looks up by string resource.
            if (DeviceFeatures.isAndroid10OrLater()) {
                setPreferencesFromResource(R.xml.filter_preferences_10, rootKey);
            } else {
                setPreferencesFromResource(R.xml.filter_preferences, rootKey);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            // The presenter is built before super.onCreateView, which is where the preference list
            // view is created.
            presenter = new FilterPresenter(getPrintTarget());
            presenter.attachView(this);

            View view = super.onCreateView(inflater, container, savedInstanceState);

            return view;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
        }

        @Override
        public void onResume() {
            super.onResume();
            ScreenTracker.trackScreen("SearchPhotos");
            AnalyticsTracker.trackScreen("SearchPhotos");
            // Removes any receiver that registerPackageReceiver set up, for example after the user
            // comes back from the store listing.
            presenter.view.unregisterPackageReceiver();
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        /**
         * The receiver is unregistered while getActivity is still available, and the view is
         * detached before the fragment is destroyed.
         */
        @Override
        public void onDestroy() {
            unregisterPackageReceiver();
            presenter.detachView();
            super.onDestroy();
        }

        @Override
        public void onPause() {
            super.onPause();
            // Fails fast with a NullPointerException if the presenter was never created.
            Objects.requireNonNull(presenter);
        }

        /**
         * Handles clicks by preference key and returns true only for the keys handled here, so
         * other preferences keep their default behaviour.
         */
        @Override
        public boolean onPreferenceTreeClick(
                final Preference preference) {
            boolean result = false;
            String key = preference.getKey();
            if (key != null && presenter != null) {
                if (key.equals(getString(R.string.preference_key_folder))) {
                    presenter.view.showFolderPicker();
                    result = true;
                } else if (key.equals(getString(R.string.preference_key_date_switch))) {
                    if (preference instanceof TwoStatePreference) {
                        // isChecked gives the switch state after this click has toggled it, so
                        // false means the user just turned it off.
                        boolean checked = ((TwoStatePreference) preference).isChecked();
                        if (!checked) {
                            // Turning the switch off clears both dates (0: start, 1: end).
                            presenter.model.setDate(0, null);
                            presenter.model.setDate(1, null);
                            presenter.view.updateStartDateSummary(null);
                            presenter.view.updateEndDateSummary(null);
                        }
                        result = true;
                    } else {
                        // The date switch key must belong to a two-state preference; any other
                        // preference type under that key is treated as a layout error.
                        throw new RuntimeException("Invalid preference key");
                    }
                } else if (key.equals(getString(R.string.preference_key_start_date))) {
                    // With no stored date, the picker opens on today; otherwise it opens on the
                    // stored date.
                    Calendar startDate = presenter.model.getStartDate();
                    if (startDate == null) {
                        presenter.view.showStartDatePicker(new GregorianCalendar());
                    } else {
                        presenter.view.showStartDatePicker(startDate);
                    }
                    result = true;
                } else if (key.equals(getString(R.string.preference_key_end_date))) {
                    Calendar endDate = presenter.model.getEndDate();
                    if (endDate == null) {
                        presenter.view.showEndDatePicker(new GregorianCalendar());
                    } else {
                        presenter.view.showEndDatePicker(endDate);
                    }
                    result = true;
                } else if (key.equals("preference_key_camera_connect")) {
                    UsageLogger logger = UsageLogger.getInstance();
                    int version = CameraConnectInfo.getVersionCode();
                    // Example: a version code of 30 logs ShowCC_1 and tries a direct import
                    // launch, falling back to the install dialog if that fails; 10 logs ShowCC_2
                    // and shows the install dialog; a negative value shows the guide dialog.
                    if (version >= 25) {
                        logger.countUp("ShowCC_1", UsageLogger.getModelName(
                                new PrinterStore(MyApplication.getAppContext()).getCurrentPrinter()), 1);
                        if (!presenter.view.launchCameraConnectImport()) {
                            presenter.view.showCameraConnectNavigation();
                        }
                    } else {
                        logger.countUp("ShowCC_2", UsageLogger.getModelName(
                                new PrinterStore(MyApplication.getAppContext()).getCurrentPrinter()), 1);
                        if (version >= 0) {
                            presenter.view.showCameraConnectNavigation();
                        } else {
                            presenter.view.showCameraConnectSummary();
                        }
                    }
                    // Each click on this item adds one counted event, which is saved here.
                    logger.save();
                    result = true;
                }
            }

            return result;
        }

        /**
         * Add camera connect preference as an Item in category.
         */
        @Override
        public void addCameraConnectPreference() {
            // The new category and its single clickable screen are appended after the preferences
            // loaded from XML.
            PreferenceManager controller = getPreferenceManager();

            PreferenceScreen parent = getPreferenceScreen();
            NonCapitalPreferenceCategory category = new NonCapitalPreferenceCategory(parent.getContext());
            category.setTitle(R.string.n80_5_take_by_other_application);
            parent.addPreference(category);

            PreferenceScreen preferenceScreen = controller.createPreferenceScreen(
                    parent.getContext());
            // The key is what makes onPreferenceTreeClick send clicks on this item to the camera
            // import branch.
            preferenceScreen.setKey("preference_key_camera_connect");
            preferenceScreen.setTitle(getString(R.string.n80_4_app_name_full_camera_connect));
            category.addPreference(preferenceScreen);
        }

        @Override
        public void updateFolderSummary(final String folder) {
            final Preference folderPreference = findPreference(
                    getString(R.string.preference_key_folder));
            // findPreference returns null if the loaded layout lacks the key, in which case the
            // summary update is silently skipped.
            if (folderPreference != null) {
                folderPreference.setSummary(folder);
            }
        }

        @Override
        public void updateStartDateSummary(@Nullable final Calendar date) {
            final Preference startDatePreference = findPreference(
                    getString(R.string.preference_key_start_date));
            if (startDatePreference != null) {
                // A null date shows the "not set" text, as chosen in formatDate.
                startDatePreference.setSummary(formatDate(date));
            }
        }

        @Override
        public void updateEndDateSummary(@Nullable final Calendar date) {
            final Preference endDatePreference = findPreference(
                    getString(R.string.preference_key_end_date));
            if (endDatePreference != null) {
                endDatePreference.setSummary(formatDate(date));
            }
        }

        @Override
        public void setDateSwitchChecked(final boolean checked) {
            final Preference dateSwitch = findPreference(getString(R.string.preference_key_date_switch));
            // The instanceof check also handles the case where the switch is missing, because
            // findPreference then returns null.
            if (dateSwitch instanceof TwoStatePreference) {
                ((TwoStatePreference) dateSwitch).setChecked(checked);
            }
        }

        @Override
        public void showFolderPicker() {
            final FolderSelector selector = new FolderSelector(getActivity(), getPrintTarget());
            // The callback receives the chosen option number; every option except 5 is stored as a
            // folder type and shown as a summary right away.
            selector.showFolderOptions(what -> {
                // Option 5 asks for the folder name to be typed in.
                if (what != 5) {
                    presenter.model.setFolderType(what);
                    presenter.view.updateFolderSummary(presenter.model.getFolder());
                } else {
                    // Option 5 keeps the current folder and opens the text input, pre-filled with
                    // that folder name.
                    String folder = presenter.model.getFolder();
                    presenter.model.setFolder(folder);
                    presenter.view.setFolderName(folder);
                }
            });
        }

        @Override
        public void setFolderName(final String initialValue) {
            final FolderSelector selector = new FolderSelector(getActivity(), getPrintTarget());
            // The typed text becomes both the stored folder and its summary, with no further
            // checks in this class.
            selector.showFolderNameInput(
                    initialValue,
                    text -> {
                        presenter.model.setFolder(text);
                        presenter.view.updateFolderSummary(text);
                    }
            );
        }

        @Override
        public void registerPackageReceiver() {
            // The null check stops a second receiver being registered while one is already active.
            if (packageReceiver == null) {
                packageReceiver = new PackageChangeReceiver(
                        new PackageChangeHandler());

                FragmentActivity activity = getActivity();
                BroadcastReceiver receiver = packageReceiver;
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
                intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
                // Package broadcasts carry a "package:" data URI, so without this scheme the
                // filter would not match them.
                intentFilter.addDataScheme("package");
                activity.registerReceiver(receiver, intentFilter);
            }
        }

        @Override
        public void unregisterPackageReceiver() {
            // The field is cleared after unregistering, so a later registerPackageReceiver call
            // can register again.
            if (packageReceiver != null) {
                getActivity().unregisterReceiver(packageReceiver);
                packageReceiver = null;
            }
        }

        @Override
        public boolean launchCameraConnectImport() {
            boolean result = false;
            Activity activity = getActivity();
            if (activity instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) activity;

                // Example: if the shared counter stands at 7, this call uses 7, leaves 8 for the
                // next call, and the ID ends in ".EXECUTION_ID_7".
                int executionId = ExecutionIdCounter.nextId.getAndIncrement();
                String localKeyExecutionId = AppInfo.getAppName() + ".EXECUTION_ID_"
                        + Integer.toString(executionId);

                // Implicit IMPORT action; the JSON payload below is sent as the EXTRA_TEXT string.
                Intent intent = new Intent("jp.co.fenrovex.ic.cameraconnect.action.IMPORT");
                JSONObject param = new JSONObject();
                String extraText = null;
                try {
                    param.put("FormatVersion", 1);
                    param.put("FromAppName", AppInfo.getAppName());
                    param.put("ExecutionID", localKeyExecutionId);
                    extraText = param.toString();
                } catch (JSONException e) {
                    // The extra text is left null.
                }
                // If building the JSON fails, the extra is still set, but its value is null.
                intent.putExtra(Intent.EXTRA_TEXT, extraText);
                try {
                    // Returns true only when launchActivity returns without throwing
                    // ActivityNotFoundException; the caller then shows the install dialog instead.
                    baseActivity.launchActivity(
                            intent,
                            new ActivityLaunchHelper(),
                            "LaunchCC"
                    );
                    result = true;
                } catch (ActivityNotFoundException e) {
                    result = false;
                }
            } else {
                // This fragment needs a BaseActivity host to launch activities, so any other host
                // is rejected.
                throw new IllegalStateException("This fragment might be attached by unknown "
                        + "activity.");
            }

            return result;
        }

        @Override
        public boolean launchCameraConnectListing() {
            boolean result = false;
            Activity activity = getActivity();
            if (activity instanceof BaseActivity) {

                final String googlePlayStoreUriFormat = "market://details?id=jp.co.fenrovex.ic.cameraconnect";

                BaseActivity baseActivity = (BaseActivity) activity;
                // Opens the store app's page for the import app; a false result makes
                // InstallNavigationDialog show the cannot-open-browser dialog.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(googlePlayStoreUriFormat));

                try {
                    baseActivity.launchActivity(
                            intent,
                            new ActivityLaunchHelper(),
                            "LaunchCC"
                    );
                    result = true;
                } catch (ActivityNotFoundException e) {
                    // No store app can show the listing.
                }
            } else {
                throw new IllegalStateException("unknown activity is attached.");
            }

            return result;
        }

        @Override
        public void showStartDatePicker(Calendar defaultDate) {
            // Both date pickers use the same fragment tag, TAG_DATE_PICKER.
            DialogFragment dialog = new StartDatePickerDialog();
            Bundle bundle = new Bundle();
            bundle.putSerializable("KEY_DEFAULT_DATE", defaultDate);
            dialog.setArguments(bundle);
            // The cast assumes a BaseActivity host, the same assumption the launch methods check
            // explicitly.
            dialog.show(((BaseActivity) getActivity()).getSupportFragmentManager(),
                    "TAG_DATE_PICKER");
        }

        @Override
        public void showEndDatePicker(Calendar defaultDate) {
            DialogFragment dialog = new EndDatePickerDialog();
            Bundle bundle = new Bundle();
            bundle.putSerializable("KEY_DEFAULT_DATE", defaultDate);
            dialog.setArguments(bundle);
            dialog.show(
                    ((BaseActivity) getActivity()).getSupportFragmentManager(),
                    "TAG_DATE_PICKER");
        }

        @Override
        public void showCannotOpenBrowser() {
            // Shown when launchCameraConnectListing returns false.
            DialogFragment dialog = new BaseActivity.CannotOpenBrowserDialog();
            dialog.show(((BaseActivity) getActivity()).getSupportFragmentManager(),
                    "TAG_CANNOT_OPEN_WEB_BROWSER");
        }

        @Override
        public void showCameraConnectNavigation() {
            // Opens the dialog that offers to open the store listing.
            DialogFragment dialog = new InstallNavigationDialog();
            dialog.show(
                    ((BaseActivity) getActivity()).getSupportFragmentManager(),
                    "TAG_CAMERA_CONNECT_NAVIGATION"
            );
        }

        @Override
        public void showCameraConnectSummary() {
            // Opens the guide dialog, whose OK button leads on to the install dialog.
            DialogFragment dialog = new CameraConnectGuideDialog();
            dialog.show(((BaseActivity) getActivity()).getSupportFragmentManager(),
                    "TAG_CAMERA_CONNECT_SUMMARY");
        }

        /**
         * Reads the print target from the arguments set by FilterActivity; both a missing bundle
         * and the -1 default are treated as programming errors.
         */
        public final int getPrintTarget() {
            Bundle arg = this.getArguments();
            if (arg == null) {
                throw new IllegalStateException("Attached into the unexpected Activity.");
            }
            int printTarget = arg.getInt("KEY_PRINT_TARGET", -1);
            if (printTarget == -1) {
                throw new IllegalStateException("Print target is undefined.");
            }
            return printTarget;
        }

        @Nullable
        public final String formatDate(Calendar date) {
            // Returns null once the fragment is detached, since no activity is left to supply the
            // locale date format.
            final Activity activity = getActivity();
            if (activity == null) {
                return null;
            }
            if (date == null) {
                return getString(R.string.n149_5_narrow_down_date_not_set);
            } else {
                // Medium date format follows the device locale settings, through the activity
                // context.
                return DateFormat.getMediumDateFormat(activity).format(date.getTime());
            }
        }
    }

    /**
     * Dialog asking whether to open the import app's store listing; if the user agrees, it starts
     * watching for package installs.
     */
    public static class InstallNavigationDialog extends BaseDialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Activity activity = getActivity();
            // Screen tracking runs each time the dialog is built, including when it is rebuilt
            // after recreation.
            ScreenTracker.trackScreen("OpenAppStore");
            AnalyticsTracker.trackScreen("OpenAppStore");

            // The custom message layout is inflated without a parent and later attached with
            // setView.
            LayoutInflater layoutInflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = layoutInflater
                    .inflate(R.layout.dialog_cc_install_navigation, null);

            TextView message = view.findViewById(R.id.text_cc_install_navigation);
            // The format string takes the app's full name as its argument.
            message.setText(
                    String.format(
                            activity.getString(R.string.n107_8_install_update_app_back),
                            activity.getString(R.string.n100_2_app_name_full)
                    )
            );

            final AlertDialog alertDialog = new AlertDialogBuilder(
                    activity
            ).setPositiveButton(
                    R.string.n69_28_yes,
                    (DialogInterface.OnClickListener) (dialog, which) -> {
                        // The fragment is found by tag when the button is pressed, so the action
                        // goes to the current preference fragment.
                        FragmentManager manager = ((FragmentActivity) activity)
                                .getSupportFragmentManager();

                        Fragment fragment = manager.findFragmentByTag("TAG_PREFERENCE_FRAGMENT");
                        if (fragment instanceof FilterFragment) {
                            FilterFragment filterFragment = (FilterFragment) fragment;
                            FilterPresenter presenter = filterFragment.presenter;
                            Objects.requireNonNull(presenter);
                            // A package receiver is registered only if the listing actually
                            // opened; onResume removes it again when the screen comes back.
                            if (presenter.view.launchCameraConnectListing()) {
                                presenter.view.registerPackageReceiver();
                            } else {
                                presenter.view.showCannotOpenBrowser();
                            }
                        }
                    })
                    .setNegativeButton(R.string.n69_29_no,
                            (DialogInterface.OnClickListener) null
                    ).create();

            alertDialog.setView(view);
            return alertDialog;
        }
    }

    /**
     * Explains the import app; OK leads on to the install dialog through the fragment's presenter.
     */
    public static class CameraConnectGuideDialog extends BaseDialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ScreenTracker.trackScreen("PhotoAlbumsGuideCC");
            AnalyticsTracker.trackScreen("PhotoAlbumsGuideCC");

            final AlertDialog dialog = new AlertDialogBuilder(
                    getActivity())
                    .setMessage(R.string.n80_3_explanation_camera_connect)
                    .setPositiveButton(
                            R.string.n7_18_ok,
                            (dialog1, which) -> {
                                // As in the other dialogs, the fragment is looked up by tag when
                                // the button is pressed, and nothing happens if it is absent.
                                Fragment fragment = getActivity().getSupportFragmentManager()
                                        .findFragmentByTag("TAG_PREFERENCE_FRAGMENT");

                                if (fragment instanceof FilterFragment) {
                                    FilterFragment filterFragment = (FilterFragment) fragment;
                                    filterFragment.presenter.view.showCameraConnectNavigation();
                                }
                            }
                    ).create();

            return dialog;
        }
    }
}
