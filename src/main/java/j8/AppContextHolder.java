package j8;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;
import java.util.Map;

import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import l7.ScreenRouter.ScreenType;

/**
 * The business-printer module's shared state between its screens: the application context, the
 * screens to return to, the pending devices and documents, and the launch flags.
 */
public final class AppContextHolder {

    public static final ScreenType HOME_SCREEN = ScreenType.TOP001_TOP;
    public static final ScreenType VNC_EXIT_SCREEN = ScreenType.TOP001_TOP;

    public static Context context = currentApplication();
    public static Context appContext = context;

    // Screens to return to or come from.
    public static ScreenType homeScreen = ScreenType.TOP001_TOP;
    public static ScreenType topScreen;
    public static ScreenType currentScreen;
    public static ScreenType currentScreenType;
    public static ScreenType previousScreen;
    public static ScreenType previousType;
    public static ScreenType nextScreen;
    public static ScreenType returnScreen;
    public static ScreenType returnScreenType;
    public static ScreenType backScreen;
    public static ScreenType backTarget;
    public static ScreenType beforeScreenType;
    public static ScreenType sourceScreen;
    public static ScreenType cancelScreen;
    public static ScreenType guideExitScreen;
    public static ScreenType lastFragmentType;
    public static ScreenType topFragmentType;
    public static ScreenType bleLoginType;
    public static ScreenType bleReturnScreen;
    public static ScreenType bleReturnType;
    public static ScreenType qrCallerScreen;
    public static ScreenType qrReturnType;
    public static ScreenType directConnectReturn;
    public static ScreenType directConnectType;
    public static ScreenType sendAddressType;
    public static ScreenType sendProvideReturn;

    // Devices.
    public static CNMLDevice selectedDevice;
    public static CNMLDevice currentDevice;
    public static CNMLDevice additionalDevice;
    public static CNMLDevice errorDevice;
    public static CNMLDevice lastDevice;
    public static CNMLDevice sourceDevice;
    public static CNMLDevice pendingDevice;
    public static CNMLDevice pendingDeviceForSDK26;

    // Documents and previews (their item types belong to the module's document classes).
    public static List previewItems;
    public static List cachedFiles;
    public static List pendingFiles;
    public static Object captureItem;
    public static Object selectedPreview;
    public static Object documentProvider;
    public static Object printFileSettings;
    public static Object pendingSettings;
    public static Object sessionData;
    public static Map<String, Integer> iconIdMap;
    public static PlayerMode playerMode;
    public static String pdfPassword;
    public static String explicitSavePath;
    public static List<Uri> sharedUris;

    // Launch and pending requests.
    public static int appLaunchState;
    public static String launchAction;
    public static List<Uri> launchUris;
    public static Object pendingIntentState;
    public static Bundle pendingBundle;
    public static boolean pendingError;
    public static int pendingErrorId;
    public static String remoteUiUrl;
    public static String shareUrl;

    // Flags.
    public static boolean delayAlerts;
    public static boolean debugMode;
    public static boolean debugEnabled;
    public static boolean demoMode;
    public static boolean simulationMode;
    public static boolean enabled;
    public static boolean expirationCheckEnabled;
    public static boolean dp2DesignEnabled;
    public static boolean transitionEnabled = true;
    public static boolean skipDeviceCheck;
    public static boolean keepConnection;
    public static boolean tiffMode;
    public static boolean isAutoScan;
    public static boolean isPreviewMode;
    public static boolean isExternalRequest;
    public static boolean previewEnabled;
    public static boolean autoExecute;
    public static boolean autoExecuteEnabled;

    /** A player (slide show) mode over the preview list. */
    public static final class PlayerMode {
        public boolean enabled;
    }

    private AppContextHolder() {
    }

    private static Context currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public static boolean isReady() {
        return context != null;
    }

    public static boolean isInvalid() {
        return !isReady();
    }

    public static boolean canResolveIntent(Intent intent) {
        return context != null && intent != null
                && intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static PackageInfo getPackageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }

    /** Registers the device and makes it the selected one. */
    public static void registerDevice(CNMLDevice device) {
        if (device != null) {
            CNMLDeviceManager.registerDevice(device);
            setCurrentDevice(device);
        }
    }

    public static void setCurrentDevice(CNMLDevice device) {
        CNMLDeviceManager.setDefaultDevice(device);
        CNMLDeviceManager.savePreference();
    }

    /** Forgets the preview screen's documents. */
    public static void clear() {
        previewItems = null;
        captureItem = null;
        iconIdMap = null;
        documentProvider = null;
        pdfPassword = null;
        isExternalRequest = false;
    }

    /** Forgets a finished scan's previews. */
    public static void reset() {
        previewItems = null;
        selectedPreview = null;
        isPreviewMode = false;
        isAutoScan = false;
    }

    /** Forgets the requests that wait for the top screen. */
    public static void clearPending() {
        pendingIntentState = null;
        pendingBundle = null;
    }

    /** Starts a scan to a WebDAV server afresh. */
    public static void initialize() {
        previewItems = null;
        pendingSettings = null;
        previewEnabled = false;
    }
}
