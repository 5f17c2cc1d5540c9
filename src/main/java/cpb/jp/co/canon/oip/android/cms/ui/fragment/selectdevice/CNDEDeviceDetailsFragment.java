/*
 * Shows the details screen for the selected device and runs its Additional Update, Port Setting
 * and Print Option actions. On resume it sets the rows from DeviceHolder.selectedDevice and, once
 * per activity creation, starts tracking that device. A click on a row either posts a task to the
 * main-thread handler or adds a custom dialog under a fixed tag, so at most one copy is shown. The
 * Additional Update flow runs in progress-dialog listeners: they stop all device observation,
 * start an AdditionalUpdater, and then act on its integer result by refreshing rows, closing the
 * progress dialog or showing an alert. The click flag set on each click is cleared by these
 * listeners, so further taps are ignored until the flow ends.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.selectdevice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import analytics.Analytics;
import j8.AppContextHolder;
import app.PrintFlags;
import app.lantedor.UpdateKeyList;
import util.ViewUtil;
import devices.AdditionalUpdateListener;
import devices.AdditionalUpdateRefreshListener;
import devices.AdditionalUpdateResultRunnable;
import c8.DeviceHolder;
import devices.TrackingReceiver;
import devices.UpdateReceiver;
import n7.DialogShower;
import function.FunctionType;
import dialoglistener.BaseDialogListener;
import l7.ScreenRouter;
import l7.ScreenRouter.ScreenType;
import m4.AdditionalUpdater;

import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEAlertDialog;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDECustomDialog;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEProgressDialog;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseRenderingErrorHandlingFragment;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceWifiFinder;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * DeviceDetails Screen.
 */
public class CNDEDeviceDetailsFragment extends CNDEBaseRenderingErrorHandlingFragment
        implements View.OnClickListener {
    /**
     * Assigned 0 in the static initializer at the end of the class.
     */
    public static final int DEFAULT_INDEX;

    /** device instance. */
    public CNMLDevice device = null;

    /** Application state. */
    public ScreenRouter appState;

    /** frame for Additional Update item. */
    public ViewGroup additionalUpdateFrame;

    /** text view for Last Upadated time Additional Update item. */
    public TextView additionalUpdateText;

    /** frame for Port Setting item. */
    public ViewGroup portSettingFrame;

    /** frame for Print Option item. */
    public ViewGroup printOptionFrame;

    /** Handler **/
    @NonNull
    public final Handler handler = new Handler(Looper.getMainLooper());

    /** ProgressDialog. */
    public CNDEProgressDialog progressDialog = null;

    /** whether device tracking has been started. */
    public boolean trackingStarted;

    /**
     * Inflates without attaching (false), so the fragment system adds the view to the container
     * itself.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Return Screen View.
        return inflater.inflate(R.layout.sts001_devicedetails, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CNMLACmnLog.outObjectMethod(2, this, "onDetach");
    }

    /**
     * Rows are looked up through the activity, not this fragment's view, so any lookup can return
     * null; every later use of these fields checks for null first.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Caches the shared router; getFragmentType and the dialog helpers read the same
        // singleton.
        appState = ScreenRouter.instance;
        // Reset so the next onResume starts tracking exactly once for this activity.
        trackingStarted = false;

        // Records the current screen as the last fragment type, except when the router is on
        // REMOTE_UI, where the previous value is kept.
        if (appState.currentScreen != ScreenType.REMOTE_UI) {
            AppContextHolder.lastFragmentType = appState.currentScreen;
        }

        additionalUpdateFrame = getActivity().findViewById(R.id.printer07_frame_additionalUpdate);
        additionalUpdateText = getActivity().findViewById(R.id.printer07_text_additionalUpdateLastUpdated);
        portSettingFrame = getActivity().findViewById(R.id.printer07_frame_portSetting);
        TextView portSettingText = getActivity().findViewById(R.id.printer07_text_portSetting);
        printOptionFrame = getActivity().findViewById(R.id.printer07_frame_printOption);
        TextView printOptionText = getActivity().findViewById(R.id.printer07_text_printOption);

        // Without an activity listener no click handlers are attached, so taps on the rows do
        // nothing.
        if (mActivityListener == null) {
            return;
        }
        if (additionalUpdateFrame != null) {
            additionalUpdateFrame.setOnClickListener(this);
        }
        if (portSettingFrame != null) {
            portSettingFrame.setOnClickListener(this);
        }
        if (printOptionFrame != null) {
            printOptionFrame.setOnClickListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CNMLACmnLog.outObjectMethod(2, this, "onResume");
        CNMLDevice device = DeviceHolder.selectedDevice;
        if (device != null) {
            // Result 0 is one of the two values that make updateSettingUi redraw the last-updated
            // text as well as row visibility.
            updateSettingUi(device, 0); // display update date
            // The flag is set even when tracking is skipped (tracking disabled or manually
            // registered device), so later resumes don't retry until onActivityCreated resets it.
            if (!trackingStarted) {
                // invoke tracking-device thread
                if (DeviceHolder.trackingEnabled && !device.isManuallyRegister()) {
                    executeTrackingDevice(device);
                }
                trackingStarted = true;
            }
        }
    }

    /**
     * When the pause comes from an in-app fragment switch, beforeSwitchFragment has already
     * cancelled tracking, so it is only cancelled here for other pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        CNMLACmnLog.outObjectMethod(2, this, "onPause");
        if (!getSwitchFragmentFlag()) {
            CNMLDeviceManager.setTrackingReceiver(null);
            CNMLDeviceManager.cancelTrackingDevices();
        }
    }

    @Override
    public ScreenType getFragmentType() {
        return ScreenType.STS001_DEVICE_DETAILS;
    }

    /**
     * Detaches the tracking receiver before cancelling, the same order used in onPause,
     * executeTrackingDevice and stopAllDeviceObservation.
     */
    @Override
    public boolean beforeSwitchFragment() {
        super.beforeSwitchFragment();
        CNMLDeviceManager.setTrackingReceiver(null);
        CNMLDeviceManager.cancelTrackingDevices();
        return true;
    }

    /**
     * A set click flag swallows the key (returns true) so repeated presses don't start a second
     * switch to the device setting screen.
     */
    @Override
    public boolean onBackKey() {
        if (getClickedFlg()) {
            return true;
        }
        setClickedFlg(true);
        return switchFragment(ScreenType.STS100_DEVICE_SETTING);
    }

    /**
     * A null view or a set click flag ends the method. For the Port Setting and Print Option rows
     * a null selected device returns before the flag is set, so the row can be tapped again.
     */
    @Override
    public void onClick(final View v) {
        if (v == null || getClickedFlg()) {
            return;
        }

        if (v.getId() == R.id.printer07_frame_additionalUpdate) {
            setClickedFlg(true);
            Analytics.start("additionalUpdating");
            // Stored in the field because the progress listeners read it as fragment.device for
            // the AdditionalUpdater, and DeviceSelectAlertListener registers it.
            device = DeviceHolder.selectedDevice;
            // Posting defers the task to a later main-looper pass instead of running it inside
            // this click callback.
            handler.post(new SelectDeviceTask(this, 2));

        } else if (v.getId() == R.id.printer07_frame_portSetting) {
            CNMLDevice device = DeviceHolder.selectedDevice;
            if (device == null) {
                return;
            }
            CNMLACmnLog.outObjectMethod(3, this,
                    "showPortSettingDialog");

            PortSettingDialogHandler listener = new PortSettingDialogHandler(this, device);
            FragmentManager fm = ScreenRouter.instance.getFragmentManager();
            // The tag check keeps a second dialog from being added while one with the same tag is
            // still attached.
            if (fm != null && fm.findFragmentByTag("SELECT_DEVICE_PORT_SETTING_TAG") == null) {
                CNDECustomDialog portSettingDialog = CNDECustomDialog.newInstanceById(
                        listener,
                        R.string.gl_PortSetting, 0,
                        R.string.gl_Register,
                        R.string.gl_Cancel,
                        R.layout.printer07_image_port, true);
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(portSettingDialog, "SELECT_DEVICE_PORT_SETTING_TAG");
                // commitAllowingStateLoss lets the dialog be added even after the activity saved
                // its state; in that case it may not be restored.
                ft.commitAllowingStateLoss();
            }
            // The flag is set whether or not a new dialog was added, so taps are blocked while a
            // port setting dialog is present.
            setClickedFlg(true);

        } else if (v.getId() == R.id.printer07_frame_printOption) {
            CNMLDevice device = DeviceHolder.selectedDevice;
            if (device == null) {
                return;
            }
            CNMLACmnLog.outObjectMethod(3, this,
                    "showPrintOptionDialog");

            PrintOptionDialogHandler listener = new PrintOptionDialogHandler(this, device);
            FragmentManager fm = ScreenRouter.instance.getFragmentManager();
            if (fm != null && fm.findFragmentByTag("SELECT_DEVICE_PRINT_OPTION_TAG") == null) {
                CNDECustomDialog printOptionDialog = CNDECustomDialog.newInstanceById(
                        listener,
                        R.string.gl_PrintOption, 0,
                        R.string.gl_Ok,
                        R.string.gl_Cancel,
                        R.layout.printer07_image_printoption, true);
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(printOptionDialog, "SELECT_DEVICE_PRINT_OPTION_TAG");
                ft.commitAllowingStateLoss();
            }
            // Same rule as the Port Setting row: the flag is set even if a print option dialog was
            // already attached.
            setClickedFlg(true);

        }
    }

    /**
     * Stop All Devices Observation
     */
    public static void stopAllDeviceObservation() {
        // Stops device tracking, per-device status observation for both the observed list and the
        // registered list, and the Wi-Fi finder, in that order.
        CNMLDeviceManager.setTrackingReceiver(null);
        CNMLDeviceManager.cancelTrackingDevices();

        List<CNMLDevice> devices = DeviceHolder.observedDevices;
        if (!CNMLJCmnUtil.isEmpty(devices)) {
            for (CNMLDevice target : devices) {
                // Null entries are skipped; a device held in both lists has its observation
                // stopped twice.
                if (target != null) {
                    target.setObserveReceiver(null);
                    target.stopObserveDeviceStatus();
                }
            }
        }

        devices = CNMLDeviceManager.getRegisteredDevices();
        if (!CNMLJCmnUtil.isEmpty(devices)) {
            for (CNMLDevice target : devices) {
                if (target != null) {
                    target.setObserveReceiver(null);
                    target.stopObserveDeviceStatus();
                }
            }
        }

        CNMLDeviceWifiFinder wifiFinder = CNMLDeviceWifiFinder.getInstance();
        wifiFinder.setReceiver(null);
        wifiFinder.stopFindDevice();
    }

    /**
     * Start Device Tracking
     *
     * @param target printer
     */
    private void executeTrackingDevice(final CNMLDevice target) {
        // Cancels any earlier tracking first, so only the receiver created here gets tracking
        // callbacks.
        CNMLACmnLog.outObjectMethod(3, this, "executeTrackingDevice");
        CNMLDeviceManager.setTrackingReceiver(null);
        CNMLDeviceManager.cancelTrackingDevices();

        // The receiver is built with the main-thread handler and the target device.
        TrackingReceiver receiver = new TrackingReceiver(this, handler, target);
        CNMLDevice device = DeviceHolder.selectedDevice;
        // Replaces the selected device with the target when their MAC addresses match. From
        // onResume the target is the selected device itself, so the holder keeps the same object.
        if (device != null && CNMLJCmnUtil.stringEqual(target.getMacAddress(), device.getMacAddress())) {
            DeviceHolder.selectedDevice = target;
        }
        PrintFlags.instance.reset();

        ArrayList<CNMLDevice> list = new ArrayList<>();
        list.add(target);

        // The receiver is set before tracking starts, and tracking is given a one-element list
        // holding just the target.
        CNMLDeviceManager.setTrackingReceiver(receiver);
        CNMLDeviceManager.trackingDevices(list);
    }

    /**
     * Listener for the port setting dialog.
     */
    public class PortSettingDialogListener extends BaseDialogListener implements CNDECustomDialog.DialogListener {
        public PortSettingDialogListener(TrackingReceiver ignore) {

        }

        @Override
        public void onDialogDismissed(final String tag, final int result) {
        }

        @Override
        public void onDialogShown(final String tag, final AlertDialog alertDialog) {
        }
    }

    /**
     * Additional Update alert listener.
     */
    public class AdditionalUpdateAlertListener extends BaseDialogListener implements CNDEAlertDialog.DialogListener {

        public AdditionalUpdateAlertListener(TrackingReceiver ignore) {

        }

        @Override
        public void onDialogShown(final String tag, final AlertDialog dialog) {
            // nop
        }

        /**
         * Any button ends the flow: the click flag is cleared and the analytics span started in
         * onClick is closed.
         */
        @Override
        public void onDialogDismissed(final String tag, final int button) {
            setClickedFlg(false);
            Analytics.finish("additionalUpdating");
        }
    }

    /**
     * Runs the Additional Update when the progress dialog is shown.
     */
    public class AdditionalUpdateProgressListener extends BaseDialogListener implements CNDEProgressDialog.ProgressDialogListener {

        public AdditionalUpdateProgressListener(TrackingReceiver ignore) {

        }

        /**
         * Starts the print-only Additional Update once the progress dialog is visible, after all
         * device observation is stopped.
         */
        @Override
        public void onDialogShown(final String tag, final AlertDialog dialog) {
            final CNDEDeviceDetailsFragment fragment = CNDEDeviceDetailsFragment.this;
            CNDEDeviceDetailsFragment.stopAllDeviceObservation();

            AdditionalUpdateRefreshListener listener = new AdditionalUpdateRefreshListener(fragment);
            ArrayList<FunctionType> jobTypes = new ArrayList<>(1);
            jobTypes.add(FunctionType.PRINT);
            AdditionalUpdater additionalUpdater = new AdditionalUpdater(fragment.device, jobTypes);
            additionalUpdater.listener = listener;

            fragment.getActivity();
            int result = additionalUpdater.start();
            // Result 3: the listener is detached, the rows are redrawn with result 0 so the
            // timestamp text refreshes, the progress dialog closes and the click flag clears.
            // Result 0 does nothing here, so the listener stays attached. Any other value detaches
            // it, redraws visibility only, and shows a failure alert whose tag
            // RefreshFailureAlertListener matches to clear the flag.
            if (result == 3) {
                additionalUpdater.listener = null;
                CNMLDevice device = DeviceHolder.selectedDevice;
                if (device != null) {
                    fragment.updateSettingUi(device, 0); // display update date
                }
                fragment.dismissProgressDialog();
                Analytics.finish("additionalUpdating");
                fragment.setClickedFlg(false);
            } else if (result != 0) {
                additionalUpdater.listener = null;
                CNMLDevice device = DeviceHolder.selectedDevice;
                if (device != null) {
                    fragment.updateSettingUi(device, result);
                }
                fragment.dismissProgressDialog();
                fragment.showAdditionalUpdateAlert("SELECT_DEVICE_ADDTIONAL_REFRESH_TAG", R.string.gl_AdditionalUpdateFailure, R.string.gl_Ok, 0);
            }

        }

        @Override
        public void onDialogDismissed(final String tag, final int button) {
            // nop
        }

        @Override
        public void onDialogCancelled(final String tag) {
            // nop
        }
    }

    /**
     * Runs the Additional Update for an added device when the progress dialog is shown.
     */
    public class AddDeviceUpdateProgressListener extends BaseDialogListener implements CNDEProgressDialog.ProgressDialogListener {

        public AddDeviceUpdateProgressListener(TrackingReceiver ignore) {

        }

        /**
         * Runs the Additional Update for both SCAN and PRINT job types once the progress dialog is
         * shown.
         */
        @Override
        public void onDialogShown(final String tag, final AlertDialog dialog) {
            final CNDEDeviceDetailsFragment fragment = CNDEDeviceDetailsFragment.this;
            CNMLACmnLog.outObjectMethod(3, fragment, "executeAdditionalUpdateForAddDevice");
            CNDEDeviceDetailsFragment.stopAllDeviceObservation();

            AdditionalUpdateListener listener = new AdditionalUpdateListener(fragment);
            ArrayList<FunctionType> jobTypes = new ArrayList<>(2);
            jobTypes.add(FunctionType.SCAN);
            jobTypes.add(FunctionType.PRINT);
            AdditionalUpdater additionalUpdater = new AdditionalUpdater(fragment.device, jobTypes);
            additionalUpdater.listener = listener;

            fragment.getActivity();
            int result = additionalUpdater.start();
            // For a non-zero result, observation is stopped again and the result is posted to the
            // main handler in an AdditionalUpdateResultRunnable. Unlike the print-only flow, the
            // listener is not detached here.
            if (result != 0) {
                CNDEDeviceDetailsFragment.stopAllDeviceObservation();
                fragment.handler.post(new AdditionalUpdateResultRunnable(fragment, result));
            }
        }

        @Override
        public void onDialogDismissed(final String tag, final int button) {
            // nop
        }

        @Override
        public void onDialogCancelled(final String tag) {
            // nop
        }
    }

    /**
     * Additional Update result alert.
     */
    public class RefreshFailureAlertListener extends BaseDialogListener implements CNDEAlertDialog.DialogListener {

        public RefreshFailureAlertListener(TrackingReceiver ignore) {

        }

        @Override
        public void onDialogShown(final String tag, final AlertDialog dialog) {
            // nop
        }

        /**
         * Only the refresh-failure tag clears the click flag and closes the analytics span;
         * dismissals with any other tag leave both unchanged.
         */
        @Override
        public void onDialogDismissed(final String tag, final int button) {
            if (tag.equals("SELECT_DEVICE_ADDTIONAL_REFRESH_TAG")) {
                setClickedFlg(false);
                Analytics.finish("additionalUpdating");
            }
        }
    }

    /**
     * Set Setting Screen Item status.
     *
     * @param device Device Object.
     * @param result result of the Additional Update
     */
    public final void updateSettingUi(final CNMLDevice device, final int result) {
        CNMLACmnLog.outObjectMethod(3, this, "settingUiItem");

        CNMLDevice selectedDevice = DeviceHolder.selectedDevice;
        if (device == null || selectedDevice == null || !isAdded()) {
            return;
        }

        String deviceMac = device.getMacAddress();
        String selectedMac = selectedDevice.getMacAddress();
        if (deviceMac != null && selectedMac != null) {
            if (!deviceMac.equals(selectedMac)) {
                return;
            }
        } else {
            if (!device.isManuallyRegister()) {
                return;
            }
        }

        // Select Device.
        CNMLDevice cnmlDevice = DeviceHolder.selectedDevice;

        // Each row starts hidden. Row visibility comes from the selected device, but the text
        // below comes from the device argument.
        int vsAdditionalUpdate = View.GONE;
        int vsPortSetting = View.GONE;
        int vsPrintOption = View.GONE;

        if (cnmlDevice != null) {
            // Additional Update is shown only if the device supports it for printing and is not
            // manually registered.
            if (cnmlDevice.isAvailableAdditionalUpdateForPrint() && !cnmlDevice.isManuallyRegister()) {
                vsAdditionalUpdate = View.VISIBLE;
            }
            // Port Setting is shown for any selected device, including manually registered ones.
            vsPortSetting = View.VISIBLE;
            // Print Option needs PDF direct support and a device that is not manually registered.
            if (cnmlDevice.isPDFDirectSupport() && !cnmlDevice.isManuallyRegister()) {
                vsPrintOption = View.VISIBLE;
            }
        }

        // Item View
        if (additionalUpdateFrame != null) {
            additionalUpdateFrame.setVisibility(vsAdditionalUpdate);
        }
        if (portSettingFrame != null) {
            portSettingFrame.setVisibility(vsPortSetting);
        }
        if (printOptionFrame != null) {
            printOptionFrame.setVisibility(vsPrintOption);
        }
        // The text is rewritten only for results 0 and 3; any other result keeps the previous
        // text. A device without print Additional Update gets an empty string.
        if (additionalUpdateText != null && (result == 0 || result == 3)) {
            StringBuilder text = new StringBuilder();
            if (device.isAvailableAdditionalUpdateForPrint()) {
                String itemName = AppContextHolder.context.getString(R.string.gl_AdditionalUpdateLastUpdated);
                if (!CNMLJCmnUtil.isEmpty(itemName)) {
                    text.append(itemName);

                    long time = device.getAdditionalUpdateTimestampForPrint();
                    // A positive timestamp gives label + date + " " + time in the system's locale
                    // formats. Zero or a negative value gives the label plus the "none" string.
                    if (time > 0) {
                        Date date = new Date(time);
                        Context context = AppContextHolder.context;
                        DateFormat system = android.text.format.DateFormat.getDateFormat(context);
                        DateFormat time_format = android.text.format.DateFormat.getTimeFormat(context);
                        String cdate = null;
                        String ctime = null;
                        if (system != null) {
                            cdate = system.format(date);
                        }
                        if (time_format != null) {
                            ctime = time_format.format(date);
                        }
                        // If either formatter is null, only the label is shown, with no partial
                        // date or time.
                        if (cdate != null && ctime != null) {
                            text.append(cdate);
                            text.append(" ");
                            text.append(ctime);
                        }
                    } else {
                        String value = AppContextHolder.context.getString(R.string.gl_AdditionalUpdateLastUpdatedNone);
                        if (!CNMLJCmnUtil.isEmpty(value)) {
                            text.append(value);
                        }
                    }
                }
            }
            additionalUpdateText.setText(text.toString());
        }
    }

    /**
     * Show Alert Dialog (Once).
     *
     * @param fragment owner fragment
     * @param tag      dialog tag
     * @param title    title of alert
     * @param message  message
     * @param button1  button
     */
    public static void showAlertDialogOnce(final CNDEDeviceDetailsFragment fragment, final String tag,
                                           final int title, final int message, final int button1) {
        FragmentManager ft = ScreenRouter.instance.getFragmentManager();
        if (ft == null) {
            return;
        }
        if (ft.findFragmentByTag(tag) == null) {
            CNDEAlertDialog.DialogListener listener = fragment.new DeviceSelectAlertListener(null);
            CNDEAlertDialog dialog = CNDEAlertDialog.newInstanceById(
                    listener, title, message, button1, true);
            DialogShower.show(ft, dialog, tag);
        }
    }

    /**
     * Update Device in Background Process.
     *
     * @param fragment owner fragment
     * @param device   Add Device.
     */
    public static void executeUpdateDevice(final CNDEDeviceDetailsFragment fragment, final CNMLDevice device) {
        // The update receiver is attached before update starts, so results for the listed keys
        // reach this fragment.
        CNMLACmnLog.outObjectMethod(3, fragment, "executeUpdateDevice");
        device.setUpdateReceiver(new UpdateReceiver(fragment));

        List<String> updateKeys = UpdateKeyList.updateKeys;
        device.update(updateKeys);
    }

    /**
     * close ProgressDialog.
     */
    public final void dismissProgressDialog() {
        // The field is cleared even when the inner dialog is null, so repeated calls are no-ops.
        if (progressDialog != null) {
            Dialog dialog = progressDialog.getDialog();
            if (dialog != null) {
                dialog.dismiss();
            }
            progressDialog = null;
        }
    }

    /**
     * Show Alert Dialog (Additional Update Refresh).
     *
     * @param tag     dialog tag
     * @param title   title
     * @param button1 1stbutton
     * @param button2 2ndbutton
     */
    public final void showAdditionalUpdateAlert(final String tag, final int title, final int button1, final int button2) {
        // Shows at most one alert per tag. Its RefreshFailureAlertListener clears the click flag
        // only for the refresh-failure tag.
        FragmentManager ft = ScreenRouter.instance.getFragmentManager();
        if (ft == null) {
            return;
        }
        if (ft.findFragmentByTag(tag) == null) {
            CNDEAlertDialog.DialogListener listener = new RefreshFailureAlertListener(null);
            CNDEAlertDialog alertDialog = CNDEAlertDialog.newInstanceById(
                    listener, title, button1, button2, true);

            DialogShower.show(ft, alertDialog, tag);
        }
    }

    /**
     * Listener for device alerts.
     */
    public class DeviceSelectAlertListener extends BaseDialogListener implements CNDEAlertDialog.DialogListener {

        public DeviceSelectAlertListener(TrackingReceiver ignore) {

        }

        @Override
        public void onDialogShown(final String tag, final AlertDialog dialog) {
            // unused
        }

        @Override
        public void onDialogDismissed(final String tag, final int button) {
            // For the ALERT002 tag, the stored device field is registered, the screen switches to
            // device selection, the flag clears and the analytics span closes. Every other tag
            // only clears the flag.
            if (tag.equals("SELECT_DEVICE_ALERT002_TAG")) {
                AppContextHolder.registerDevice(device);
                switchFragment(ScreenType.DTC001_SELECT_DEVICE);
                setClickedFlg(false);
                Analytics.finish("additionalUpdating");
            } else {
                setClickedFlg(false);
            }
        }
    }

    static {
        // Runs once at class load, before any use of DEFAULT_INDEX.
        DEFAULT_INDEX = 0;
    }
}
