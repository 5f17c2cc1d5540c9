/*
 * Runs a guided printer setup as a six-page pager plus a set of dialog fragments, and acts as the
 * view for a setup presenter that decides which page or dialog comes next. The presenter lives in
 * PresenterRegistry under a session key that is saved with the instance state, so a recreated
 * activity reattaches to the same presenter instead of starting over. Pages and dialogs reach the
 * presenter by casting their host activity to SetupActivity, so they only work inside this
 * activity. Page moves are tracked in the pager's pageHistory, which goToPage trims and showPage
 * extends. Dialogs are shown under the shared tag "dialog" after dismissCurrentDialog removes the
 * one already showing.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.helper.SetupViewPager;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.AccessPoint;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.PrinterInfo;
import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.SetupUtil;

import oc.CloudPresenterBase;
import qc.SetupPresenter;
import qc.SetupView;
import rc.ApConnectClickListener;
import rc.DialogFactory;
import rc.DirectSetupClickListener;
import rc.DismissClickListener;
import rc.SetupWarningDialog;
import app.dialogbase.BaseDialogFragment;
import uc.ActivityLaunchHelper;
import uc.LayoutHelper;
import uc.PresenterRegistry;
import uc.SetupPrinterListAdapter;
import wc.SetupPresenterImpl;
import za.EventLoggerBuilder;
import ec.EventLogger;
import qd.DeviceFeatures;
import la.AppInfo;
import la.ScreenTracker;
import bb.AnalyticsTracker;
import bc.IntentHelper;
import app.dialog.AlertDialogBuilder;
import od.ErrorCodes;

/**
 * Presenter lifecycle calls follow the activity: attach in onCreate, pause and resume in onPause
 * and onResume, and detach in onDestroy. The registry entry is dropped only when the activity is
 * really finishing.
 */
public class SetupActivity extends BaseActivity implements SetupView {

    /**
     * Used as the default start page both when the launch intent has no page extra and when the
     * saved state has none.
     */
    public static final int INITIAL_PAGE = 0;

    /**
     * Supplies the six setup pages. Each page is a fresh SetupPageFragment that learns its index
     * only from its argument bundle.
     */
    public static class SetupPagerAdapter extends FragmentPagerAdapter {

        public SetupPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The index goes into the arguments rather than a field because the framework restores
         * fragment arguments when it recreates the fragment. A plain field would be lost after a
         * configuration change.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment f = new SetupPageFragment();

            Bundle args = new Bundle();
            args.putInt("page", position);
            f.setArguments(args);

            return f;
        }

        /**
         * Must match the cases 0 to 5 in SetupPageFragment.onCreateView. A larger count would
         * reach the default branch and throw IllegalStateException.
         */
        @Override
        public int getCount() {
            return 6;
        }
    }

    /**
     * One pager page, chosen by the "page" argument. Views are wired to listeners that receive
     * this fragment.
     */
    public static class SetupPageFragment extends Fragment {

        /**
         * Filled in onCreate from the arguments. It is -1 when the argument is missing, which
         * makes onCreateView throw.
         */
        public int page;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Bundle args = getArguments();
            // The -1 default is not a valid page, so a fragment created without a "page" argument
            // fails loudly in onCreateView rather than showing a wrong page.
            page = args.getInt("page", -1);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v;
            // The page index picks the layout and its listeners: 0 chooses automatic or manual
            // setup, 1 and 2 are the wireless-icon steps, 3 is preparation, 4 lists the printers
            // found and 5 is the execution screen.
            switch (page) {
                case 0:
                    v = inflater.inflate(R.layout.fragment_setup_type_selection,
                            container, false);

                    LinearLayout buttonLayout = v.findViewById(R.id.button_setting_auto);
                    // LayoutHelper.setupButton fills the button layout with the drawables, the
                    // title and the click listener. Both buttons on this page share the same
                    // drawables and differ in title and listener.
                    LayoutHelper.setupButton(
                        buttonLayout, -1, R.drawable.id1001_04_1, R.string.n213_3_auto_select_button_title,
                        new AutoSetupClickListener(this));

                    buttonLayout = v.findViewById(R.id.button_setting_manual);
                    LayoutHelper.setupButton(
                        buttonLayout, -1, R.drawable.id1001_04_1, R.string.n213_4_manual_select_button_title,
                        new ManualSetupClickListener(this));

                    break;
                case 1:
                    v = inflater.inflate(R.layout.fragment_setup_wc_icon_existence_confirmation,
                            container, false);

                    // This page offers two choices, going to the next step or saying the icon
                    // exists, each handled by its own listener that holds this fragment.
                    v.findViewById(R.id.text_view_connection_preparation_next).setOnClickListener(
                        new WirelessIconNextClickListener(this));
                    v.findViewById(R.id.text_view_wireless_connection_icon_exists).setOnClickListener(
                        new WirelessIconExistsClickListener(this));

                    break;
                case 2:
                {
                    v = inflater.inflate(R.layout.fragment_setup_wc_icon_operation_navigation,
                            container, false);

                    CheckBox cb = v.findViewById(R.id.check_box_connection_preparation);
                    // A view only gets key events while it has focus. Making the root focusable in
                    // touch mode and requesting focus lets OperationKeyListener see keys, such as
                    // Back, without the user tapping first.
                    v.setFocusableInTouchMode(true);
                    v.requestFocus();
                    v.setOnKeyListener(new OperationKeyListener(this, cb));
                    View b = v.findViewById(R.id.text_view_connection_preparation_next);
                    b.setOnClickListener(new OperationNextClickListener(this));
                    // The check listener is given the next view, so the check box and the next
                    // button are linked through it.
                    cb.setOnCheckedChangeListener(new OperationCheckListener(this, b));

                    break;
                }
                case 3:
                {
                    v = inflater.inflate(R.layout.fragment_setup_preparation,
                            container, false);

                    LinearLayout prepareLayout = v.findViewById(R.id.setup_guidance_how_to_prepare);
                    // The guidance button gets two drawables, unlike the page 0 buttons, which
                    // pass -1 for the first.
                    LayoutHelper.setupButton(
                        prepareLayout, R.drawable.id5401_06_1, R.drawable.id1101_06_1,
                            R.string.n215_3_how_prepare_connect,
                        new HowToPrepareClickListener(this));

                    View nb = v.findViewById(R.id.text_view_connection_preparation_next);
                    nb.setOnClickListener(new PreparationNextClickListener(this));
                    CheckBox cb = v.findViewById(R.id.check_box_connection_preparation);
                    cb.setOnCheckedChangeListener(new PreparationCheckListener(this, nb));
                    // Focus is taken here for the same reason as on page 2, so
                    // PreparationKeyListener receives keys. It is set after the check box listener
                    // is in place.
                    v.setFocusableInTouchMode(true);
                    v.requestFocus();
                    v.setOnKeyListener(new PreparationKeyListener(this, cb));

                    break;
                }
                case 4:
                    v = inflater.inflate(R.layout.fragment_setup_search,
                            container, false);

                    ListView lv = v.findViewById(R.id.setup_candidates);
                    lv.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    // The list shares the activity's printerAdapter, so printers added through
                    // addPrinters appear here. The cast requires this fragment to be hosted by
                    // SetupActivity.
                    lv.setAdapter(((SetupActivity)this.getActivity()).printerAdapter);
                    // Single choice mode marks only one candidate as picked. Clicks go to
                    // SearchResultClickListener.
                    lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    lv.setOnItemClickListener(new SearchResultClickListener(this));

                    v.findViewById(R.id.setup_search_cancel).setOnClickListener(
                        new SearchCancelClickListener(this));
                    break;
                case 5:
                    // The execution page only shows its layout. It has no listeners, so nothing on
                    // it calls back into the presenter.
                    v = inflater.inflate(R.layout.fragment_setup_execution,
                            container, false);
                    break;
                default:
                    // Reached for any index outside 0 to 5, including the -1 set when the argument
                    // is absent.
                    throw new IllegalStateException();
            }

            return v;
        }
    }

    /**
     * The pager's pageHistory is the back stack that goToPage, showPage, onBackPressed and
     * finishSetup work on.
     */
    public SetupViewPager pager;

    /**
     * Holds the printers shown on page 4. addPrinters only appends when a printer is not already
     * in the list.
     */
    public SetupPrinterListAdapter printerAdapter;

    /**
     * Set in onCreate, either from the registry or newly built. Every page change, lifecycle call
     * and dialog button is forwarded to it.
     */
    public SetupPresenter presenter;

    // to restore presenter instance
    public String sessionKey;

    /**
     * The page shown first, taken from the intent or from saved state, and written back in
     * onSaveInstanceState.
     */
    public int startPage;

    /**
     * Order matters here. The pager and adapter are built first, the presenter is restored or
     * created and attached, and only then is the start page pushed and shown. That way the
     * page-change listener always finds a non-null presenter.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setup);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.n54_5_printer_setup_short);
        setSupportActionBar(toolbar);

        printerAdapter = new SetupPrinterListAdapter(this);
        pager = findViewById(R.id.setup_guidance_pager);
        pager.setAdapter(new SetupActivity.SetupPagerAdapter(getSupportFragmentManager()));
        // The listener calls presenter, which is still null at this point. Selection events must
        // not fire before the presenter is assigned below.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                presenter.onPageSelected(position);
            }
        });

        // Extras are read from a copy made by IntentHelper.copyIntent, not from getIntent
        // directly.
        final Intent intent = IntentHelper.copyIntent(getIntent());
        // Missing extra means INITIAL_PAGE (0). Saved state may override this below.
        startPage = intent.getIntExtra("SetupActivity.PARAMETER_PAGE", INITIAL_PAGE);

        final PrinterInfo target = intent.getParcelableExtra("SetupActivity.PARAMETER_SETUP_TARGET");
        final String ssidBeforeConnectionFailed =
            intent.getStringExtra("SetupActivity.PARAMETER_SSID_BEFORE_SETUP");
        // Defaults to false, and later decides whether the presenter should lead on to the search
        // screen after success.
        final boolean shouldCallSearchActivityAfterSuccess =
            intent.getBooleanExtra("SetupActivity.PARAMETER_SHOULD_CALL_SEARCH_PRINTER_ACTIVITY", false);

        final Application app = getApplication();
        final EventLogger logger = new EventLoggerBuilder(app).build();

        presenter = null;
        // On recreation the saved key is used to look the presenter up. A key that is missing, or
        // that maps to something other than a SetupPresenter, leaves presenter null and a new one
        // is built.
        if (savedInstanceState != null) {
            startPage = savedInstanceState.getInt("SetupActivity.PARAMETER_PAGE", INITIAL_PAGE);
            sessionKey = savedInstanceState.getString("jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SetupActivity");
            final CloudPresenterBase base = PresenterRegistry.instance.get(sessionKey);
            if (base instanceof SetupPresenter) {
                presenter = (SetupPresenter)base;
            }
        }

        // A new presenter takes the start page and the intent's setup settings. If the extras are
        // absent, auto setup defaults to true and setup type to -1.
        if (presenter == null) {
            presenter = new SetupPresenterImpl(
                startPage,
                intent.getBooleanExtra("SetupActivity.PARAMETER_IS_AUTO_SETUP", true),
                intent.getIntExtra("SetupActivity.PARAMETER_SETUP_TYPE", -1),
                target, shouldCallSearchActivityAfterSuccess, ssidBeforeConnectionFailed,
                logger, setupHelper);

            // The class name plus a random UUID makes a key unique per setup session. Two sessions
            // therefore never share a registry entry, and the key is saved so onCreate can find
            // the entry again.
            sessionKey = "jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SetupActivity" + UUID.randomUUID();
            PresenterRegistry.instance.presenters.put(sessionKey, presenter);
        }
        // Attaching lets the presenter call back into this activity as its SetupView.
        presenter.attach(this);

        // The start page is recorded as the first history entry so goBack and goToPage have a base
        // to work from.
        pager.pageHistory.addLast(startPage);
        pager.setCurrentItem(startPage);
    }

    /**
     * Detach always runs so the presenter keeps no reference to a destroyed activity. The registry
     * entry is kept across configuration changes, where isFinishing is false, so the recreated
     * activity can find it by the saved key.
     */
    @Override
    public void onDestroy() {
        presenter.detach();
        if (isFinishing()) {
            PresenterRegistry.instance.presenters.remove(sessionKey);
        }
        super.onDestroy();
    }

    /**
     * The presenter is paused after the superclass call, and resumed in onResume after its
     * superclass call.
     */
    @Override
    public void onPause() {
        super.onPause();

        presenter.pause();
    }

    /**
     * Resumes the presenter, then restarts a pending wait action once, if one was flagged and
     * resuming is not blocked.
     */
    @Override
    public void onResume() {
        super.onResume();

        presenter.resume(false);

        if (!isResumeWaitBlocked() && shouldResumeWait) {
            // The flag is cleared before starting the wait, so a later onResume does not start it
            // a second time.
            shouldResumeWait = false;

            // resume wait action
            startWaitAction(2, true, 5500);
        }
    }

    /**
     * Only the session key and startPage are saved. The presenter itself stays in
     * PresenterRegistry and is found again through the key.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SetupActivity", sessionKey);
        outState.putInt("SetupActivity.PARAMETER_PAGE", startPage);
    }

    /**
     * Answers the request started in onResume: the code 5500 is the same one passed to
     * startWaitAction there. A null results array is ignored.
     */
    @Override
    public void onRequestResult(int requestCode, @Nullable String[] results) {
        if (requestCode == 5500 && results != null) {
            resumeWaitAction(true, true);
        }
    }

    /**
     * The pager gets the first chance to handle Back. Only when goBack returns false does the
     * activity take the default Back action.
     */
    @Override
    public void onBackPressed() {
        if (!pager.goBack()) {
            super.onBackPressed();
        }
    }

    /**
     * Trims pageHistory from the end while the last entry is higher than the target. If it meets
     * the target it just shows it; if it meets a lower page it stops and pushes the target.
     * Example: history [0,1,3] and goToPage(1) removes 3, finds 1 and shows it, leaving [0,1].
     * History [0,3] and goToPage(2) removes 3, stops at 0 and pushes 2, giving [0,2].
     */
    @Override
    public void goToPage(int page) {
        // go back through the history to the page if it is there, otherwise push it
        while (pager.pageHistory.size() != 0) {
            final int last = pager.pageHistory.getLast().intValue();
            if (last < page) {
                break;
            }
            if (last == page) {
                pager.setCurrentItem(last);
                return;
            }
            // Entries above the target are dropped, so Back afterwards does not return to pages
            // beyond it.
            pager.pageHistory.removeLast();
        }
        // An empty history also ends here, with the target as its only entry.
        pager.pageHistory.add(page);
        pager.setCurrentItem(page);
    }

    /**
     * Unlike goToPage, this always pushes, even if the page is already in the history. Calling it
     * twice for page 4 leaves 4 twice, and Back then needs two steps to leave it.
     */
    @Override
    public void showPage(int page) {
        pager.pageHistory.addLast(page);
        pager.setCurrentItem(page);
    }

    /**
     * Duplicates are skipped using contains, which relies on PrinterInfo equality. Adding the same
     * printer again leaves the list unchanged.
     */
    @Override
    public void addPrinters(@NonNull PrinterInfo... printers) {
        for (final PrinterInfo printer : printers) {
            if (!printerAdapter.printers.contains(printer)) {
                printerAdapter.printers.add(printer);
            }
        }

        // The adapter is notified once after the whole batch, not per printer. Page 4 redraws a
        // single time.
        printerAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the setup outcome to the caller through setResult, then finishes. The printer name
     * extra is added only when a name is given, so the caller sees it as absent otherwise.
     */
    @Override
    public void finishWithResult(int result, int setupType, boolean isAutoSetup,
            @Nullable String connectedPrinterName) {
        final Intent data = new Intent();
        data.putExtra("pref_is_auto_setup", isAutoSetup);
        data.putExtra("pref_setup_type", setupType);
        if (connectedPrinterName != null) {
            data.putExtra("pref_printer_connected_ssid", connectedPrinterName);
        }
        setResult(result, data);
        finish();
    }

    /**
     * Builds the same extras as finishWithResult. When shouldCallSearchPrinterActivity is true it
     * also adds a connection-failed flag and the device ID, and the ID may be null.
     */
    @Override
    public void finishWithFailure(
        int result, int setupType, boolean isAutoSetup, @Nullable String connectedPrinterName,
        final boolean shouldCallSearchPrinterActivity, @Nullable String deviceID) {
        final Intent data = new Intent();
        data.putExtra("pref_is_auto_setup", isAutoSetup);
        data.putExtra("pref_setup_type", setupType);
        if (connectedPrinterName != null) {
            data.putExtra("pref_printer_connected_ssid", connectedPrinterName);
        }

        // Both extras are added only together, so a caller that finds the failure flag can expect
        // the device ID key to exist.
        if (shouldCallSearchPrinterActivity) {
            data.putExtra("pref_connecttion_failed", true);
            data.putExtra("pref_device_id", deviceID);
        }

        setResult(result, data);
        finish();
    }

    /**
     * Steps the pager back one page if it can. When goBack returns false it finishes the activity,
     * for example when the exit confirmation is accepted on the first page.
     */
    @Override
    public void finishSetup() {
        if (!pager.goBack()) {
            finish();
        }
    }

    /**
     * Posts the work to the UI thread so the presenter may call this from any thread. An
     * IllegalStateException raised while posting is swallowed.
     */
    @Override
    public void finishOnUiThread() {
        try {
            runOnUiThread(new androidx.activity.c_2(this));
        } catch (IllegalStateException e) {}
    }

    /**
     * Starts the search screen with a copy of this activity's launch intent, so the original
     * extras travel along. It adds the setup outcome and marks the start as triggered by setup.
     * This activity is not finished here.
     */
    @Override
    public void launchSearchPrinter(
        final boolean isAutoSetup, final int setupType,
        final String connectedPrinterName, final boolean calledOnErrorCase) {
        // The copy is retargeted with setClass. Extras not overwritten below stay as they were in
        // the launch intent.
        final Intent intent = IntentHelper.copyIntent(getIntent());
        intent.setClass(this, SearchPrinterActivity.class);
        intent.putExtra("pref_triggered_by_setup_success", true);
        intent.putExtra("pref_is_auto_setup", isAutoSetup);
        intent.putExtra("pref_setup_type", setupType);
        if (connectedPrinterName != null) {
            intent.putExtra("pref_printer_connected_ssid", connectedPrinterName);
        }
        // The error-case extra is added only when true, so the receiver sees the key only on the
        // error path.
        if (calledOnErrorCase) {
            intent.putExtra("called_on_error_case", true);
        }

        startActivity(intent);
    }

    /**
     * Starts the Wi-Fi settings intent that DeviceFeatures builds from the application context.
     */
    @Override
    public void openWifiSettings(String targetSsid) {
        startActivity(DeviceFeatures.getWifiSettingsIntent(getApplicationContext()));
    }

    @Override
    public void openTutorialPage() {
        // The OS version from AppInfo is inserted at %s. Each %% in the pattern becomes a single
        // literal percent sign, so the escaped query text survives String.format.
        Uri uri = Uri.parse(String.format(
                "http://redirect.example/rd2.cgi?FNC=PSO_TUTO_LAT2&OSV=%s&CTN=PTL%%2Fifportal.php%%3Fid%%3Dpps-app5",
                AppInfo.getOsVersion()));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // If no activity can handle the view intent, a CantOpenBrowserDialog tells the user
        // instead. The local error code set in that branch is not used further.
        try {
            launchActivity(intent, new ActivityLaunchHelper(), "LaunchBrowser");
        } catch (ActivityNotFoundException e) {
            try {
                int errorCode = ErrorCodes.UNKNOWN;
                new SetupActivity.CantOpenBrowserDialog().show(getSupportFragmentManager(), "dialog");
            } catch (IllegalStateException ex) {}
        }
    }

    /**
     * Dialog methods follow one pattern: dismiss whatever dialog is up, then show the new one
     * under the tag "dialog". An IllegalStateException, which a fragment transaction raises after
     * the state has been saved, is swallowed, so the dialog is silently skipped.
     */
    @Override
    public void showNoAccessPointDialog() {
        try {
            dismissCurrentDialog();
            SetupActivity.ResultMessageDialog.newInstance(false, R.string.n56_15_setup_no_ap).show(
                getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException ex) {}
    }

    /**
     * The presenter learns that this dialog has gone through the dismiss listener set in
     * ConnectionDialog.
     */
    @Override
    public void showConnectionDialog() {
        try {
            dismissCurrentDialog();

            new SetupActivity.ConnectionDialog().show(
                getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException ex) {}
    }

    /**
     * The SSID travels in the arguments under KEY_SSID_NAME, which ConfirmTargetDialog reads back.
     * Arguments survive recreation where a field would not.
     */
    @Override
    public void showConfirmTargetDialog(@NonNull String ssid) {
        try {
            dismissCurrentDialog();

            final int defaultValue = SetupActivity.ConfirmTargetDialog.DEFAULT_VALUE;
            final Bundle args = new Bundle();
            args.putString("KEY_SSID_NAME", ssid);
            final SetupActivity.ConfirmTargetDialog dialog = new SetupActivity.ConfirmTargetDialog();
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException ex) {}
    }

    @Override
    public void showExitConfirmDialog() {
        try {
            dismissCurrentDialog();

            new SetupActivity.ExitConfirmDialog().show(
                getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException ex) {}
    }

    @Override
    public void showConnectDirectlyDialog() {
        try {
            dismissCurrentDialog();
            new SetupActivity.ConnectDirectlyDialog().show(
                getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException ex) {}
    }

    /**
     * The cancelable flag and phase go in the arguments. ProcessingDialog uses the phase to choose
     * its message and hands it back to onCancelProcessing when Cancel is pressed.
     */
    @Override
    public void showProgressDialog(boolean cancelable, int phase) {
        try {
            dismissCurrentDialog();

            final SetupActivity.ProcessingDialog dialog = new SetupActivity.ProcessingDialog();
            final Bundle args = new Bundle();
            args.putBoolean("KEY_CANCELABLE", cancelable);
            args.putInt("KEY_PHASE", phase);
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException ex) {}
    }

    /**
     * The OK button of UsedPrinterDialog moves the pager back to page 3 through goToPage.
     */
    @Override
    public void showUsedDialog() {
        try {
            dismissCurrentDialog();
            new SetupActivity.UsedPrinterDialog().show(
                getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException ex) {}
    }

    /**
     * The current dialog is dismissed before the error code is checked, so even code 2 removes it,
     * though code 2 shows nothing new. The codes -1 to -4 each choose one message.
     */
    @Override
    public void showSendError(int error, int connectedProcess) {
        dismissCurrentDialog();

        int messageId;
        switch (error) {
            // Returns after the dismissal above, so for this code the screen is left without a
            // dialog.
            case 2:
                return;

            case -1:
                messageId = R.string.n55_6_rom_agree_send_ng;
                break;

            case -2:
                messageId = R.string.n56_11_setup_send_setting_disconnect;
                break;

            case -3:
                messageId = R.string.n56_12_setup_send_setting_used;
                break;

            case -4:
                messageId = R.string.n67_20_setup_not_support;
                break;

            // Any code other than 2 and -1 to -4 throws. The throw is outside the try, so the
            // presenter's call fails rather than being swallowed.
            default:
                throw new IllegalArgumentException();
        }

        try {
            SetupActivity.ResultMessageDialog.newInstance(false, messageId).show(
                getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException ex) {}
    }

    /**
     * The SSID is passed in the arguments. OpenWifiSettingsDialog builds its message from it and
     * offers only a button that opens Wi-Fi settings.
     */
    @Override
    public void showDirectConnectDialog(final String ssid) {
        try {
            dismissCurrentDialog();

            final SetupActivity.OpenWifiSettingsDialog dialog = new SetupActivity.OpenWifiSettingsDialog();
            final Bundle args = new Bundle();
            args.putString("ssid", ssid);
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException ex) {
            ex.toString();
            int errorCode = ErrorCodes.UNKNOWN;
        }
    }

    /**
     * Both the SSID and the generated key are put in the dialog's arguments. CopyKeyDialog shows
     * them and reports which of its three buttons was pressed.
     */
    @Override
    public void showCopyKeyDialog(final String targetSsid, final String generatedPasd) {
        try {
            dismissCurrentDialog();

            final SetupActivity.CopyKeyDialog dialog = new SetupActivity.CopyKeyDialog();
            final Bundle args = new Bundle();
            args.putString("ssid", targetSsid);
            args.putString("password", generatedPasd);
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException ex) {
            ex.toString();
            int errorCode = ErrorCodes.UNKNOWN;
        }
    }

    /**
     * The target SSID is shown under the message of ConnectToApDialog. Its Yes and No buttons
     * report -1 or -2 to onConnectToApResult.
     */
    @Override
    public void showConnectToApDialog(final String targetSsid) {
        try {
            dismissCurrentDialog();

            final SetupActivity.ConnectToApDialog dialog = new SetupActivity.ConnectToApDialog();
            final Bundle args = new Bundle();
            args.putString("ssid", targetSsid);
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException ex) {}
    }

    /**
     * The value stored under "ssid" is the printerId argument. WifiDataUseDialog returns it to the
     * presenter when Yes is pressed.
     */
    @Override
    public void showWifiDataUseDialog(final String printerId) {
        try {
            dismissCurrentDialog();

            final SetupActivity.WifiDataUseDialog dialog = new SetupActivity.WifiDataUseDialog();
            final Bundle args = new Bundle();
            args.putString("ssid", printerId);
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException ex) {
            ex.toString();
            int errorCode = ErrorCodes.UNKNOWN;
        }
    }

    /**
     * The canceling progress dialog has no buttons, so it stays until another dialog replaces it
     * or it is dismissed.
     */
    @Override
    public void showCancelingDialog() {
        try {
            dismissCurrentDialog();
            new SetupActivity.CancelingDialog().show(
                getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException ex) {}

        // The toast sits outside the try, so it still appears when showing the dialog failed,
        // unless toasts are suppressed.
        if (!isToastSuppressed) {
            LayoutHelper.showToast(
                getApplicationContext(), getString(R.string.n69_1_proc_cancel));
        }
    }

    /**
     * Uses the application context, so the toast does not depend on this activity still existing.
     * The gravity places it at the top of the screen.
     */
    @Override
    public void showCopyDoneToast() {
        final Context context = MyApplication.getAppContext();
        final Toast toast = Toast.makeText(context, R.string.n67_22_copy_done, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
    }

    /**
     * Shows a success ResultMessageDialog, whose OK reports true to onResultOk. The dismissal sits
     * outside the try.
     */
    @Override
    public void showDirectConnectSuccess(int connectGuideType) {
        dismissCurrentDialog();
        try {
            SetupActivity.ResultMessageDialog.newInstance(true, R.string.n67_15_success_direct_connect)
                    .show(getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException ex) {}
    }

    @Override
    public void showWifiSetupDialog() {
        try {
            dismissCurrentDialog();

            new SetupWarningDialog().show(getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException ex) {}
    }

    /**
     * A failure ResultMessageDialog; its OK reports false to onResultOk.
     */
    @Override
    public void showNotCablelessSetupDialog() {
        try {
            dismissCurrentDialog();
            SetupActivity.ResultMessageDialog.newInstance(false,
                R.string.n114_9_not_cableless_setup_mode).show(
                    getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException ex) {}
    }

    /**
     * The access points are passed as a parcelable array. AccessPointListDialog throws if the
     * array is null or empty, so callers must pass at least one.
     */
    @Override
    public void showAccessPointList(AccessPoint[] accessPoints, boolean showsDirectSetupNavigationButton) {
        try {
            dismissCurrentDialog();

            final SetupActivity.AccessPointListDialog dialog = new SetupActivity.AccessPointListDialog();
            final Bundle args = new Bundle();
            args.putParcelableArray("accessPoints", accessPoints);
            args.putBoolean("showsDirectSetupNavigationButton", showsDirectSetupNavigationButton);
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException ex) {}
    }

    /**
     * The security flags choose the dialog. When bit 0x400 is set and bit 0x200 is clear, the
     * input dialog with a length filter and validation is used; otherwise the plain one. Example:
     * flags 0x400 give the input dialog, while 0x600 or 0 give the plain one.
     */
    @Override
    public void showWifiPasswordDialog(final AccessPoint accessPoint) {
        try {
            dismissCurrentDialog();

            final int flags = accessPoint.securityFlags;
            if ((flags & 0x400) > 0 && (flags & 0x200) == 0) {
                final SetupActivity.WifiPasswordInputDialog dialog = new SetupActivity.WifiPasswordInputDialog();
                final Bundle args = new Bundle();
                args.putString("KEY_SSID", accessPoint.ssid);
                dialog.setArguments(args);
                dialog.show(getSupportFragmentManager(), "dialog");
            } else {
                final SetupActivity.WifiPasswordDialog dialog = new SetupActivity.WifiPasswordDialog();
                final Bundle args = new Bundle();
                args.putString("KEY_SSID", accessPoint.ssid);
                dialog.setArguments(args);
                dialog.show(getSupportFragmentManager(), "dialog");
            }
        } catch (IllegalStateException ex) {}
    }

    /**
     * The SSID is stored in the arguments. The dialog's only button, Next, calls
     * onRequestConnectionNext.
     */
    @Override
    public void showRequestWifiConnectionDialog(final String targetSsid) {
        try {
            dismissCurrentDialog();

            final SetupActivity.RequestWifiConnectionDialog dialog =
                new SetupActivity.RequestWifiConnectionDialog();
            final Bundle args = new Bundle();
            args.putString("ssid", targetSsid);
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException ex) {
            ex.toString();
            int errorCode = ErrorCodes.UNKNOWN;
        }
    }

    /**
     * The result code decides the message. -1 selects the first error text and any other value the
     * second.
     */
    @Override
    public void showPasswordErrorDialog(int result) {
        try {
            dismissCurrentDialog();

            final SetupActivity.PasswordErrorDialog dialog = new SetupActivity.PasswordErrorDialog();
            final Bundle args = new Bundle();
            args.putInt("resultOfEnteringPassword", result);
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException ex) {}
    }

    /**
     * The SSID is formatted into the not-connected message. Next then continues through
     * onNextClicked.
     */
    @Override
    public void showPrinterNotConnected(String targetSsid) {
        try {
            dismissCurrentDialog();
            final SetupActivity.PrinterNotConnectedDialog dialog = new SetupActivity.PrinterNotConnectedDialog();
            final Bundle args = new Bundle();
            args.putString("ssid", targetSsid);
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException ex) {
            ex.toString();
            int errorCode = ErrorCodes.UNKNOWN;
        }
    }

    /**
     * Lets the presenter remove whatever dialog is up without showing another.
     */
    @Override
    public void clearDialog() {
        dismissCurrentDialog();
    }

    /**
     * A progress dialog whose message has the number 150 formatted into its string. It also
     * records the screen under the same name with both trackers.
     */
    public static class BleCommunicatingDialog extends BaseDialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ScreenTracker.trackScreen("BLECommunicating");
            AnalyticsTracker.logScreen("BLECommunicating");

            final ProgressDialog dialog = new ProgressDialog(getContext());
            dialog.setMessage(getString(R.string.time_to_printer_search_and_registration, 150));
            dialog.setIndeterminate(false);

            return dialog;
        }
    }

    /**
     * A progress dialog with no buttons, shown by showCancelingDialog while a cancel is in
     * progress.
     */
    public static class CancelingDialog extends BaseDialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final ProgressDialog dialog = new ProgressDialog(getContext());
            dialog.setMessage(getString(R.string.n30_1_canceling));
            dialog.setIndeterminate(false);

            return dialog;
        }
    }

    /**
     * Confirming calls finishSetup, which steps the pager back one page or, when it cannot,
     * finishes the activity. The null passed as the second listener gives the other choice no
     * handler here.
     */
    public static class ExitConfirmDialog extends BaseDialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final FragmentActivity activity = getActivity();

            return DialogFactory.createWarningDialog(activity, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((SetupActivity)getActivity()).finishSetup();
                }
            }, null);
        }
    }

    /**
     * The device dialog comes from DialogFactory with the features DeviceFeatures reports for this
     * activity.
     */
    public static class ConnectionDialog extends BaseDialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final FragmentActivity activity = getActivity();
            final AlertDialog dialog = DialogFactory.createDeviceDialog(
                activity, null, DeviceFeatures.getFeatures(getActivity()));

            // Fires on any dismissal, including one started by dismissCurrentDialog when another
            // dialog replaces this one. The presenter is told in every case.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    ((SetupActivity)getActivity()).presenter.onConnectionDialogDismissed();
                }
            });

            return dialog;
        }
    }

    /**
     * Phase selects the message. 1 uses the wait text, 3 the sending text, and 2 or any other
     * value keep the default processing text. Cancel appears only when cancelable is true.
     */
    public static class ProcessingDialog extends BaseDialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Context context = getContext();

            final boolean cancelable = getArguments().getBoolean("KEY_CANCELABLE");
            final int phase = getArguments().getInt("KEY_PHASE");

            int stringRes = R.string.n24_3_msg_processing;
            switch (phase) {
                case 1:
                    stringRes = R.string.n13_4_msg_wait;
                    break;

                case 2:
                    break;

                case 3:
                    stringRes = R.string.n56_20_setup_sending;
                    break;
            }

            final ProgressDialog dialog = new ProgressDialog(context);
            dialog.setMessage(getString(stringRes));
            dialog.setIndeterminate(false);

            // The phase is captured by the click handler, so the presenter learns which stage was
            // cancelled.
            if (cancelable) {
                dialog.setButton(
                    DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.n6_3_cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((SetupActivity)getActivity()).presenter.onCancelProcessing(phase);
                        }
                    });
            }

            return dialog;
        }
    }

    /**
     * A message with one OK button. The succeeded flag is kept in the arguments and returned to
     * onResultOk.
     */
    public static class ResultMessageDialog extends BaseDialogFragment {

        /**
         * Builds the dialog with its settings in the arguments, so it can be rebuilt after
         * recreation with the same message and outcome.
         */
        public static SetupActivity.ResultMessageDialog newInstance(boolean succeeded, int messageId) {
            final SetupActivity.ResultMessageDialog dialog = new SetupActivity.ResultMessageDialog();
            final Bundle args = new Bundle();
            args.putBoolean("succeeded", succeeded);
            args.putInt("messageId", messageId);
            dialog.setArguments(args);
            return dialog;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            final Context context = getActivity();

            final boolean succeeded = getArguments().getBoolean("succeeded");
            final int messageId = getArguments().getInt("messageId");

            final AlertDialogBuilder builder = new AlertDialogBuilder(context);
            return builder
                .setMessage(messageId)
                .setPositiveButton(
                    R.string.n7_18_ok,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((SetupActivity)getActivity()).presenter.onResultOk(succeeded);
                        }
                    })
                .create();
        }
    }

    /**
     * OK goes to page 3 through goToPage, which drops later history entries, so Back does not
     * return to pages beyond 3.
     */
    public static class UsedPrinterDialog extends BaseDialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Context context = getActivity();

            final AlertDialogBuilder builder = new AlertDialogBuilder(context);
            return builder
                .setMessage(R.string.n17_10_msg_used)
                .setPositiveButton(
                    R.string.n7_18_ok,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((SetupActivity)getActivity()).goToPage(3);
                        }
                    })
                .create();
        }
    }

    /**
     * Reads the result code that showPasswordErrorDialog stored. OK reports onPasswordErrorOk
     * whichever message was shown.
     */
    public static class PasswordErrorDialog extends BaseDialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Context context = getActivity();

            final int result = getArguments().getInt("resultOfEnteringPassword");
            final int message = (result == -1)
                    ? R.string.n56_15_setup_wpa_key_error : R.string.n56_14_setup_wep_key_error;

            return new AlertDialogBuilder(context)
                .setMessage(message)
                .setPositiveButton(
                    R.string.n7_18_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((SetupActivity)getActivity()).presenter.onPasswordErrorOk();
                        }
                    })
                .create();
        }
    }

    /**
     * Yes reports -1 with the SSID and No reports -2 with an empty string. These match the
     * platform values of BUTTON_POSITIVE and BUTTON_NEGATIVE.
     */
    public static class WifiDataUseDialog extends BaseDialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            super.onCreateDialog(savedInstanceState);

            final Context context = getActivity();

            final Bundle args = this.getArguments();
            final String ssid = args.getString("ssid");

            // The SSID is appended after a blank line and a label, so it appears on its own line
            // below the question.
            final String message = getString(R.string.check_wifi_setting_data_use)
                    + "\n\n" + getString(R.string.n67_12_ssid) + "\n" + ssid;
            return new AlertDialogBuilder(context).setMessage(message).setPositiveButton(
                R.string.n69_28_yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final FragmentActivity activity = getActivity();
                        // Throws a NullPointerException if the fragment is no longer attached when
                        // the button is pressed, instead of failing later in the cast.
                        Objects.requireNonNull(activity);
                        ((SetupActivity)activity).presenter.onWifiDataUseResult(-1, ssid);
                    }
                }).setNegativeButton(R.string.n69_29_no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final FragmentActivity activity = getActivity();
                        Objects.requireNonNull(activity);
                        ((SetupActivity)activity).presenter.onWifiDataUseResult(-2, "");
                    }
                }).create();
        }
    }

    /**
     * It has only one button, which asks the presenter to open Wi-Fi settings. Otherwise it closes
     * only by Back or a touch outside, if the dialog is cancelable.
     */
    public static class OpenWifiSettingsDialog extends BaseDialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Context context = getActivity();
            final Bundle args = this.getArguments();

            final String ssid = args.getString("ssid");

            final String message = getString(R.string.n67_23_direct_connect_msg)
                    + "\n\n" + getString(R.string.n67_12_ssid) + "\n" + ssid;
            return new AlertDialogBuilder(context).setMessage(message).setPositiveButton(
                R.string.n67_24_open_wifi_setting, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((SetupActivity)getActivity()).presenter.openWifiSettings();
                    }
                }).create();
        }
    }

    public static class PrinterNotConnectedDialog extends BaseDialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Context context = getActivity();
            final Bundle args = this.getArguments();

            final String ssid = args.getString("ssid");

            // The message string is expected to hold a format specifier for the SSID.
            // String.format inserts the SSID there.
            final String message =
                String.format(getString(R.string.n55_10_direct_printer_not_connected), ssid);
            return new AlertDialogBuilder(context).setMessage(message).setPositiveButton(
                R.string.n3_14_next, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((SetupActivity)getActivity()).presenter.onNextClicked();
                    }
                }).create();
        }
    }

    /**
     * Password entry with no length limit and OK always enabled. OK passes -1 with the typed text,
     * and Cancel passes -2 with null.
     */
    public static class WifiPasswordDialog extends BaseDialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Context context = getContext();

            final View view = getActivity().getLayoutInflater().inflate(
                R.layout.dialog_input_wifi_password, null);

            final EditText editPassword = view.findViewById(R.id.edit_password);
            final String ssid = getArguments().getString("KEY_SSID");
            final String message =
                    context.getString(R.string.n56_19_setup_password_with_ssid)
                            + "\n\n" + ssid;
            final TextView msg = view.findViewById(R.id.msg);
            msg.setText(message);

            ScreenTracker.trackScreen("EnterRouterPassword");
            AnalyticsTracker.logScreen("EnterRouterPassword");
            return new AlertDialogBuilder(getActivity()).setTitle(R.string.n56_17_title_setup_password)
                .setView(view).setPositiveButton(
                    R.string.n7_18_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((SetupActivity)getActivity()).presenter.onPasswordEntered(
                                -1, editPassword.getText().toString());
                        }
                    }).setNegativeButton(R.string.n6_3_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((SetupActivity)getActivity()).presenter.onPasswordEntered(
                                -2, null);
                        }
                    }).create();
        }
    }

    /**
     * Password entry limited to 127 characters, whose OK stays disabled until
     * SetupUtil.isValidPassword accepts the text. Results go to onPasswordEntered as in
     * WifiPasswordDialog.
     */
    public static class WifiPasswordInputDialog extends BaseDialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Context context = getContext();

            final View view = getActivity().getLayoutInflater().inflate(
                R.layout.dialog_input_wifi_password, null);

            final EditText editPassword = view.findViewById(R.id.edit_password);
            final String ssid = getArguments().getString("KEY_SSID");
            final String message =
                    context.getString(R.string.n56_19_setup_password_with_ssid)
                            + "\n\n" + ssid;
            final TextView msg = view.findViewById(R.id.msg);
            msg.setText(message);
            // The length filter blocks typing beyond 127 characters, so the validity check never
            // sees longer input.
            editPassword.setFilters(new InputFilter[] {new InputFilter.LengthFilter(127)});

            ScreenTracker.trackScreen("EnterRouterPassword");
            AnalyticsTracker.logScreen("EnterRouterPassword");

            final AlertDialog dialog = new AlertDialogBuilder(getActivity())
                .setTitle(R.string.n56_17_title_setup_password).setView(view)
                .setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((SetupActivity)requireActivity()).presenter.onPasswordEntered(
                            -1, editPassword.getText().toString());
                    }
                }).setNegativeButton(R.string.n6_3_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((SetupActivity)requireActivity()).presenter.onPasswordEntered(
                            -2, null);
                    }
                }).create();

            // The positive button is looked up in onShow because an AlertDialog's buttons are not
            // available before it is shown. The null checks cover the case where it still cannot
            // be found.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface shownDialog) {
                    // initial state is disabled.
                    final Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    if (button != null) {
                        button.setEnabled(false);
                    }
                    // register listener to action changing password text to watch.
                    editPassword.addTextChangedListener(new TextWatcher() {
                        // Rechecks after every edit, so deleting characters from a valid password
                        // can disable OK again.
                        @Override
                        public void afterTextChanged(Editable s) {
                            if (button != null) {
                                if (SetupUtil.isValidPassword(s.toString())) {
                                    button.setEnabled(true);
                                } else {
                                    button.setEnabled(false);
                                }
                            }
                        }
                        @Override
                        public void beforeTextChanged(CharSequence s, int start,
                                                        int count, int after) {
                        }
                        @Override
                        public void onTextChanged(CharSequence s, int start,
                                                    int before, int count) {
                        }
                    });
                }
            });
            return dialog;
        }
    }

    /**
     * Shows the chosen SSID for confirmation. OK reports onTargetConfirmed, and Cancel has no
     * listener, so it only closes the dialog without telling the presenter.
     */
    public static class ConfirmTargetDialog extends BaseDialogFragment {

        public static final int DEFAULT_VALUE = 0;

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final String message = getString(R.string.n114_17_setup_target_confirmation)
                    + "\n\n" + getArguments().getString("KEY_SSID_NAME");
            return new AlertDialogBuilder(getContext()).setMessage(message).setPositiveButton(
                R.string.n7_18_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((SetupActivity)getActivity()).presenter.onTargetConfirmed();
                    }
                }).setNegativeButton(R.string.n6_3_cancel, null).create();
        }
    }

    /**
     * Yes and No report -1 and -2 to onConnectDirectlyResult, the same codes as WifiDataUseDialog.
     */
    public static class ConnectDirectlyDialog extends BaseDialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialogBuilder(getActivity()).setMessage(R.string.n114_13_msg_connect_directly)
                .setPositiveButton(R.string.n69_28_yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((SetupActivity)getActivity()).presenter.onConnectDirectlyResult(-1);
                    }
                }).setNegativeButton(R.string.n69_29_no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((SetupActivity)getActivity()).presenter.onConnectDirectlyResult(-2);
                    }
                }).create();
        }
    }

    /**
     * Lists the access points by SSID. A tap reports its position, and the negative button's label
     * and effect depend on showsDirectSetupNavigationButton.
     */
    public static class AccessPointListDialog extends BaseDialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Context context = getContext();
            final Bundle args = getArguments();

            final boolean showsDirectSetupNavigationButton =
                args.getBoolean("showsDirectSetupNavigationButton");
            final Parcelable[] aps = args.getParcelableArray("accessPoints");
            // Both a missing array and an empty array throw, so the dialog never shows an empty
            // list.
            if (aps == null || aps.length == 0) {
                throw new IllegalStateException(
                    "the list of access point should not be null.");
            }

            // The SSIDs keep the order of the array, so a list position equals the index of the
            // access point the presenter gave. onAccessPointSelected depends on that.
            final ArrayList<String> ssidList = new ArrayList<>();
            for (Parcelable p : aps) {
                // Each element is cast to AccessPoint; any other parcelable in the array throws
                // ClassCastException.
                ssidList.add(((AccessPoint)p).ssid);
            }
            final View view = getActivity().getLayoutInflater().inflate(
                R.layout.dialog_text_list, null);

            final TextView textView = view.findViewById(R.id.msg);
            textView.setText(R.string.n114_10_select_ap);

            final ImageView imageView = view.findViewById(R.id.icon);
            imageView.setImageResource(R.drawable.id1112_01);

            final ListView listView = view.findViewById(R.id.list);
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            listView.setSelector(R.drawable.list_selector_dlg);
            listView.setAdapter(new ArrayAdapter<String>(
                    getContext(), android.R.layout.simple_list_item_1, ssidList.toArray(new String[0])) {

                @NonNull
                @Override
                public View getView(final int position, final View convertView, @NonNull final ViewGroup parent) {
                    final TextView text = (TextView)super.getView(position, convertView, parent);

                    text.setTextColor(ContextCompat.getColor(
                        getContext(), R.color.color19));
                    // getDimension returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid
                    // scaling the value a second time.
                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(
                        R.dimen.fontsize5));
                    return text;
                }
            });
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // Only the position is passed on. The presenter resolves it against the same access
            // point array.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ((SetupActivity)getActivity()).presenter.onAccessPointSelected(position);
                }
            });

            ScreenTracker.trackScreen("SelectWirelessRouter");
            AnalyticsTracker.logScreen("SelectWirelessRouter");
            // With the navigation flag set, the button reads as having no favourite router,
            // otherwise as Cancel. Both report the flag to onNoFavoriteApClicked so the presenter
            // can tell them apart.
            return new AlertDialogBuilder(context).setTitle(R.string.n56_7_setup_select_ap_title)
                .setView(view).setNegativeButton(
                    showsDirectSetupNavigationButton
                    ? getString(R.string.n114_11_no_favorite_ap) : getString(R.string.n6_3_cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((SetupActivity)getActivity()).presenter.onNoFavoriteApClicked(
                                showsDirectSetupNavigationButton);
                        }
                    }).create();
        }
    }

    /**
     * Shows a fixed request message with no title. Next calls onRequestConnectionNext.
     */
    public static class RequestWifiConnectionDialog extends BaseDialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            getArguments().getString("ssid");

            final String message = getString(R.string.n150_44_request_wifi_connection);

            return new AlertDialogBuilder(getContext()).setTitle(null)
                    .setMessage(message)
                    .setPositiveButton(R.string.n3_14_next, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((SetupActivity)getActivity()).presenter.onRequestConnectionNext();
                        }
                    })
                    .create();
        }
    }

    /**
     * The OK button has no listener, so it just closes the dialog and the presenter is not told.
     */
    public static class CantOpenBrowserDialog extends BaseDialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Context context = getActivity();

            return new AlertDialogBuilder(context).setMessage(R.string.n22_21_msg_cant_open_web_browser)
                    .setPositiveButton(R.string.n7_18_ok, null)
                    .create();
        }
    }

    /**
     * The SSID is read with a plain get and appended to the message, so a missing value shows as
     * the text null.
     */
    public static class ConnectToApDialog extends BaseDialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Context context = getActivity();

            ScreenTracker.trackScreen("PickUpRouter");
            AnalyticsTracker.logScreen("PickUpRouter");

            final String message =
                getString(R.string.n114_12_msg_connect_to_ap) + "\n\n" + getArguments().get("ssid");
            return new AlertDialogBuilder(context).setMessage(message).setPositiveButton(
                R.string.n69_28_yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((SetupActivity)getActivity()).presenter.onConnectToApResult(-1);
                    }
                }).setNegativeButton(R.string.n69_29_no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((SetupActivity)getActivity()).presenter.onConnectToApResult(-2);
                    }
                }).create();
        }
    }

    /**
     * Shows the SSID and generated key and offers three buttons drawn from a custom layout. They
     * report 0 for copy, 1 for Wi-Fi settings and 2 for cancel to onPasswordDialogAction.
     */
    public static class CopyKeyDialog extends BaseDialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Bundle args = this.getArguments();

            final String ssid = args.getString("ssid");
            final String password = args.getString("password");

            // The message lists the SSID and then the key, each under its label and separated by
            // blank lines.
            final StringBuilder message = new StringBuilder();
            message.append(getString(R.string.n67_23_direct_connect_msg)).append("\n\n");
            message.append(getString(R.string.n67_12_ssid)).append("\n").append(ssid).append("\n\n");
            message.append(getString(R.string.n67_13_key)).append("\n").append(password);

            // The intent is only used to decide whether the Wi-Fi settings button is shown; its
            // action code 1 goes to the presenter.
            final Intent openWifiSettings = DeviceFeatures.getWifiSettingsIntent(getActivity());

            // dialog contains cancel, copy-key and wifi-setting buttons.
            final Context context = getContext();
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            final LayoutInflater inflater =
                    (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.dialog_request_direct_connection, null);
            final TextView messageView = view.findViewById(R.id.message);
            messageView.setText(message.toString());

            // The copy action uses the layout's positiveButton view and the settings action uses
            // negativeButton. These are plain views, so clicking them does not close the dialog on
            // its own.
            final TextView copyKeyButton = view.findViewById(R.id.positiveButton);
            copyKeyButton.setText(R.string.n67_14_copy_key);
            copyKeyButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((SetupActivity)getActivity()).presenter.onPasswordDialogAction(0);
                }
            });

            final TextView wifiSettingsButton = view.findViewById(R.id.negativeButton);
            // Without a settings intent the button is removed with GONE, so action 1 can never be
            // sent.
            if (openWifiSettings != null) {
                wifiSettingsButton.setText(R.string.n67_24_open_wifi_setting);
                wifiSettingsButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((SetupActivity)getActivity()).presenter.onPasswordDialogAction(1);
                    }
                });
            } else {
                wifiSettingsButton.setVisibility(View.GONE);
            }

            final TextView cancelButton = view.findViewById(R.id.cancelButton);
            cancelButton.setText(R.string.n6_3_cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((SetupActivity)getActivity()).presenter.onPasswordDialogAction(2);
                }
            });

            builder.setView(view);
            builder.setTitle(null);
            // Not cancelable, so Back and touches outside do nothing. The dialog goes away only
            // when something dismisses it, such as dismissCurrentDialog.
            builder.setCancelable(false);
            return builder.create();
        }
    }

    /**
     * Offers two connection types. Both call onConnectionTypeSelected with false and a type of 0
     * or 1, and Cancel uses DismissClickListener.
     */
    public static class ConnectionTypeSelectDialog extends BaseDialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Context context = getActivity();

            // Each inner listener is wrapped, together with the dialog, by ApConnectClickListener
            // or DirectSetupClickListener before being set on its button.
            final View.OnClickListener apConnectListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((SetupActivity)getActivity()).presenter.onConnectionTypeSelected(false, 0);
                }
            };
            final View.OnClickListener directSetupListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((SetupActivity)getActivity()).presenter.onConnectionTypeSelected(false, 1);
                }
            };

            final LayoutInflater inflater =
                    (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The dialog is created before its custom view is inflated, because the wrappers set
            // below need the dialog instance.
            final AlertDialog dialog = new AlertDialogBuilder(context)
                    .setNegativeButton(R.string.n6_3_cancel, new DismissClickListener()).create();
            final View view = inflater.inflate(R.layout.dialog_printer_setup_select, null);

            ScreenTracker.trackScreen("SelectConnectionType");
            AnalyticsTracker.logScreen("SelectConnectionType");

            ((LinearLayout)view.findViewById(R.id.btnAPconnect))
                    .setOnClickListener(new ApConnectClickListener(apConnectListener, dialog));
            ((LinearLayout)view.findViewById(R.id.btnDirectSetup))
                    .setOnClickListener(new DirectSetupClickListener(directSetupListener, dialog));
            // Zero spacing on every side makes the custom layout fill the dialog's content area
            // without extra padding.
            dialog.setView(view, 0, 0, 0, 0);
            return dialog;
        }
    }

    /**
     * Finds the fragment tagged "dialog", the tag every dialog here is shown under.
     * dismissAllowingStateLoss lets this work after the state has been saved, where a plain
     * dismiss would throw; the dismissal may then be lost if the activity is restored.
     */
    public final void dismissCurrentDialog() {
        final FragmentManager supportFragmentManager = getSupportFragmentManager();
        final Fragment fragment = supportFragmentManager.findFragmentByTag("dialog");
        if (fragment instanceof DialogFragment) {
            ((DialogFragment)fragment).dismissAllowingStateLoss();
        }
    }

}
