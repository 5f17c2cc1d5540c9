/*
 * Shows the details and printer/scanner status of the device held in DeviceHolder.selectedDevice,
 * and offers NFC, device-details and support-site actions. onActivityCreated looks up the views
 * and attaches click listeners. onResume draws the device through updateDeviceUi and, once per
 * view, may start tracking that device through CNMLDeviceManager with a DeviceTrackingReceiver
 * that gets this fragment, the main-looper handler and the device. Tracking is cancelled and its
 * receiver detached in beforeSwitchFragment, and in onPause unless the switch-fragment flag is
 * set. The base class click flag is checked before any action so that repeated taps are ignored.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.selectdevice;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import c8.DeviceHolder;
import c8.DeviceTrackingReceiver;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseRenderingErrorHandlingFragment;

import util.ViewUtil;

import blestatus.BleDeviceStatus;

import app.PrintFlags;
import j8.AppContextHolder;

import java.util.ArrayList;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import l7.ScreenRouter;

import wifisetup.WifiUtil;

import analytics.Analytics;

import analytics.AnalyticsLogger;

/**
 * Device Setting Page
 */
public class CNDEDeviceSettingFragment extends CNDEBaseRenderingErrorHandlingFragment implements View.OnClickListener {

    /** default value */
    public static final int DEFAULT_VALUE = 0;

    /** Application status information */
    public ScreenRouter appState;

    /**
     * Initial setting flag (for tracking)
     */
    public boolean trackingExecuted;

    /**
     * Close button
     */
    public ImageView closeButton;

    /**
     * Printer Image
     */
    public ImageView printerIcon;

    /**
     * Color image
     */
    public ImageView colorIcon;

    /**
     * Image of feed direction
     */
    public ImageView feedDirectionIcon;

    /**
     * Image of PDF
     */
    public ImageView pdfIcon;

    /**
     * Model name of device
     */
    public TextView modelNameText;

    /**
     * Printer Status
     */
    public ImageView printerStatusIcon;

    /**
     * Text of Printer Status
     */
    public TextView printerStatusText;

    /**
     * Printer Status Message
     */
    public TextView printerStatusMessage;

    /**
     * Scanner Status icon
     */
    public ImageView scannerStatusIcon;

    /**
     * Text of Scanner Status
     */
    public TextView scannerStatusText;

    /**
     * Scanner Status Message
     */
    public TextView scannerStatusMessage;

    /**
     * Port Enable Message
     */
    public TextView portMessage;

    /**
     * Custom name text
     */
    public TextView customNameText;

    /**
     * IP address text
     */
    public TextView ipAddressText;

    /**
     * a mac address text
     */
    public TextView macAddressText;

    /**
     * Main function left icon
     */
    public ImageView leftFunctionIcon;

    /**
     * Main function center icon
     */
    public ImageView centerFunctionIcon;

    /**
     * Main function right icon
     */
    public ImageView rightFunctionIcon;

    /**
     * Handler
     */
    @NonNull
    public final Handler mainHandler2 = new Handler(Looper.getMainLooper());

    /*****************************************************************
     * Lifecycle
     *****************************************************************/

    /**
     * Generator
     */
    public CNDEDeviceSettingFragment() {
        super();
    }

    /**
     * Create View
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sts100_devicesetting, container, false);
    }

    /**
     * Back key processing
     * @return backkey
     */
    @Override
    public boolean onBackKey() {
        boolean ret;
        // When the click flag is already set, the key is swallowed without closing again.
        // Otherwise the flag is set before finish() so that taps or key presses during closing are
        // ignored. Both paths return true.
        if (getClickedFlg()) {
            ret = true;
        } else {
            setClickedFlg(true);
            finish();
            ret = true;
        }
        return ret;
    }

    /**
     * Start the processing after the screen starts
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        appState = ScreenRouter.instance;
        // Cleared for each newly created activity, so onResume starts tracking again for the new
        // view.
        trackingExecuted = false;
        // The current screen is stored as the last fragment type, except for REMOTE_UI, which
        // leaves the earlier value in place.
        if (appState.currentScreen != ScreenRouter.ScreenType.REMOTE_UI) {
            AppContextHolder.lastFragmentType = appState.currentScreen;
        }

        // Fetch resources
        closeButton = (ImageView) getActivity().findViewById(R.id.close_button);
        printerIcon = (ImageView) getActivity().findViewById(R.id.sts100_printer_icon);
        colorIcon = (ImageView) getActivity().findViewById(R.id.sts100_img_deviceColor);
        feedDirectionIcon = (ImageView) getActivity().findViewById(R.id.sts100_img_deviceFeedDirection);
        pdfIcon = (ImageView) getActivity().findViewById(R.id.sts100_img_pdfDirect);
        modelNameText = (TextView)getActivity().findViewById(R.id.sts100_printer_name);
        printerStatusIcon = (ImageView) getActivity().findViewById(R.id.sts100_img_printerStatus);
        printerStatusText = (TextView) getActivity().findViewById(R.id.sts100_text_printerStatus);
        printerStatusMessage = (TextView) getActivity().findViewById(R.id.sts100_text_printerStatus_message);
        scannerStatusIcon = (ImageView) getActivity().findViewById(R.id.sts100_img_scannerStatus);
        scannerStatusText = (TextView) getActivity().findViewById(R.id.sts100_text_scannerStatus);
        scannerStatusMessage = (TextView) getActivity().findViewById(R.id.sts100_text_scannerStatus_message);
        portMessage = (TextView) getActivity().findViewById(R.id.sts100_text_portMessage);
        customNameText = (TextView) getActivity().findViewById(R.id.sts100_txt_printerName_contents);
        ipAddressText = (TextView) getActivity().findViewById(R.id.sts100_txt_ipAddress_contents);
        macAddressText = (TextView) getActivity().findViewById(R.id.sts100_txt_macAddress_contents);

        leftFunctionIcon = (ImageView) getActivity().findViewById(R.id.printer_main_function_icon_left);
        centerFunctionIcon = (ImageView) getActivity().findViewById(R.id.printer_main_function_icon_center);
        rightFunctionIcon = (ImageView) getActivity().findViewById(R.id.printer_main_function_icon_right);
        // Without an activity listener the views are still looked up, but no click listeners are
        // attached, so the close and function icons do nothing.
        if (mActivityListener == null) {
            return;
        }

        // Add listener
        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }

        if (leftFunctionIcon != null) {
            leftFunctionIcon.setOnClickListener(this);
        }
        if (centerFunctionIcon != null) {
            centerFunctionIcon.setOnClickListener(this);
        }
        if (rightFunctionIcon != null) {
            rightFunctionIcon.setOnClickListener(this);
        }
    }

    /**
     * Release memory on the screen
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        CNMLACmnLog.outObjectMethod(2, this, "onDetach");
        // Each released view is then set to null, and updateDeviceUi checks these fields for null,
        // so a later call skips them instead of touching released views.
        ViewUtil.releaseImage(printerIcon);
        ViewUtil.releaseImage(colorIcon);
        ViewUtil.releaseImage(feedDirectionIcon);
        ViewUtil.releaseImage(pdfIcon);
        ViewUtil.releaseImage(printerStatusIcon);
        ViewUtil.releaseImage(scannerStatusIcon);
        ViewUtil.releaseImage(scannerStatusText);
        ViewUtil.releaseImage(scannerStatusMessage);
        printerIcon = null;
        colorIcon = null;
        feedDirectionIcon = null;
        pdfIcon = null;
        printerStatusIcon = null;
        scannerStatusIcon = null;
        scannerStatusText = null;
        scannerStatusMessage = null;
    }

    /**
     * This function is called just before the screen rotation, or just before the Home button.
     */
    @Override
    public void onPause() {
        super.onPause();
        CNMLACmnLog.outObjectMethod(2, this, "onPause");
        // When a fragment switch is under way, tracking is left to beforeSwitchFragment, which
        // also cancels it. In other cases, such as Home or rotation, the receiver is detached
        // first and then tracking is cancelled.
        if (!getSwitchFragmentFlag()) {
            CNMLDeviceManager.setTrackingReceiver(null);
            CNMLDeviceManager.cancelTrackingDevices();
        }
    }

    /**
     * This function is called either after screen rotation or after the Home button is gone.
     */
    @Override
    public void onResume() {
        super.onResume();
        CNMLACmnLog.outObjectMethod(2, this, "onResume");
        CNMLDevice device = DeviceHolder.selectedDevice;
        if (device != null) {
            // DEFAULT_VALUE makes the status rows follow the device's own printer and scanner
            // status values instead of forcing Disconnect.
            updateDeviceUi(device, DEFAULT_VALUE);
            // Tracking is tried only on the first resume after onActivityCreated. A later resume,
            // for example after onPause cancelled tracking, redraws the screen but does not start
            // tracking again.
            if (!trackingExecuted) {
                // Devices registered manually by IP address are never tracked, and neither is any
                // device while DeviceHolder.trackingEnabled is false.
                if (DeviceHolder.trackingEnabled && !device.isManuallyRegister()) {
                    executeTrackingDevice(device);
                }
                trackingExecuted = true;
            }
        }
    }

    /*****************************************************************
     * Functionality
     *****************************************************************/

    /**
     * View renew
     * @param device selected device
     * @param type type
     */
    public final void updateDeviceUi(final CNMLDevice device, final int type) {
        CNMLACmnLog.outObjectMethod(3, this, "settingUiItem");

        CNMLDevice holderDevice = DeviceHolder.selectedDevice;
        // isAdded() is checked because the rest of the method calls getActivity() to read strings.
        if ((device == null) || (holderDevice == null) || !isAdded()) {
            return;
        }
        // check the device that you selected before
        String deviceMacAddress = device.getMacAddress();
        String holderMacAddress = holderDevice.getMacAddress();
        // Updates for other devices are dropped. When both MAC addresses are known they must
        // match. For example, "A" against "B" returns here. When either address is null, only a
        // manually registered device gets through.
        if (deviceMacAddress != null && holderMacAddress != null) {
            if (!deviceMacAddress.equals(holderMacAddress)) {
                return;
            }
        } else if (!device.isManuallyRegister()) {
            return;
        }

        // Printer Image
        if (printerIcon != null) {
            // Manual devices get the generic image. Other devices get the MFP image for function
            // type "0" and the SFP image otherwise. The feed-direction and PDF icons are set only
            // for devices that are not manual.
            if (device.isManuallyRegister()) {
                // Specified in IP address
                ViewUtil.setImageResource(printerIcon, R.drawable.top_ep_other);
            } else {
                if ("0".equals(device.getFunctionType())) {
                    ViewUtil.setImageResource(printerIcon, R.drawable.top_ep_mfp);
                } else {
                    ViewUtil.setImageResource(printerIcon, R.drawable.top_ep_sfp);
                }
                if (feedDirectionIcon != null) {
                    if ("0".equals(device.getPrintFeedDirection())) {
                        ViewUtil.setImageResource(feedDirectionIcon, R.drawable.ic_deviceinfo_a4ltr);
                    } else {
                        // A hidden icon is never made visible again by this method, so it stays
                        // GONE for the life of this view.
                        feedDirectionIcon.setVisibility(View.GONE);
                    }
                }

                if (pdfIcon != null) {
                    if (device.isPDFDirectSupport()) {
                        ViewUtil.setImageResource(pdfIcon, R.drawable.ic_deviceinfo_pdf);
                    } else {
                        pdfIcon.setVisibility(View.GONE);
                    }
                }
            }
        }

        // This is decided by the held selection, not by the argument. For a manual selection the
        // printer status row becomes INVISIBLE, which keeps its space, and the color icon is left
        // unchanged.
        int visibility = View.VISIBLE;
        if (holderDevice.isManuallyRegister()) {
            // Specified in IP address
            visibility = View.INVISIBLE;
        } else {
            // Color space
            if (colorIcon != null) {
                if (device.isColor()) {
                    ViewUtil.setImageResource(colorIcon, R.drawable.ic_deviceinfo_color);
                } else {
                    ViewUtil.setImageResource(colorIcon, R.drawable.ic_deviceinfo_wb);
                }
            }
        }

        // Printer status
        if (printerStatusIcon != null && printerStatusText != null && printerStatusMessage != null) {
            printerStatusIcon.setVisibility(visibility);
            printerStatusText.setVisibility(visibility);
            printerStatusMessage.setVisibility(visibility);
        }

        // Holds any warning text. The scanner block may set it and the printer block may replace
        // it. Whether it is empty decides if portMessage is shown at the end.
        String printerPortText = "";

        // Scanner
        if (scannerStatusIcon != null && scannerStatusText != null
                && scannerStatusMessage != null && portMessage != null) {
            // The scanner row is shown only for scan support type "1" on a device that is not BLE
            // or that supports WebDAV scan. In every other case the row is hidden.
            int scannerStatusVisibility = View.INVISIBLE;
            if ("1".equals(device.getScanSupportType())) {
                if (!((BleDeviceStatus)device).isBleDevice() || device.isWebDAVScanSupport()) {
                    scannerStatusVisibility = View.VISIBLE;
                }
            }
            if (scannerStatusVisibility == View.VISIBLE) {
                String scanner = getActivity().getString(R.string.gl_ScannerKey);
                String statusText = getActivity().getString(R.string.gl_Ready);
                int statusImage = R.drawable.vid0005_statusreadyicon;
                // Disconnect wins when the status is 2, when no Wi-Fi SSID is known, or when the
                // caller passed a type other than DEFAULT_VALUE. Otherwise status 1 gives Warning,
                // and any other value gives Ready. For example, status 1 with an SSID and type 0
                // gives Warning plus a description.
                if ((device.getScannerStatus() == 2) || CNMLJCmnUtil.isEmpty(WifiUtil.getSsid())
                        || type != DEFAULT_VALUE) {
                    statusText = getActivity().getString(R.string.gl_Disconnect);
                    statusImage = R.drawable.vid0005_statusdisconnecticon;

                } else if (device.getScannerStatus() == 1) {
                    statusText = getActivity().getString(R.string.gl_Warning);
                    statusImage = R.drawable.vid0005_statuswarningicon;
                    if (!"1".equals(device.getScanSupportType())) {
                        printerPortText = getActivity().getString(R.string.gl_PrinterStatus_CheckPrinter);
                    } else {
                        printerPortText = getActivity().getString(R.string.gl_WarningDescription);
                    }
                }
                ViewUtil.setImageResource(scannerStatusIcon, statusImage);
                scannerStatusText.setText(scanner);
                scannerStatusMessage.setText(statusText);
            }
            scannerStatusIcon.setVisibility(scannerStatusVisibility);
            scannerStatusText.setVisibility(scannerStatusVisibility);
            scannerStatusMessage.setVisibility(scannerStatusVisibility);
            // This is written even when the text is empty, which clears any warning left over from
            // an earlier call.
            portMessage.setText(printerPortText);
        }

        // Printer status
        if (printerStatusIcon != null && printerStatusText != null
                && printerStatusMessage != null && portMessage != null) {
            String printer = getActivity().getString(R.string.gl_PrinterKey);
            String statusText = getActivity().getString(R.string.gl_Ready);
            int statusImage = R.drawable.vid0005_statusreadyicon;
            // The printer uses the same rules as the scanner, based on getPrinterStatus(): 2, no
            // SSID, or a non-default type gives Disconnect, and 1 gives Warning.
            if ((device.getPrinterStatus() == 2) || CNMLJCmnUtil.isEmpty(WifiUtil.getSsid())
                    || type != DEFAULT_VALUE) {
                statusText = getActivity().getString(R.string.gl_Disconnect);
                statusImage = R.drawable.vid0005_statusdisconnecticon;

            } else if (device.getPrinterStatus() == 1) {
                statusText = getActivity().getString(R.string.gl_Warning);
                statusImage = R.drawable.vid0005_statuswarningicon;
                if (!"1".equals(device.getScanSupportType())) {
                    printerPortText = getActivity().getString(R.string.gl_PrinterStatus_CheckPrinter);
                } else {
                    printerPortText = getActivity().getString(R.string.gl_WarningDescription);
                }
            }
            ViewUtil.setImageResource(printerStatusIcon, statusImage);
            printerStatusText.setText(printer);
            printerStatusMessage.setText(statusText);

            // Only non-empty text is written here. The empty case was already written by the
            // scanner block when that block ran.
            if (!printerPortText.equals("")) {
                portMessage.setText(printerPortText);
            }
        }

        // Column to display the Enable
        if (portMessage != null) {
            int visibilityState;
            // GONE is used rather than INVISIBLE, so the message row takes no space when there is
            // no warning.
            if (TextUtils.isEmpty(printerPortText)) {
                visibilityState = View.GONE;
            } else {
                visibilityState = View.VISIBLE;
            }
            portMessage.setVisibility(visibilityState);
        }

        // Custom name is selected. Otherwise, device name will be selected.
        String customName = device.getCustomName();
        String deviceName = device.getDeviceName();
        // A null or empty custom name falls back to the device name.
        if (CNMLJCmnUtil.isEmpty(customName)) {
            customName = deviceName;
        }

        // Printer settings to be shown in details
        if (customNameText != null && ipAddressText != null && macAddressText != null) {
            modelNameText.setText(device.getModelName());
            customNameText.setText(customName);
            ipAddressText.setText(device.getIpAddress());
            macAddressText.setText(device.getMacAddress());
        }
    }

    /**
     * Processing before screen transition
     * @return Set to true otherwise false
     */
    @Override
    public boolean beforeSwitchFragment() {
        super.beforeSwitchFragment();
        // The receiver is detached before tracking is cancelled, so no tracking results reach this
        // fragment across the switch. The method always returns true.
        CNMLDeviceManager.setTrackingReceiver(null);
        CNMLDeviceManager.cancelTrackingDevices();
        return true;
    }

    /*****************************************************************
     *
     * Screen-specific Implementation
     *
     *****************************************************************/

    /**
     * Return the type of screen
     * @return screen type
     */
    @Override
    public ScreenRouter.ScreenType getFragmentType() {
        return ScreenRouter.ScreenType.STS100_DEVICE_SETTING;
    }

    /*****************************************************************
     * Event handler
     *****************************************************************/

    /**
     * Process to screen click
     * @param view View to be pressed
     */
    @Override
    public void onClick(final View view) {
        if (view == null) {
            return;
        }
        // While another action holds the click flag, every click is ignored.
        if (getClickedFlg()) {
            return;
        }
        if (view.getId() == R.id.close_button) {
            // Close goes through onBackKey, which sets the click flag itself.
            onBackKey();
        } else if (view.getId() == R.id.printer_main_function_icon_left) {
            // The flag is set around a synchronous call and cleared straight after it, so clicks
            // are blocked only while the call runs. The center and right icons follow the same
            // pattern.
            setClickedFlg(true);
            ViewUtil.openNfcDevice(getActivity(), DeviceHolder.selectedDevice);
            setClickedFlg(false);
        } else if (view.getId() == R.id.printer_main_function_icon_center) {
            setClickedFlg(true);
            switchFragment(ScreenRouter.ScreenType.STS001_DEVICE_DETAILS);
            setClickedFlg(false);
        } else if (view.getId() == R.id.printer_main_function_icon_right) {
            setClickedFlg(true);
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getActivity().getString(R.string.Common_SupportSiteUrl)));
            // Analytics are sent only when ViewUtil.startActivity reports that the browser opened.
            // Event 103 is logged for the selected device and flushed. Then "ShowSupportSite" is
            // sent with the default device's model name, or "" when there is none, and a value of
            // 1.
            if (ViewUtil.startActivity(intent, getActivity())) {
                AnalyticsLogger.logEvent(103, DeviceHolder.selectedDevice);
                AnalyticsLogger.flush();
                CNMLDevice device = CNMLDeviceManager.getDefaultDevice();
                String modelName = (device != null && device.getModelName() != null) ? device.getModelName() : "";
                Analytics.getInstance().sendEvent(
                        "ShowSupportSite",
                        modelName, 1L);
            }
            setClickedFlg(false);
        }
    }

    /*****************************************************************
     * Network Manager(Search)
     *****************************************************************/

    /**
     * Detect processing and tracking initialize.
     */
    private void executeTrackingDevice(final CNMLDevice device) {
        CNMLACmnLog.outObjectMethod(3, this, "executeTrackingDevice");

        // The receiver is given the handler bound to the main looper.
        Handler handler = mainHandler2;
        // Tracking stop
        CNMLDeviceManager.setTrackingReceiver(null);
        CNMLDeviceManager.cancelTrackingDevices();
        // Search Results Receiver
        DeviceTrackingReceiver receiver = new DeviceTrackingReceiver(this, handler, device);

        // Temporarily saved the update information
        CNMLDevice holderDevice = DeviceHolder.selectedDevice;

        // swap out only when the selected device and searched device are the same
        if (holderDevice != null) {
            // When the MAC addresses match, the passed device replaces the held selection. From
            // onResume both refer to the same object, so nothing changes.
            if (CNMLJCmnUtil.stringEqual(device.getMacAddress(), holderDevice.getMacAddress())) {
                DeviceHolder.selectedDevice = device;
            }
        }

        // Initialize the tracking flag
        PrintFlags.instance.reset();

        // Tracking always covers exactly this one device.
        ArrayList<CNMLDevice> trackingDeviceList = new ArrayList<>();
        trackingDeviceList.add(device);

        // Start tracking
        CNMLDeviceManager.setTrackingReceiver(receiver);
        CNMLDeviceManager.trackingDevices(trackingDeviceList);
    }
}
