/*
 * Runs a screen that scans for nearby Bluetooth LE printers, lists them and routes the chosen
 * printer into registration or connection. onActivityCreated binds the views through the activity,
 * attaches this fragment as listener to the shared "BLE_SEARCH_DATA" data fragment and checks the
 * adapter; onResume then calls refreshBluetoothState, which calls startFindDevice when Bluetooth
 * is on and searchEnabled is set. A search runs two Timers, an 18-second timeout task and a 500 ms
 * refresh task, and stopSearch cancels both, stops the scan and hides the WAIT view. Tapping a row
 * stores selectedDevice and reaches registerDevice either directly or through an add dialog. A
 * clicked flag, kept in the base class and tied to the WAIT view, blocks taps while a dialog, wait
 * or navigation is pending.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.ble;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cpb.jp.co.canon.android.cnml.ui.data.CNMLBaseDataFragment;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEAlertDialog;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDECustomDialog;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseRenderingErrorHandlingFragment;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.data.CNDEBleLollipopDataFragment;

import util.ViewUtil;

import java.util.ArrayList;
import java.util.Timer;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import blesearch.AdvertiseChipRunnable;
import n7.DialogShower;
import blesearch.ErrorMessageRunnable;
import blesearch.HideSearchRunnable;
import blesearch.SearchRefreshTask;
import blesearch.SearchTimeoutTask;
import n7.SelectedDeviceInfo;

import bledevice.BleDevice;
import devicelist.DeviceListAdapter;
import progress.DeviceHolder;
import feature.FeatureUtil;
import dialoglistener.BaseDialogListener;
import j8.AppContextHolder;
import l7.ScreenRouter;
import wifi.SessionManager;
import proximity.ProximityState;
import analytics.AnalyticsLogger;
import analytics.AnalyticsTracker;
import v4.LocationPermissionUtil;
import v6.PrefValueStore;

/**
 * BLE printer search Screen.
 */
public class CNDEBLESearchFragment extends CNDEBaseRenderingErrorHandlingFragment
        implements View.OnClickListener, CNMLBaseDataFragment.ItemListener {

    /** BLE search timeout (ms). */
    private static final int BLE_SEARCH_TIME_OUT_NFC_MAX_TIME = 18000;

    /** Drawing the loading animation refresh time(500ms). */
    private static final int ANIMATION_REFRESH_TIME_MS = 500;

    /** BLE device adapter. */
    @Nullable
    public DeviceListAdapter deviceAdapter = null;

    /** data Fragment info. */
    @Nullable
    public CNMLBaseDataFragment dataFragment = null;

    /** handler. */
    @NonNull
    public final Handler handler = new Handler(Looper.getMainLooper());

    /** BLE search enable/disable flag. true=enable false=disable. */
    public boolean searchEnabled = true;

    /** BLE search timeout timer. */
    @Nullable
    public Timer timeoutTimer = null;

    /** Search timer. */
    @Nullable
    public Timer refreshTimer = null;

    /** Search start time. */
    public long searchStartTime = 0;

    /** Start the search to display the WAIT screen(true: display false: no display). */
    public boolean showWaitOnStart = false;

    /** Selected device. */
    @Nullable
    public BleDevice selectedDevice = null;

    /***********************************************************************
     *
     *   Define
     *
     ************************************************************************/
    /**
     * Dialog call back.
     */
    public class CustomDialogCallback extends BaseDialogListener
            implements CNDECustomDialog.DialogListener {

        @Override
        public void onDialogShown(final String tag, final AlertDialog dialog) {
            // Do nothing.
        }

        /**
         * Only a dismissal of the add dialog with code 1 continues to registerDevice. Every other
         * case clears the clicked flag so the list accepts taps again: a null tag, another tag, or
         * the add tag with any other code.
         */
        @Override
        public void onDialogDismissed(final String tag, final int dismissCode) {
            // Add Dialog.
            if (tag == null) {
                // A null tag cannot be matched to any dialog, so it is handled like a cancel.
                setClickedFlg(false);
                return;
            }
            if (tag.equals("SELECT_DEVICE_BLE_ADD_TAG")) {
                if (dismissCode == 1) {
                    // The flag is left as set by onClick here; registerDevice clears it through
                    // stopSearch and settingViewWait when it gets that far, and its error alerts
                    // clear it on their own dismissal.
                    registerDevice();
                } else {
                    setClickedFlg(false);
                }
            } else {
                setClickedFlg(false);
            }
        }
    }

    /**
     * Dialog call back.
     */
    public class AlertDialogCallback extends BaseDialogListener
            implements CNDEAlertDialog.DialogListener {

        @Override
        public void onDialogShown(final String tag, final AlertDialog dialog) {
            // Do nothing.
        }

        /**
         * Every branch ends by clearing the clicked flag. The location-off and Bluetooth-off
         * alerts also open the matching system settings when dismissed with code 1. The error
         * alerts from registerDevice (no connection, registration limit, not near) fall into the
         * final else branch.
         */
        @Override
        public void onDialogDismissed(final String tag, final int dismissCode) {
            if (tag == null) {
                setClickedFlg(false);
                return;
            }
            // Under this alert callback the add tag only clears the flag; registration continues
            // solely from CustomDialogCallback.
            if (tag.equals("SELECT_DEVICE_BLE_ADD_TAG")) {
                setClickedFlg(false);
            } else if (tag.equals("COMMON_LOCATION_OFF_TAG")) {
                if (dismissCode == 1) {
                    // The settings screen opens before the flag is cleared; the user can then
                    // return with location on and tap the sensitivity row again.
                    LocationPermissionUtil.openLocationSettings(getActivity());
                }
                setClickedFlg(false);
            } else if (tag.equals("SELECT_DEVICE_BLE_OFF_TAG")) {
                if (dismissCode == 1) {
                    LocationPermissionUtil.openBluetoothSettings(getActivity());
                }
                setClickedFlg(false);
            } else {
                setClickedFlg(false);
            }
        }
    }

    /***********************************************************************
     *
     *   field
     *
     ***********************************************************************/
    /**"BLE printer search" screen title layout.*/
    @Nullable
    public LinearLayout titleLayout;

    /** "BLE printer search" screen title backword image. */
    @Nullable
    public ImageView titleImage;

    /** BLE area. */
    @Nullable
    public ViewGroup bleContainer;

    /** Search progress. */
    @Nullable
    public ProgressBar searchProgress;

    /** BLE state(on/off). */
    @Nullable
    public TextView bleText;

    /** BLE state image(on/off). */
    @Nullable
    public ImageView bleImage;

    /** BLE state function description. */
    @Nullable
    public TextView bleDescription;

    /** Separator line of the BLE area upper part **/
    @Nullable
    public View separatorTop;

    /** Prerequisite and the printer list of display area. */
    @Nullable
    public ListView deviceList;

    /** No device found coments view. */
    @Nullable
    public FrameLayout searchMessageFrame;

    /** No device found coments. */
    @Nullable
    public TextView searchMessageText;

    /** Advertise chip Information. */
    public TextView debugLogText = null;

    /** Research of area. */
    @Nullable
    public ViewGroup researchFrame;

    /** Research image. */
    @Nullable
    public ImageView researchImage;

    /** Display Help of area. */
    @Nullable
    public ViewGroup showHelpFrame;

    /** Display Help image. */
    @Nullable
    public ImageView showHelpImage;

    /** Sensitivity setting image. */
    @Nullable
    public ImageView rissSettingImage;

    /** QR Search area. */
    @Nullable
    public ViewGroup qrFrame;

    /** QR Search image. */
    @Nullable
    public ImageView qrSearchImage;

    /** Separator line of the "No device found" & "Help" area. */
    @Nullable
    public View separatorMiddle;

    /** WAIT view ViewGroup. */
    @Nullable
    public ViewGroup waitView;

    public static final int initialValue = 0;

    /*****************************************************
     *
     * Life Cycle API
     *
     *****************************************************/
    /**
     * Constructor.
     */
    public CNDEBLESearchFragment() {
        // Do nothing.
    }

    /**
     * The inflated view is returned unattached. The child views are looked up later through the
     * activity in onActivityCreated, not through this return value.
     */
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ble001_search,
                container,
                false
        );
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Detaching from the data fragment first stops further onItemChanged callbacks. The drawables
     * are then released and the view fields nulled, so the methods below that null-check these
     * fields do nothing if called after destruction.
     */
    @Override
    public void onDestroy() {
        CNMLACmnLog.outObjectMethod(2, this, "onDestroy");
        super.onDestroy();

        setDataFragment(null);

        ViewUtil.releaseImage(titleImage);
        ViewUtil.releaseImage(researchImage);
        ViewUtil.releaseImage(showHelpImage);
        ViewUtil.releaseImage(rissSettingImage);
        ViewUtil.releaseImage(bleImage);
        ViewUtil.releaseImage(qrSearchImage);
        qrSearchImage = null;
        titleImage = null;
        researchImage = null;
        showHelpImage = null;
        rissSettingImage = null;
        bleImage = null;
        bleText = null;

        // Removing the adapter and item listener unhooks the list from deviceAdapter, which holds
        // a reference to this fragment.
        if (deviceList != null) {
            deviceList.setAdapter(null);
            deviceList.setOnItemClickListener(null);
            deviceList = null;
        }

        // searchProgress is released here, but the reference published to
        // DeviceHolder.sharedProgressBar in onActivityCreated is left unchanged.
        ViewUtil.releaseImage(searchProgress);
        searchProgress = null;
        deviceAdapter = null;
    }

    @Override
    public void onPause() {
        // Stops the timers and the scan, then re-arms searchEnabled so the next onResume can start
        // a new search. This holds even if the search was disabled because Bluetooth was off.
        super.onPause();

        CNMLACmnLog.outObjectMethod(2, this, "onPause");

        // Search stop and WAIT view Hidden.
        stopSearch();

        // Re-enabled a search.
        searchEnabled = true;
        // Resets the static progress state that startFindDevice drove through
        // DeviceHolder.showProgress.
        DeviceHolder.reset();

        if (searchProgress != null) {
            searchProgress.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        CNMLACmnLog.outObjectMethod(2, this, "onResume");

        // A return to the foreground restarts scanning here, provided Bluetooth is on and
        // searchEnabled is true.
        refreshBluetoothState();
    }

    /*****************************************************
     *
     * data Fragment
     *
     *****************************************************/
    /**
     * Set data Fragment.
     * @param tag tag
     */
    public final void setDataFragment(@Nullable final String tag) {
        // A non-null tag looks the fragment up in ScreenRouter.AppStateHolder and attaches only to
        // a CNDEBleLollipopDataFragment; any other result leaves dataFragment unchanged. A null
        // tag detaches this listener and clears the field, as onDestroy does.
        if (tag != null) {
            CNMLBaseDataFragment fragment =
                    ScreenRouter.AppStateHolder.findDataFragment(tag);
            if (fragment instanceof CNDEBleLollipopDataFragment) {
                dataFragment = fragment;
                dataFragment.addListener(this);
            }
        } else if (dataFragment != null) {
            dataFragment.removeListener(this);
            dataFragment = null;
        }
    }

    /**
     * Event code 3 from the BLE data fragment is checked first, so its status is ignored.
     * Otherwise only a non-zero status acts, and any other event with status 0 does nothing.
     */
    @Override
    public void onItemChanged(final CNMLBaseDataFragment fragment,
                              final int event, final Object param, final int status) {

        if (fragment instanceof CNDEBleLollipopDataFragment &&
                event == 3) {
            // Stop search.
            stopSearch();

            // Not device find screen display.
            handler.post(new HideSearchRunnable(this));
            return;
        }
        if (status != 0) {
            handler.post(new ErrorMessageRunnable(this, status));
            return;
        }
    }

    /*****************************************************
     *
     * Dialog method
     *
     *****************************************************/
    /**
     * Display custom dialog. (Dialog Id acquisition yes)
     * @param tag display tag.
     * @param title title.
     * @param nickname Nick name.
     * @param positiveButton Receive button.
     * @param negativeButton Reject button.
     * @param messageId message ID
     */
    public final void showCustomDialog(@NonNull final String tag,
                                  @Nullable final String title,
                                  @Nullable final String nickname,
                                  @Nullable final String positiveButton,
                                  @Nullable final String negativeButton,
                                  final int messageId) {
        // With no FragmentManager available the dialog is dropped silently and the clicked flag
        // set in onClick stays as it is. The tag check keeps repeated calls from stacking a second
        // dialog under the same tag.
        FragmentManager manager = ScreenRouter.AppStateHolder.getFragmentManager();
        if (manager == null) {
            return;
        }

        if (manager.findFragmentByTag(tag) == null) {
            // Each dialog gets a new CustomDialogCallback, whose onDialogDismissed decides whether
            // registration continues. onClick passes the device address as the title.
            CNDECustomDialog newDialog = CNDECustomDialog.newInstance(
                    new CustomDialogCallback(),
                    title,
                    nickname,
                    positiveButton,
                    negativeButton,
                    messageId,
                    true);
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(newDialog, tag);
            // commitAllowingStateLoss lets the dialog be added even after the activity has saved
            // its state; the cost is that the dialog may not be restored afterwards.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Display Alert dialog. (Dialog ID acquisition yes)
     * @param tag display tag.
     * @param messageId message ID.
     * @param positiveButtonId Receive button ID.
     * @param negativeButtonId Reject button ID.
     */
    public final void showAlertDialog(@NonNull final String tag,
                                 final int messageId,
                                 final int positiveButtonId,
                                 final int negativeButtonId) {
        // Same guards as showCustomDialog: no FragmentManager means no dialog, and an existing
        // fragment under the tag suppresses a duplicate. The commit is left to DialogShower.
        FragmentManager manager = ScreenRouter.AppStateHolder.getFragmentManager();
        if (manager == null) {
            return;
        }
        if (manager.findFragmentByTag(tag) == null) {
            // AlertDialogCallback handles the dismissal and clears the clicked flag for every tag.
            CNDEAlertDialog newDialog = CNDEAlertDialog.newInstanceById(
                    new AlertDialogCallback(),
                    messageId,
                    positiveButtonId,
                    negativeButtonId,
                    true);
            DialogShower.show(manager, newDialog,
                    tag);
        }
    }

    /*****************************************************
     *
     * onActivityCreated
     *
     *****************************************************/
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // The views are found through getActivity(), so the fragment layout must already be in the
        // activity hierarchy. Any id that is missing yields null, and the null checks below and in
        // later methods skip that view.
        CNMLACmnLog.outObjectMethod(2, this, "onActivityCreated");

        // The data fragment is attached before any view work, so scan events can arrive as soon as
        // a search starts in onResume.
        super.onActivityCreated(savedInstanceState);

        // Set data Fragment.
        setDataFragment("BLE_SEARCH_DATA");

        // title
        titleLayout =
                (LinearLayout) getActivity().findViewById(R.id.ble001_linear_title);
        titleImage =
                (ImageView) getActivity().findViewById(R.id.ble001_img_title);

        // BLE
        bleContainer =
                (ViewGroup) getActivity().findViewById(R.id.ble001_vg_ble);
        searchProgress =
                (ProgressBar) getActivity().findViewById(R.id.ble001_progress_search);
        bleText = (TextView) getActivity().findViewById(R.id.ble001_text_ble);
        bleImage = (ImageView) getActivity().findViewById(R.id.ble001_img_ble);
        bleDescription = (TextView) getActivity().findViewById(R.id.ble001_text_ble_description);
        separatorTop = getActivity().findViewById(R.id.ble001_separator_top);

        // List
        deviceList = (ListView) getActivity().findViewById(R.id.ble001_listView);

        // Message
        searchMessageFrame = (FrameLayout) getActivity().findViewById(R.id.ble001_frame_search_message);
        searchMessageText = (TextView) getActivity().findViewById(R.id.ble001_text_search_message);

        // Research
        researchFrame = (ViewGroup) getActivity().findViewById(R.id.ble001_frame_research);
        researchImage = (ImageView) getActivity().findViewById(R.id.ble001_img_research);

        // Help
        showHelpFrame = (ViewGroup) getActivity().findViewById(R.id.ble001_frame_showhelp);
        showHelpImage = (ImageView) getActivity().findViewById(R.id.ble001_img_showhelp);

        //Sensitivity setting
        rissSettingImage = (ImageView) getActivity().findViewById(R.id.ble001_img_riss_setting);

        // QRcode
        qrFrame = (ViewGroup) getActivity().findViewById(R.id.ble001_frame_qr);
        qrSearchImage = (ImageView) getActivity().findViewById(R.id.ble001_img_qr_search);
        separatorMiddle = getActivity().findViewById(R.id.ble001_separator_middle);

        // Advertise chip Information.
        debugLogText = (TextView)getActivity().findViewById(R.id.ble001_text_debug_log);

        // WAIT
        waitView = (ViewGroup) getActivity().findViewById(R.id.ble001_include_wait);

        // title
        if (titleImage != null) {
            ViewUtil.setImageResource(titleImage, R.drawable.ic_common_navibtn_back);
        }

        // BLE
        if (bleImage != null) {
            ViewUtil.setImageResource(bleImage, R.drawable.d_common_ble);
        }

        // Research
        if (researchImage != null) {
            ViewUtil.setImageResource(researchImage, R.drawable.d_common_list);
        }

        // Help
        if (showHelpImage != null) {
            ViewUtil.setImageResource(showHelpImage, R.drawable.d_common_list);
        }

        //Sensitivity setting
        if (rissSettingImage != null) {
            ViewUtil.setImageResource(rissSettingImage, R.drawable.d_common_list);
        }

        // QR Search
        if (qrSearchImage != null) {
            ViewUtil.setImageResource(qrSearchImage, R.drawable.d_common_list);
        }

        // Every clickable element shares this fragment as listener; onClick tells them apart by
        // view id.
        if (titleLayout != null) {
            titleLayout.setOnClickListener(this);
        }

        if (bleContainer != null) {
            bleContainer.setOnClickListener(this);
        }

        if (researchImage != null) {
            researchImage.setOnClickListener(this);
        }

        if (showHelpImage != null) {
            showHelpImage.setOnClickListener(this);
        }
        
         if (rissSettingImage != null) {
            rissSettingImage.setOnClickListener(this);
        }

        if (qrSearchImage != null) {
            qrSearchImage.setOnClickListener(this);
        }

        // Search Device adapter.
        deviceAdapter = new DeviceListAdapter(AppContextHolder.context, this);
        // setDivider(null) removes the row separators. The adapter starts empty and gets a fresh
        // list each time startFindDevice runs.
        if (deviceList != null) {
            deviceList.setDivider(null);
            deviceList.setAdapter(deviceAdapter);
        }

        // Debug Mode Enable / Disable
        if (debugLogText != null) {
            // The debug line is shown only in debug mode; startFindDevice fills it through
            // loadAdvertiseChipType under the same condition.
            if(AppContextHolder.debugMode) {
                debugLogText.setVisibility(View.VISIBLE);
            } else {
                debugLogText.setVisibility(View.GONE);
            }
        }

        // Default invisible.
        if (searchMessageFrame != null) {
            // The not-found message, research and help areas start hidden; showNotFoundMessage
            // reveals them and startFindDevice hides them again.
            searchMessageFrame.setVisibility(View.GONE);
        }
        if (searchMessageText != null) {
            searchMessageText.setVisibility(View.GONE);
        }
        // researchFrame and separatorMiddle are always toggled together, and only when both exist.
        if (researchFrame != null && separatorMiddle != null) {
            researchFrame.setVisibility(View.GONE);
            separatorMiddle.setVisibility(View.GONE);
        }
        if (showHelpFrame != null) {
            showHelpFrame.setVisibility(View.GONE);
        }
        if (qrFrame != null) {
            qrFrame.setVisibility(View.GONE);
        }

        // Share the progress bar with DeviceHolder.
        if (searchProgress != null) {
            // Publishes the bar through the static DeviceHolder, so DeviceHolder.showProgress and
            // reset act on this same view.
            DeviceHolder.sharedProgressBar = searchProgress;
        }

        // The QR search row is shown only on SEND_PROVIDE_ADDRESS when
        // FeatureUtil.isRestricted(2, ...) returns false. Otherwise it stays hidden.
        if (AppContextHolder.currentScreenType == ScreenRouter.ScreenType.SEND_PROVIDE_ADDRESS) {
            if (!FeatureUtil.isRestricted(
                    2, getActivity())) {
                if (qrFrame != null) {
                    qrFrame.setVisibility(View.VISIBLE);
                }
            }
        }

        // Entering from MAIN_PREVIEW_VIEW with an active preview session shows the WAIT view at
        // once, which also sets the clicked flag and blocks taps. refreshBluetoothState shows it
        // again before each search it starts. onBackKey clears previewActive.
        if (ScreenRouter.AppStateHolder.currentScreen == ScreenRouter.ScreenType.MAIN_PREVIEW_VIEW) {
            if (SessionManager.getInstance().previewActive) {
                showWaitOnStart = true;
                settingViewWait(View.VISIBLE);
            }
        }

        // Determine the state of bluetooth.(When Timing screen is changed)
        // ON : Process continues.
        // Off: Screen display and processing are discontinued.
        // The alert screen is displayed when the power Bluetooth is switched off while the screen is displayed.
        Activity activity = getActivity();
        // Bluetooth counts as on only if the activity exists, the device reports the bluetooth_le
        // feature, the BluetoothManager returns an adapter and that adapter is enabled; any
        // missing piece counts as off. onClick, updateBluetoothView and refreshBluetoothState
        // repeat the same check.
        PackageManager packageManager;
        BluetoothAdapter adapter;
        boolean enable;
        if (activity != null && (packageManager = activity.getPackageManager()) != null
                && packageManager.hasSystemFeature("android.hardware.bluetooth_le")
                && (adapter = ((BluetoothManager) activity.getSystemService("bluetooth")).getAdapter()) != null) {
            enable = adapter.isEnabled();
        } else {
            enable = false;
        }
        // With Bluetooth off, searchEnabled becomes false. refreshBluetoothState then starts no
        // search until onPause or onBleStateChanged sets it back to true.
        if (!enable) {
            // Display information on the screen.
            if (searchProgress != null) {
                searchProgress.setVisibility(View.INVISIBLE);
            }

            // WAIT Hidden.
            settingViewWait(View.INVISIBLE);

            // Disabled a search.
            searchEnabled = false;

            // Uses the search-specific message. Dismissing it with code 1 opens the Bluetooth
            // settings through AlertDialogCallback.
            showAlertDialog(
                    "SELECT_DEVICE_BLE_OFF_TAG",
                    R.string.ms_DisableBluetoothSearch,
                    R.string.gl_Ok,
                    0);
        } else {
            // Enabled a search.
            searchEnabled = true;
        }
    }

    /*****************************************************
     *
     * Event Handler
     *
     *****************************************************/
    @Override
    public boolean onBackKey() {
        // While the clicked flag is set the key is consumed and ignored. This covers a pending
        // dialog, a shown WAIT view or a navigation already under way. The method returns true on
        // every path.
        if (getClickedFlg()) {
            return true;
        }
        
        // Search stop and WAIT view Hidden.
        stopSearch();

        // Clearing the preview session flag means a later visit from MAIN_PREVIEW_VIEW does not
        // show WAIT until the session is marked active again.
        SessionManager.getInstance().previewActive = false;

        // Screen display
        setClickedFlg(true);
        ScreenRouter.AppStateHolder.navigateBack(AppContextHolder.currentScreenType);
        return true;
    }

    /**
     * The BLE row is redrawn whether or not this screen is in front. Only in the foreground is the
     * search restarted: stop, re-arm, reset progress, then refreshBluetoothState, which scans
     * again only if Bluetooth is now on.
     */
    @Override
    public void onBleStateChanged(final boolean enabled) {
        // Updated BLE Screen display.
        updateBluetoothView();

        if (mForeground) {
            // Stop search.
            stopSearch();

            // Re-enabled search.
            searchEnabled = true;
            DeviceHolder.reset();

            if (searchProgress != null) {
                searchProgress.setVisibility(View.INVISIBLE);
            }

            // Updated Bluetooth state.
            refreshBluetoothState();
        }

        // The base class is notified last, after this screen has updated its own state.
        super.onBleStateChanged(enabled);
    }

    @Override
    public void onClickView(@Nullable final View v) {
        onClick(v);
    }

    @Override
    public void onClick(@Nullable final View v) {
        // Null views and taps that arrive while the clicked flag is set are ignored, so a second
        // tap during a dialog or wait does nothing.
        if (v == null
                || getClickedFlg()) {
            return;
        }

        if (v.getId() == R.id.ble001_linear_title) {
            // "back" button.
            onBackKey();
        } else if (v.getId() == R.id.ble001_vg_ble) {
            // BLE ON/OFF.
            LocationPermissionUtil.openBluetoothSettings(getActivity());
        } else if (v.getId() == R.id.ble_common_row_linear) {
            // Only a row whose tag is a BleDevice with a non-empty address goes on; any other row
            // tag is ignored. On DIRECT_CONNECT or SEND_PROVIDE_ADDRESS a device already
            // registered goes straight to registerDevice. On other screens, and for unregistered
            // devices, the add dialog asks first. Example: a registered printer tapped on
            // DIRECT_CONNECT gives indexOf >= 0, so no dialog is shown.
            Object tag = v.getTag();
            if (tag instanceof BleDevice) {
                setClickedFlg(true);
                selectedDevice = (BleDevice) tag;
                String address = selectedDevice.getAddress();
                if (address != null && !address.isEmpty()) {
                    ScreenRouter.ScreenType currantScreenType = AppContextHolder.currentScreenType;
                    if (ScreenRouter.ScreenType.DIRECT_CONNECT == currantScreenType ||
                            ScreenRouter.ScreenType.SEND_PROVIDE_ADDRESS == currantScreenType) {
                        // indexOf matches by equals, so whether a freshly scanned BleDevice counts
                        // as registered depends on BleDevice.equals.
                        int deviceInx = CNMLDeviceManager.getRegisteredDevices().indexOf(selectedDevice);
                        if (deviceInx > -1) {
                            // available.
                            CNMLACmnLog.outObjectInfo(2, this, "onClick", "登録済みデバイスである.");
                            registerDevice();
                        } else {
                            // Add Dialog.
                            showCustomDialog("SELECT_DEVICE_BLE_ADD_TAG",
                                    address,
                                    getActivity().getString(R.string.gl_AddDevice),
                                    getActivity().getString(R.string.gl_Add),
                                    getActivity().getString(R.string.gl_Cancel),
                                    0);
                        }
                    } else {
                        // Add Dialog.
                        showCustomDialog("SELECT_DEVICE_BLE_ADD_TAG",
                                address,
                                getActivity().getString(R.string.gl_AddDevice),
                                getActivity().getString(R.string.gl_Add),
                                getActivity().getString(R.string.gl_Cancel),
                                0);
                    }
                }
            }
            mClickedFlg = false;
        } else if (v.getId() == R.id.ble001_img_research) {
            // The stored chip type is reset to "UNDETERMINED" before the view is redrawn and the
            // search restarts. startFindDevice cancels any earlier timers, so repeated taps do not
            // pile up timers.
            PrefValueStore.setValue("AdvertiseBleChipType", "UNDETERMINED");
            updateBluetoothView();

            // Research (Restart the search).
            startFindDevice();
        } else if (v.getId() == R.id.ble001_img_showhelp) {
            // Start help.
            ViewUtil.openUrl(getActivity(), R.string.Common_AppHelpSiteUrl);
        } else if (v.getId() == R.id.ble001_img_riss_setting) {
            // The sensitivity guide needs location on first and Bluetooth on second. Each missing
            // condition shows its own alert, whose dismissal with code 1 opens the matching
            // settings. Only with both on is this screen recorded as the return point and the
            // guide opened.
            if (!LocationPermissionUtil.isLocationEnabled()) {
                showAlertDialog(
                        "COMMON_LOCATION_OFF_TAG",
                        R.string.ms_DisableLocation,
                        R.string.gl_Ok,
                        0);
            } else {
                Activity activity = getActivity();
                PackageManager packageManager;
                BluetoothAdapter adapter;
                boolean enable;
                if (activity != null && (packageManager = activity.getPackageManager()) != null
                        && packageManager.hasSystemFeature("android.hardware.bluetooth_le")
                        && (adapter = ((BluetoothManager) activity.getSystemService("bluetooth")).getAdapter())
                        != null) {
                    enable = adapter.isEnabled();
                } else {
                    enable = false;
                }
                if (!enable) {
                    showAlertDialog(
                            "SELECT_DEVICE_BLE_OFF_TAG",
                            R.string.ms_DisableBluetooth,
                            R.string.gl_Ok,
                            0);
                } else {
                    // Start sensitivity setting guide
                    AppContextHolder.bleReturnType = getFragmentType();
                    // The search is not stopped before this navigation; onPause stops it when the
                    // screen leaves the foreground.
                    ScreenRouter.AppStateHolder.navigateTo(
                            ScreenRouter.ScreenType.BLE001_SENSITIVITY_SETTING_GUIDE,
                            null,
                            null);
                }
            }
        } else if (v.getId() == R.id.ble001_img_qr_search) {
            // Start QR-code read.
            AppContextHolder.qrReturnType = getFragmentType();
            // This screen is recorded as the QR return point. Only the exact stored string "1"
            // skips the guide and opens the reader. Any other value, including an absent one
            // (default null), opens the guide.
            if ("1".equals(PrefValueStore.getValue("QrCodeGuide", null))) {
                ScreenRouter.AppStateHolder.navigateTo(
                        ScreenRouter.ScreenType.QRCODE_READING,
                        null,
                        null);
            } else {
                ScreenRouter.AppStateHolder.navigateTo(
                        ScreenRouter.ScreenType.QRCODE_GUIDE,
                        null,
                        null);
            }
        }
    }

    @Override
    @NonNull
    public ScreenRouter.ScreenType getFragmentType() {
        // The sensitivity and QR branches of onClick store this value as their return type.
        return ScreenRouter.ScreenType.BLE001_SEARCH;
    }

    /*****************************************************
     *
     * Private Method
     *
     *****************************************************/
    /**
     * Updated Bluetooth state.
     */
    public final void updateBluetoothView() {

        // If any of the four BLE-row views is missing, nothing changes. With Bluetooth off, the
        // row is dimmed and the list, message, research and help areas are hidden as well. It
        // resets DeviceHolder but stops no timer or scan; stopSearch does that.
        if (bleText == null || bleDescription == null || separatorTop == null || bleImage == null ) {
            return;
        }

        Activity activity = getActivity();
        PackageManager packageManager;
        BluetoothAdapter adapter;
        boolean enable;
        if (activity != null && (packageManager = activity.getPackageManager()) != null
                && packageManager.hasSystemFeature("android.hardware.bluetooth_le")
                && (adapter = ((BluetoothManager) activity.getSystemService("bluetooth")).getAdapter()) != null) {
            enable = adapter.isEnabled();
        } else {
            enable = false;
        }
        if (enable) {
            bleText.setText(getActivity().getString(R.string.gl_BluetoothOn));
            bleText.setEnabled(true);
            bleImage.setVisibility(View.VISIBLE);
            bleDescription.setVisibility(View.VISIBLE);
            separatorTop.setVisibility(View.VISIBLE);

        } else {
            bleText.setText(getActivity().getString(R.string.gl_BluetoothOff));
            bleText.setEnabled(false);
            bleImage.setVisibility(View.INVISIBLE);
            bleDescription.setVisibility(View.GONE);
            separatorTop.setVisibility(View.GONE);

            // The list becomes INVISIBLE here and keeps its space in the layout;
            // showNotFoundMessage uses GONE instead.
            if (deviceList != null) {
                deviceList.setVisibility(View.INVISIBLE);
            }
            if (searchMessageFrame != null) {
                searchMessageFrame.setVisibility(View.GONE);
            }
            if (searchMessageText != null) {
                searchMessageText.setVisibility(View.GONE);
            }
            if (researchFrame != null && separatorMiddle != null) {
                researchFrame.setVisibility(View.GONE);
                separatorMiddle.setVisibility(View.GONE);
            }
            if (showHelpFrame != null) {
                showHelpFrame.setVisibility(View.GONE);
            }
            if (searchProgress != null) {
                DeviceHolder.reset();
                searchProgress.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Display message when no device found.
     */
    public final void showNotFoundMessage() {
        // The list is hidden before the null check, so it disappears even when the message views
        // are missing. The message and its areas are shown only when all five views exist.
        if (deviceList != null) {
            deviceList.setVisibility(View.GONE);
        }

        // Set Visibility
        if (searchMessageText == null ||
                searchMessageFrame == null ||
                showHelpFrame == null ||
                researchFrame == null ||
                separatorMiddle == null) {
            return;
        }

        // Updated message.
        CNMLBaseDataFragment fragment = dataFragment;
        // If the data fragment reports a non-empty nearby-device list, the DeviceNotNearSearch
        // message is used. An empty or null list, or a data fragment that is not the BLE one,
        // gives DeviceNotFound.
        if (!CNMLJCmnUtil.isEmpty(fragment instanceof CNDEBleLollipopDataFragment
                ? ((CNDEBleLollipopDataFragment) fragment).getNearbyDeviceList() : null)) {
            String tag = ViewUtil.TAG;
            searchMessageText.setText(R.string.gl_DeviceNotNearSearch);
        } else {
            searchMessageText.setText(R.string.gl_DeviceNotFound);
        }
        searchMessageFrame.setVisibility(View.VISIBLE);
        searchMessageText.setVisibility(View.VISIBLE);

        researchFrame.setVisibility(View.VISIBLE);
        separatorMiddle.setVisibility(View.VISIBLE);
        showHelpFrame.setVisibility(View.VISIBLE);
    }

    /**
     * Start finding printer device.
     */
    public final void startFindDevice() {
        // Any non-zero result from startScanDevices counts as failure. So does the absence of a
        // BLE data fragment, because isFailure starts as true. On failure the not-found message is
        // shown and stopSearch runs, with no timers created.
        CNMLACmnLog.outObjectMethod(2, this, "startFindDevice", "BLEデバイス探索処理の開始");

        String tag = ViewUtil.TAG;

        // Start scanning; a non-zero result means the scan could not be started.
        boolean isFailure = true;
        if (dataFragment instanceof CNDEBleLollipopDataFragment) {
            isFailure = ((CNDEBleLollipopDataFragment) dataFragment).startScanDevices(null, false) != 0;
        }

        // Scan could not be started.
        if (isFailure) {
            // Display message of no device found.
            showNotFoundMessage();

            // Stop search.
            stopSearch();

            return;
        }

        // Hide the message area while searching.
        if (searchMessageFrame != null) {
            searchMessageFrame.setVisibility(View.GONE);
        }
        if (searchMessageText != null) {
            searchMessageText.setVisibility(View.GONE);
        }
        if (researchFrame != null && separatorMiddle != null) {
            researchFrame.setVisibility(View.GONE);
            separatorMiddle.setVisibility(View.GONE);
        }

        if (showHelpFrame != null) {
            showHelpFrame.setVisibility(View.GONE);
        }

        // Set a search according to the timeout timer.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        timeoutTimer = new Timer();
        int timeoutMs = BLE_SEARCH_TIME_OUT_NFC_MAX_TIME;
        timeoutTimer.schedule(new SearchTimeoutTask(this), timeoutMs);

        // Clear the device list.
        ArrayList<BleDevice> devices = new ArrayList<>();
        // Replacing the adapter's list with a new empty one clears results from the previous
        // search before new ones arrive.
        if (deviceAdapter != null) {
            deviceAdapter.devices = devices;
            deviceAdapter.notifyDataSetChanged();
        }
        searchStartTime = System.currentTimeMillis();

        // Search Screen display.
        if (searchProgress != null) {
            searchProgress.setVisibility(View.VISIBLE);
        }

        // Set loading animation updates by timer.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        refreshTimer = new Timer();
        // The first refresh runs at once and then again 500 ms after each earlier run, with fixed
        // delay, until stopSearch cancels the timer. The task runs on the Timer thread, not the UI
        // thread.
        refreshTimer.schedule(new SearchRefreshTask(this), 0, ANIMATION_REFRESH_TIME_MS);

        // Chip information acquisition
        if (AppContextHolder.debugMode) {
            // In debug mode the stored chip type is read and posted to the UI thread each time a
            // search starts.
            loadAdvertiseChipType();
        }

        // Makes the list visible again, undoing GONE from showNotFoundMessage or INVISIBLE from
        // the Bluetooth-off state.
        if (deviceList != null) {
            deviceList.setVisibility(View.VISIBLE);
            deviceList.invalidateViews();
        }
        // The bar is made visible above and then hidden again here, and handed to
        // DeviceHolder.showProgress, so its final visibility is left to DeviceHolder.
        if (searchProgress != null) {
            searchProgress.setVisibility(View.INVISIBLE);
            DeviceHolder.showProgress(searchProgress);
        }
    }

    /**
     * BLE state update.
     */
    public final void refreshBluetoothState() {

        // Determine the state of bluetooth.(When Timing screen is changed)
        // ON : Process continues.
        // Off: Screen display and processing are discontinued.
        // The alert screen is displayed when the power Bluetooth is switched off while the screen is displayed.
        Activity activity = getActivity();
        PackageManager packageManager;
        BluetoothAdapter adapter;
        boolean enable;
        if (activity != null && (packageManager = activity.getPackageManager()) != null
                && packageManager.hasSystemFeature("android.hardware.bluetooth_le")
                && (adapter = ((BluetoothManager) activity.getSystemService("bluetooth")).getAdapter()) != null) {
            enable = adapter.isEnabled();
        } else {
            enable = false;
        }
        // DeviceHolder.bleEnabled is cleared only when searchProgress exists. The on path below
        // never sets it back to true. With Bluetooth off no search starts, whatever the value of
        // searchEnabled.
        if (!enable) {
            // Display information on the screen.
            if (searchProgress != null) {
                DeviceHolder.bleEnabled = false;
                searchProgress.setVisibility(View.INVISIBLE);
            }

            updateBluetoothView();

            return;
        }

        // With Bluetooth on, a search starts only while searchEnabled is true. onActivityCreated
        // sets it false when Bluetooth was off at creation, which blocks the scan until onPause or
        // onBleStateChanged re-arms it.
        if (searchEnabled) {
            // Display information on the screen.
            updateBluetoothView();

            // Shows WAIT again before each search started from here while a preview session opened
            // this screen. This also sets the clicked flag.
            if (showWaitOnStart) {
                settingViewWait(View.VISIBLE);
            }

            // Enabled Bluetooth.
            startFindDevice();
        }
    }

    /**
     * Stop search.
     */
    public final void stopSearch() {
        // Both timers are cancelled first, so no timeout or refresh task is scheduled after the
        // stop; Timer.cancel does not interrupt a task that is already running. A second call
        // finds both timers null and skips them.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }

        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }

        // Stop search.
        if (dataFragment instanceof CNDEBleLollipopDataFragment) {

            // The logged count is the size of the data fragment's device list at stop time. For
            // example, 3 listed printers logs "PSelectMaxPrintersBLE" with 3. The log is flushed
            // before the scan is stopped.
            ArrayList<?> devices =
                    (ArrayList<?>) ((CNDEBleLollipopDataFragment)dataFragment).getDeviceList();

            // Error Log collection : Number of printers displayed
            AnalyticsTracker tracker = AnalyticsLogger.tracker;
            if (tracker != null) {
                tracker.log("PSelectMaxPrintersBLE",
                        devices.size());
            }
            AnalyticsLogger.flush();

            ((CNDEBleLollipopDataFragment) dataFragment).stopScanDevices();
        }

        // Hiding WAIT also clears the clicked flag when waitView exists, so every stop re-enables
        // taps.
        settingViewWait(View.INVISIBLE);
    }

    /**
     * Registration device.
     */
    public final void registerDevice() {
        // The checks run in a fixed order: a device must be selected; a registered match lends its
        // id and last connection type; the registration limit applies on DIRECT_CONNECT or
        // BLE025_LOGIN; the proximity must be close. Each failure shows an alert and returns
        // before stopSearch, so the scan keeps running.
        final String method = "addDevice";

        // Default destination; only a registered device with a stored PIN changes it.
        ScreenRouter.ScreenType next = ScreenRouter.ScreenType.BLE029_BLE_CODE_GUIDE;

        BleDevice newDevice = selectedDevice;
        if (newDevice == null) {
            // Unselected Device Message.
            showAlertDialog(
                    "SELECT_DEVICE_NO_CONNECTION_ERROR_TAG",
                    R.string.ms_DeviceStatus_NoConnection,
                    R.string.gl_Ok,
                    0);
            return;
        }

        int deviceInx = CNMLDeviceManager.getRegisteredDevices().indexOf(newDevice);
        if (deviceInx > -1) {
            // available.
            CNMLACmnLog.outObjectInfo(2, this, method, "登録済みデバイスである.");
            // Copying the stored id and last connection type lets the scanned object carry the
            // registered identity into SelectedDeviceInfo.
            CNMLDevice existDev = (CNMLDevice) CNMLDeviceManager.getRegisteredDevices().get(deviceInx);
            if (existDev instanceof BleDevice) {
                BleDevice existBleDev = (BleDevice) existDev;
                newDevice.setDeviceId(existBleDev.getDeviceId());
                String lastConnectedType = existBleDev.getConnectionType();
                newDevice.dataUpdate("LastConnectedType", lastConnectedType);
            }
        }

        // Deviceの登録上限チェック.
        boolean isRegistrationLimitCheck = false;
        ScreenRouter.ScreenType currantScreenType = AppContextHolder.currentScreenType;
        if (ScreenRouter.ScreenType.DIRECT_CONNECT == currantScreenType ||
                ScreenRouter.AppStateHolder.currentScreen == ScreenRouter.ScreenType.BLE025_LOGIN) {
            isRegistrationLimitCheck = true;
        }
        // The limit blocks only new devices on those two screens. Example: on DIRECT_CONNECT with
        // the limit reached, an unregistered printer (index -1) gets the limit alert, while a
        // registered one (index 0 or more) passes.
        if (isRegistrationLimitCheck && ViewUtil.isDeviceLimitReached() &&
                deviceInx <= -1) {
            showAlertDialog(
                    "SELECT_DEVICE_REGISTRATION_LIMIT_ERROR_TAG",
                    R.string.ms_DeviceRegistrationLimit,
                    R.string.gl_Ok,
                    0);
            return;
        }

        ProximityState nearType = newDevice.getNearType();
        // Only TOUCH_LIKE, IMMEDIATE and NEAR are accepted; any other proximity value, null
        // included, shows the not-near alert.
        if (nearType != ProximityState.TOUCH_LIKE
                && nearType != ProximityState.IMMEDIATE && nearType != ProximityState.NEAR) {
            showAlertDialog(
                    "SELECT_DEVICE_NOT_NEAR_ERROR_TAG",
                    R.string.ms_DeviceNotNear,
                    R.string.gl_Ok,
                    0);
            return;
        }

        // Keep the decided device.
        ViewUtil.selectedDeviceInfo = new SelectedDeviceInfo(newDevice);

        // The search is stopped only after all checks pass, just before navigating away.
        stopSearch();

        // A registered device whose stored BleDevice has a non-empty PIN goes to
        // BLE030_BLE_CONNECTING. A registered device without one, and every new device, goes to
        // BLE029_BLE_CODE_GUIDE.
        if(deviceInx > -1) {
            CNMLDevice orgDevice = (CNMLDevice) CNMLDeviceManager.getRegisteredDevices().get(deviceInx);

            if (orgDevice instanceof BleDevice && !CNMLJCmnUtil.isEmpty(((BleDevice) orgDevice).getPin())) {
                next = ScreenRouter.ScreenType.BLE030_BLE_CONNECTING;
                ScreenRouter.AppStateHolder.navigateTo(next, null, null);
            } else {
                ScreenRouter.AppStateHolder.navigateTo(next, null, null);
            }
        } else {
            ScreenRouter.AppStateHolder.navigateTo(next, null, null);
        }
    }

    /*****************************************************
     *
     * WAIT settings.
     *
     *****************************************************/
    /**
     * Display/Notify the WAIT View.
     * @param visibility VISIBLE/INVISIBLE
     */
    public final void settingViewWait(final int visibility) {
        // The clicked flag follows the WAIT view: VISIBLE sets it, which blocks onClick and
        // onBackKey, and any other value clears it. Without waitView neither the flag nor any
        // visibility changes.
        if (waitView != null) {
            // the clicked flag settings.
            if (visibility == View.VISIBLE) {
                // The clicked flag ON.
                setClickedFlg(true);
            } else {
                // The clicked flag OFF.
                setClickedFlg(false);
            }
            waitView.setVisibility(visibility);
        }
    }

    /**
     * Load the stored advertise chip type and show it.
     */
    public void loadAdvertiseChipType() {
        // An absent stored chip type becomes an empty string. Posting through handler runs
        // AdvertiseChipRunnable on the main thread even though startFindDevice may be called from
        // elsewhere.
        String chipType =
                PrefValueStore.getValue("AdvertiseBleChipType", null);
        if (chipType == null) {
            chipType = "";
        }
        handler.post(new AdvertiseChipRunnable(this, chipType));
    }
}
