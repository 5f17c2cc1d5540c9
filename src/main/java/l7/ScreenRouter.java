package l7;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import cpb.jp.co.canon.android.cnml.ui.data.CNMLBaseDataFragment;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.data.CNDEBleLoginDataFragment;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.data.CNDEBleLollipopDataFragment;

/**
 * The business-printer module's screen manager: MainActivity hands it a weak reference to itself,
 * and each screen change replaces the activity's fragment with the one of the screen type. The
 * several names it is reached by (instance, appState, navigator ...) are one object.
 */
public final class ScreenRouter {

    /**
     * MainActivity picks its start branch by ordinal (next_fragment extra): keep the order.
     */
    public enum ScreenType {
        DUMMY_VIEW, TOP001_TOP, HOM003_SPLASH, SCN001_DEA_SCAN_TOP, SCN004_WEBDAV,
        SCN007_PREVIEW_SCAN, SCN023_MEAP_NOT_INSTALL, SCN024_MEAP_NOT_ENSURE, PRINT_RELEASE,
        DEVICE_VNC, CAMERA_APP, SCN007_PREVIEW_LOCAL, SCN007_PREVIEW_CAMERA,
        SCN003_DEA_SCAN_CONTINUE, SCN025_WEBDAV_MEAP, SET_CAPTURE_REVISE_SETTING,
        SET_CAPTURE_TRAPEZOID_REVISE_SETTING, QRCODE_GUIDE, QRCODE_READING, QRCODE_RESULT,
        DTC035_WIRELESS_LAN_SETTING_GUIDE, DTC015_MANUAL_SEARCH, DTC001_SELECT_DEVICE, REMOTE_UI,
        APPOLON_SEND_BASE, APPOLON_COPY_BASE, APPOLON_FAX_BASE, ABT001_INFORMATION, ABT004_LICENCE,
        ABT006_ABOUT_APPLICATION, APPOLON001_JOBLIST, APPOLON005_INPUT_JOBNAME,
        APPOLON007_SEND_PERFORM_JOB, APPOLON008_SEND_SETTING, APPOLON009_SEND_SETTING_DESTINATION,
        APPOLON010_SEND_SETTING_MAIL_CONTENTS, APPOLON011_SEND_SETTING_ADD_JOB,
        APPOLON013_COPY_PERFORM_JOB, APPOLON014_COPY_SETTING, APPOLON015_COPY_ADD_JOB,
        APPOLON021_FAX_PERFORM_JOB, MAIN_PREVIEW_VIEW, APPOLON022_FAX_SETTING,
        APPOLON023_FAX_SETTING_ADD_JOB, APPOLON024_FAX_SETTING_NUMBER, BLE001_SEARCH,
        BLE001_SENSITIVITY_SETTING_GUIDE, BLE025_LOGIN, BLE029_BLE_CODE_GUIDE, BLE030_BLE_CONNECTING,
        CMS003_MAIN_SCREEN, COLOR_MODE_SETTING_VIEW, DATE, DIRECT_CONNECT, DTC002_AUTO_SEARCH,
        DUPLEX_VIEW, JOB_ACCOUNT_SETTING_VIEW, JOB_PROCESS_SETTING_VIEW, OTHER_FUNCTIONS, PAGE_LAYOUT,
        PAPER_FEED_SETTING_VIEW, PAPER_SIZE_SETTING_VIEW, PREVIEW_METHOD_SETTING_VIEW,
        PRINT_RANGE_SETTING_VIEW, PRINT_SETTING_VIEW, RESOLUTION_VIEW, REVERSE_PRINT,
        SAVE_SETTING_VIEW, SECURED_SETTING_VIEW, SEND_PROVIDE_ADDRESS, SET001_APP_SETTING, SHIFT_SORT,
        STAPLE_SETTING_VIEW, STS001_DEVICE_DETAILS, STS100_DEVICE_SETTING, URL_SHARE,
        USER_AUTHENTICATION_SETTING_VIEW, USER_MANAGEMENT_SETTING_VIEW, WEB_CLOUD_EULA_VIEW,
        ZOOM_PREVIEW_VIEW, BLE036_LOGIN_SENSITIVITY_SETTING_GUIDE
    }

    public static final ScreenRouter instance = new ScreenRouter();
    public static final ScreenRouter INSTANCE = instance;
    public static final ScreenRouter appState = instance;
    public static final ScreenRouter appStateHolder = instance;
    public static final ScreenRouter AppStateHolder = instance;
    public static final ScreenRouter navigator = instance;
    public static final ScreenRouter ScreenNavigator = instance;
    public static final ScreenRouter NAVI = instance;
    public static final ScreenRouter DEFAULT = instance;

    private static final String CMS = "cpb.jp.co.canon.oip.android.cms.ui.fragment.";

    public WeakReference<Activity> activityRef;
    public Fragment currentFragment;
    public ScreenType currentScreen = ScreenType.DUMMY_VIEW;
    public ScreenType previousScreen;

    /**
     * The type of currentFragment. While that screen is created it still sees the screen it came from as
     * currentScreen; it becomes currentScreen once it has started.
     */
    public ScreenType startingScreen;
    private final FragmentManager.FragmentLifecycleCallbacks screenStarts = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentStarted(@NonNull FragmentManager manager, @NonNull Fragment fragment) {
            if (fragment == currentFragment) {
                currentScreen = startingScreen;
            }
        }
    };

    private ScreenRouter() {
    }

    /** The fragment class shown for a screen type, or null for one that has no screen. */
    static String fragmentClass(ScreenType type) {
        switch (type) {
            case DUMMY_VIEW: return CMS + "base.CNDEDummyFragment";
            case TOP001_TOP: case CMS003_MAIN_SCREEN: return CMS + "top.CNDETopFragment";
            case HOM003_SPLASH: return CMS + "top.CNDESplashFragment";
            case OTHER_FUNCTIONS: return CMS + "top.CNDEOtherFunctionsFragment";
            case REMOTE_UI: return CMS + "top.CNDERemoteUiFragment";
            case URL_SHARE: return CMS + "top.CNDEUrlShareFragment";
            case SCN001_DEA_SCAN_TOP: return CMS + "scan.dea.CNDEDeaScanTopFragment";
            case SCN003_DEA_SCAN_CONTINUE: return CMS + "scan.dea.CNDEDeaScanContinueFragment";
            case SCN004_WEBDAV: return CMS + "scan.webdav.CNDEWebDAVFragment";
            case SCN023_MEAP_NOT_INSTALL: return CMS + "scan.meap.CNDEWebDAVNotInstallFragment";
            case SCN024_MEAP_NOT_ENSURE: return CMS + "scan.meap.CNDEWebDAVNotEnsureFragment";
            case SCN025_WEBDAV_MEAP: return CMS + "scan.meap.CNDEWebDAVMEAPFragment";
            case SCN007_PREVIEW_SCAN: case SCN007_PREVIEW_LOCAL: case SCN007_PREVIEW_CAMERA:
                return CMS + "preview.CNDEPreviewFragment";
            case MAIN_PREVIEW_VIEW: return "app.printpreview.PrintPreviewFragment";
            case ZOOM_PREVIEW_VIEW: return "app.printpreview.ZoomPreviewFragment";
            case PRINT_RELEASE: return CMS + "printrelease.CNDEPrintReleaseFragment";
            case DEVICE_VNC: return CMS + "vnc.CNDEVncFragment";
            case CAMERA_APP: return CMS + "capture.CNDECaptureFragment";
            case SET_CAPTURE_REVISE_SETTING: return CMS + "capture.CNDECaptureReviseFragment";
            case SET_CAPTURE_TRAPEZOID_REVISE_SETTING: return CMS + "capture.CEDECaptureTrapezoidReviseFragment";
            case QRCODE_GUIDE: return CMS + "qrcode.CNDEQrCodeGuideFragment";
            case QRCODE_READING: return CMS + "qrcode.CNDEReadQrCodeFragment";
            case QRCODE_RESULT: return CMS + "qrcode.CNDEQrCodeResultFragment";
            case DTC001_SELECT_DEVICE: return CMS + "selectdevice.CNDESelectDeviceFragment";
            case DTC002_AUTO_SEARCH: return CMS + "selectdevice.CNDEAutoSearchFragment";
            case DTC015_MANUAL_SEARCH: return CMS + "selectdevice.CNDEManualSearchFragment";
            case DTC035_WIRELESS_LAN_SETTING_GUIDE: return CMS + "selectdevice.CNDEWirelessLANSettingGuideFragment";
            case STS001_DEVICE_DETAILS: return CMS + "selectdevice.CNDEDeviceDetailsFragment";
            case STS100_DEVICE_SETTING: return CMS + "selectdevice.CNDEDeviceSettingFragment";
            case ABT001_INFORMATION: return CMS + "information.CNDEInformationFragment";
            case ABT004_LICENCE: return CMS + "information.CNDELicenceFragment";
            case ABT006_ABOUT_APPLICATION: return CMS + "information.CNDEAboutApplicationFragment";
            case BLE001_SEARCH: return CMS + "ble.CNDEBLESearchFragment";
            case BLE001_SENSITIVITY_SETTING_GUIDE: return CMS + "ble.CNDEBleSensitivitySettingGuideFragment";
            case BLE025_LOGIN: return CMS + "ble.CNDEBLELoginFragment";
            case BLE029_BLE_CODE_GUIDE: return CMS + "ble.CNDEBleCodeGuideFragment";
            case BLE030_BLE_CONNECTING: return CMS + "ble.CNDEBleConnectingFragment";
            case BLE036_LOGIN_SENSITIVITY_SETTING_GUIDE: return CMS + "ble.CNDEBleLoginSensitivitySettingGuideFragment";
            case DIRECT_CONNECT: return CMS + "ble.CNDEBleDirectConnectionFragment";
            case SEND_PROVIDE_ADDRESS: return CMS + "provideaddress.CNDEProvideAddressFragment";
            case SET001_APP_SETTING: return CMS + "setting.CNDEAppSettingFragment";
            case WEB_CLOUD_EULA_VIEW: return CMS + "web.CNDEWebCloudEulaFragment";
            case PRINT_SETTING_VIEW: return "ui.settings.PrintSettingFragment";
            case COLOR_MODE_SETTING_VIEW: return "ui.settings.ColorModeFragment";
            case PAPER_FEED_SETTING_VIEW: return "ui.settings.InputSlotFragment";
            case JOB_ACCOUNT_SETTING_VIEW: return "ui.settings.JobAccountFragment";
            case JOB_PROCESS_SETTING_VIEW: return "ui.settings.JobSettingFragment";
            case PAPER_SIZE_SETTING_VIEW: return "ui.settings.PaperSizeFragment";
            case PREVIEW_METHOD_SETTING_VIEW: return "ui.settings.PreviewMethodSettingFragment";
            case PRINT_RANGE_SETTING_VIEW: return "ui.settings.PrintRangeSettingFragment";
            case SAVE_SETTING_VIEW: return "ui.settings.SaveSettingFragment";
            case SECURED_SETTING_VIEW: return "ui.settings.SecuredSettingFragment";
            case STAPLE_SETTING_VIEW: return "ui.settings.StapleSettingFragment";
            case USER_AUTHENTICATION_SETTING_VIEW: return "ui.settings.UserManagementFragment";
            case USER_MANAGEMENT_SETTING_VIEW: return "ui.settings.JobProcessSettingFragment";
            case DATE: return "ui.settings.DateFragment";
            case DUPLEX_VIEW: return "ui.settings.DuplexFragment";
            case PAGE_LAYOUT: return "ui.settings.PageLayoutFragment";
            case RESOLUTION_VIEW: return "ui.settings.ResolutionSettingFragment";
            case REVERSE_PRINT: return "ui.settings.ReversePrintSettingFragment";
            case SHIFT_SORT: return "ui.settings.OutputPartitionFragment";
            case APPOLON005_INPUT_JOBNAME: return "app.devices.JobButtonNameFragment";
            case APPOLON001_JOBLIST: return "app.devices.JobButtonFragment";
            case APPOLON007_SEND_PERFORM_JOB: case APPOLON008_SEND_SETTING: return "app.send.SendSettingFragment";
            case APPOLON009_SEND_SETTING_DESTINATION: return "app.send.SendDestinationFragment";
            case APPOLON010_SEND_SETTING_MAIL_CONTENTS: return "app.send.SendSettingFragment2";
            case APPOLON011_SEND_SETTING_ADD_JOB: return "app.send.SendSettingsFragment";
            case APPOLON013_COPY_PERFORM_JOB: return "app.copy.CopyJobFragment";
            case APPOLON014_COPY_SETTING: case APPOLON015_COPY_ADD_JOB: return "app.copy.CopySettingsFragment2";
            case APPOLON021_FAX_PERFORM_JOB: case APPOLON022_FAX_SETTING: return "app.fax.settings.FaxJobSettingsFragment";
            case APPOLON023_FAX_SETTING_ADD_JOB: return "app.fax.settings.FaxJobSettingFragment";
            case APPOLON024_FAX_SETTING_NUMBER: return "app.fax.settings.FaxDestinationFragment";
            default: return null;
        }
    }

    private FragmentActivity activity() {
        Activity activity = activityRef != null ? activityRef.get() : null;
        return activity instanceof FragmentActivity ? (FragmentActivity) activity : null;
    }

    public Activity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    public FragmentManager getFragmentManager() {
        FragmentActivity activity = activity();
        return activity != null ? activity.getSupportFragmentManager() : null;
    }

    public FragmentManager currentFragmentManager() {
        return getFragmentManager();
    }

    public FragmentManager getManager() {
        return getFragmentManager();
    }

    /** Shows the screen of type; key and data, when given, are its arguments. */
    public boolean navigate(ScreenType type, String key, Parcelable data) {
        Bundle args = null;
        if (key != null) {
            args = new Bundle();
            args.putParcelable(key, data);
        }
        return show(activity(), type, args);
    }

    private boolean show(FragmentActivity activity, ScreenType type, Bundle args) {
        String name = type != null ? fragmentClass(type) : null;
        if (activity == null || name == null || activity.isFinishing()) {
            return false;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment fragment = manager.getFragmentFactory().instantiate(activity.getClassLoader(), name);
        if (args != null) {
            fragment.setArguments(args);
        }
        previousScreen = currentScreen;
        currentFragment = fragment;
        startingScreen = type;
        manager.unregisterFragmentLifecycleCallbacks(screenStarts);
        manager.registerFragmentLifecycleCallbacks(screenStarts, false);
        manager.beginTransaction()
                .replace(android.R.id.content, fragment, type.name())
                .commitAllowingStateLoss();
        return true;
    }

    public boolean navigateTo(ScreenType type, String key, Parcelable data) {
        return navigate(type, key, data);
    }

    public boolean changeScreen(ScreenType type, String key, Parcelable data) {
        return navigate(type, key, data);
    }

    public boolean changeView(ScreenType type, String key, Parcelable data) {
        return navigate(type, key, data);
    }

    public boolean moveTo(ScreenType type, String key, Parcelable data) {
        return navigate(type, key, data);
    }

    public boolean showScreen(ScreenType type, String key, Parcelable data) {
        return navigate(type, key, data);
    }

    public boolean switchScreen(ScreenType type, String key, Parcelable data) {
        return navigate(type, key, data);
    }

    public boolean switchFragment(ScreenType type, String key, Parcelable data) {
        return navigate(type, key, data);
    }

    public boolean openScreen(ScreenType type, String key, Parcelable data) {
        return navigate(type, key, data);
    }

    public boolean replace(ScreenType type, String key, Parcelable data) {
        return navigate(type, key, data);
    }

    public boolean transitionToWithArgs(ScreenType type, String key, Parcelable data) {
        return navigate(type, key, data);
    }

    /** Goes (back) to the screen of type, with no arguments. */
    public boolean navigateTo(ScreenType type) {
        return navigate(type, null, null);
    }

    public boolean backTo(ScreenType type) {
        return navigate(type, null, null);
    }

    public boolean returnToScreen(ScreenType type) {
        return navigate(type, null, null);
    }

    public boolean navigateBack(ScreenType type) {
        return navigate(type, null, null);
    }

    public boolean transitionTo(ScreenType type) {
        return navigate(type, null, null);
    }

    public boolean setScreen(ScreenType type) {
        return navigate(type, null, null);
    }

    public boolean returnToTop() {
        return navigate(ScreenType.TOP001_TOP, null, null);
    }

    /** The same change, on the activity the caller names. */
    public boolean changeScreen(Activity activity, ScreenType type, String key, Parcelable data) {
        if (activity != null && activity() != activity) {
            activityRef = new WeakReference<>(activity);
        }
        return navigate(type, key, data);
    }

    public boolean changeFragment(Activity activity, ScreenType type, String key, Parcelable data) {
        return changeScreen(activity, type, key, data);
    }

    public boolean navigate(Activity activity, ScreenType type, String key, Parcelable data) {
        return changeScreen(activity, type, key, data);
    }

    public boolean navigateTo(Activity activity, ScreenType type, String key, Parcelable data) {
        return changeScreen(activity, type, key, data);
    }

    public boolean switchScreen(Activity activity, ScreenType type, String key, Parcelable data) {
        return changeScreen(activity, type, key, data);
    }

    public boolean switchFragment(Activity activity, ScreenType type, String key, Parcelable data) {
        return changeScreen(activity, type, key, data);
    }

    public boolean navigate(Activity activity, ScreenType type, Map<String, ?> params) {
        return show(activity, type, params);
    }

    public boolean showScreen(Activity activity, ScreenType type, Map<String, ?> params) {
        return show(activity, type, params);
    }

    public boolean replaceScreen(Activity activity, ScreenType type, String key, Parcelable data) {
        return changeScreen(activity, type, key, data);
    }

    public boolean navigateBackToScreen(Activity activity, ScreenType type, String key, Parcelable data) {
        return changeScreen(activity, type, key, data);
    }

    /** Shows the screen of type with each entry of params as an argument. */
    public boolean show(Activity activity, ScreenType type, Map<String, ?> params) {
        if (activity != null && activity() != activity) {
            activityRef = new WeakReference<>(activity);
        }
        return show(activity(), type, toBundle(params));
    }

    /** Shows the current screen again with params as its arguments. */
    public boolean navigateWithArgs(Map<String, ?> params) {
        return show(activity(), currentScreen, toBundle(params));
    }

    private static Bundle toBundle(Map<String, ?> params) {
        if (params == null) {
            return null;
        }
        Bundle args = new Bundle();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Parcelable) {
                args.putParcelable(entry.getKey(), (Parcelable) value);
            } else {
                args.putSerializable(entry.getKey(), (Serializable) value);
            }
        }
        return args;
    }

    public Fragment findFragment(String tag) {
        FragmentManager manager = getFragmentManager();
        return manager != null ? manager.findFragmentByTag(tag) : null;
    }

    /** The BLE screens' data fragments added by findDataFragment, and the fragment manager they went to. */
    private final Map<String, Fragment> addedDataFragments = new HashMap<>();
    private FragmentManager dataFragmentManager;

    /**
     * The data fragment under tag. A BLE screen's data fragment (tag BLE_..._DATA) is added on its first lookup and
     * kept for the screens after it: the login screens' (tags with LOGIN) gather login data, the others scan results.
     */
    public CNMLBaseDataFragment findDataFragment(String tag) {
        Fragment fragment = findFragment(tag);
        FragmentManager manager = getFragmentManager();
        if (fragment == null && manager != null && tag != null && tag.startsWith("BLE_") && tag.endsWith("_DATA")) {
            if (manager != dataFragmentManager) {
                addedDataFragments.clear();
                dataFragmentManager = manager;
            }
            fragment = addedDataFragments.get(tag);
            if (fragment == null) {
                fragment = tag.contains("LOGIN") ? new CNDEBleLoginDataFragment() : new CNDEBleLollipopDataFragment();
                addedDataFragments.put(tag, fragment);
                manager.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
            }
        }
        return fragment instanceof CNMLBaseDataFragment ? (CNMLBaseDataFragment) fragment : null;
    }

    public CNMLBaseDataFragment getDataFragment(String tag) {
        return findDataFragment(tag);
    }

    public CNMLBaseDataFragment getFragment(String tag) {
        return findDataFragment(tag);
    }

    public boolean isDialogShowing(String tag) {
        return findFragment(tag) != null;
    }

    public boolean hasDialog(String tag) {
        return isDialogShowing(tag);
    }

    public void finishWithResult(int resultCode, Intent data) {
        Activity activity = activity();
        if (activity != null) {
            activity.setResult(resultCode, data);
            activity.finish();
        }
    }

    public void finish() {
        Activity activity = activity();
        if (activity != null) {
            activity.finish();
        }
    }

    /** When the module was opened by a cooperating app, going back ends its activity. */
    public void finishApplication() {
        finish();
    }

    public void popBack() {
        finish();
    }

    public void openCooperationApp() {
        finish();
    }

    public void clearHistory() {
        finish();
    }
}
