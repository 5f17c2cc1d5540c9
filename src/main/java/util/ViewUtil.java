package util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import java.util.List;

import app.document.FileEntry;
import jp.co.fenrovex.android.cnml.file.util.CNMLFileUtil;
import l7.ScreenRouter;

import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEAlertDialog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import jp.co.fenrovex.android.cnml.CNMLManager;

/** View helpers and the screen state that the business-printer screens share. */
public final class ViewUtil {
    public static final String TAG = "ViewUtil";

    /** The SSL error dialog is skipped and the error accepted. */
    public static boolean skipSslConfirmation = false;
    /** The print-release certificate has been checked. */
    public static boolean certificateChecked = false;
    /** The network was changed by a QR code connection. */
    public static boolean networkChangedByQr = false;
    /** The guide waiting to be shown; null when none. */
    public static Object pendingGuide = null;
    /** How the scan top screen opens next: 1 afresh, or what the scan-continue screen chose (2 or 3). */
    public static int nextAction = 1;
    /** The page number of the scan in progress. */
    public static int pageNumber = 0;
    /** The last file the scan in progress delivered; null when none. */
    public static app.document.FileEntry<?> lastFile = null;
    /** The scan settings the scan top screen keeps between its openings. */
    public static scansettings.ScanSettings sharedSettings = null;
    /** The view a scan screen's last tap went to and that tap's state; cleared when a scan starts. */
    public static android.view.View clickTarget = null;
    public static int clickState = 0;
    /** The build number the information screen can show in place of the version. */
    public static String buildNumber = "";
    /** The screen the document preview returns to; the remote UI is never recorded here. */
    public static ScreenRouter.ScreenType lastScreen;
    /** Data kept for the document preview's next screens; dropped when the preview ends. */
    public static Object pendingData;
    /** The trapezoid revise screen's state, handed to and back from the capture revise screen. */
    public static app.capture.PageData trapezoidReviseState = null;
    /** The paper name (A4 or Letter) that a captured document is to be printed on. */
    public static String paperSizeName = null;
    /** A captured document is on its way to the preview. */
    public static boolean capturing = false;

    private static boolean qrSearching = false;

    private ViewUtil() {
    }

    /** The items print as one job when each is an image file. */
    public static boolean canCreatePrintJob(List<?> items) {
        if (items == null || items.isEmpty()) {
            return false;
        }
        for (Object item : items) {
            if (!(item instanceof FileEntry) || !CNMLFileUtil.isImage(((FileEntry<?>) item).getFileType())) {
                return false;
            }
        }
        return true;
    }

    public static void setCapturing(boolean value) {
        capturing = value;
    }

    public static void setQrSearching(boolean searching) {
        qrSearching = searching;
    }

    /** A printer is being looked for from a standard-format QR code. */
    public static boolean isQrSearching() {
        return qrSearching;
    }

    /** True when a screen reader (touch exploration) is on. */
    public static boolean isScreenReaderOn() {
        Context context = CNMLManager.getContext();
        if (context == null) {
            return false;
        }
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }

    /** True when the battery saver is on. */
    public static boolean isBatterySaverOn() {
        Context context = CNMLManager.getContext();
        if (context == null) {
            return false;
        }
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return manager != null && manager.isPowerSaveMode();
    }

    public static Display getDefaultDisplay(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return manager == null ? null : manager.getDefaultDisplay();
    }

    /** Opens the URL held in the string resource in a browser. */
    public static void openUrl(Activity activity, int urlResId) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(urlResId)));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app opens the URL: nothing is shown.
        }
    }

    public static void setImageResource(ImageView view, int resId) {
        if (view != null) {
            view.setImageResource(resId);
        }
    }

    public static void setBackgroundResource(View view, int resId) {
        if (view != null) {
            view.setBackgroundResource(resId);
        }
    }

    /** Drops the view's image and background so their bitmaps can be freed. */
    public static void releaseImage(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        view.setBackground(null);
    }

    /** Sets the image of an ImageView; any other view is left as it is. */
    public static void setViewImage(View view, int resId) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        }
    }

    /** Puts the drawables beside the text, by resource id (0 for none). */
    public static void setCompoundDrawables(TextView view, int left, int top, int right, int bottom) {
        if (view != null) {
            view.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        }
    }

    public static void setText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
        }
    }

    public static void show(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /** What a screen reader says for the view: the parts joined in order. */
    public static void setContentDescriptions(View view, List<String> descriptions) {
        if (view != null && descriptions != null) {
            view.setContentDescription(String.join(", ", descriptions));
        }
    }

    public static void setKeepScreenOn(Activity activity, boolean keepOn) {
        if (activity == null) {
            return;
        }
        if (keepOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /** True on a tablet-sized screen (smallest width 600dp or more). */
    public static boolean isTablet() {
        Context context = CNMLManager.getContext();
        return context != null && context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** True for the back transition type (2); the screens pass 1 when they move forward. */
    public static boolean isBackTransition(int transition) {
        return transition == 2;
    }

    /** Shows that the touched device cannot be used; false when no dialog could be shown. */
    public static boolean showNfcTouchAlert(FragmentManager manager, int result, CNDEAlertDialog.DialogListener listener) {
        if (manager == null || manager.findFragmentByTag("NFC_TOUCH_ALERT_TAG") != null) {
            return false;
        }
        CNDEAlertDialog.newInstanceById(listener, R.string.ms_NfcTouchNotSupported, R.string.gl_Ok, 0, true)
                .addFragmentAllowingStateLoss(manager, "NFC_TOUCH_ALERT_TAG");
        return true;
    }

    /** Opens the device's web page in a browser. */
    public static void openNfcDevice(Activity activity, CNMLDevice device) {
        if (activity == null || device == null || device.getAddress() == null) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + device.getAddress() + "/")));
        } catch (ActivityNotFoundException e) {
            // No app opens the URL: nothing is shown.
        }
    }

    /** Most devices the device list holds; the search screens refuse a further registration. */
    public static final int MAX_REGISTERED_DEVICES = 30;

    /** Starts the activity; returns false when no app handles the intent. */
    public static boolean startActivity(Intent intent, Activity activity) {
        if (activity == null || intent == null) {
            return false;
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** Opens the system Wi-Fi settings. */
    public static void openWifiSettings(Activity activity) {
        startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS), activity);
    }

    /** Whether the device list already holds as many devices as it may. */
    public static boolean isDeviceLimitReached() {
        return jp.co.fenrovex.android.cnml.device.CNMLDeviceManager.getRegisteredDevices().size()
                >= MAX_REGISTERED_DEVICES;
    }

    /** The BLE device chosen on a search screen, for the connecting screens. */
    public static n7.SelectedDeviceInfo selectedDeviceInfo = null;
    /** The RSSI offset the login scan uses for a targeted device: none, as the search scan does. */
    public static int defaultRssiOffset = 0;

    /**
     * Goes back to the app that launched this one by intent, telling it status. False when the
     * caller is not known or cannot be started.
     */
    public static boolean launchCooperationSource(int status) {
        Context context = j8.AppContextHolder.appContext;
        java.util.HashMap<String, String> extras = prefs.AppPrefsStore.getInstance().extras;
        String packageName = extras.get("SourcePackage");
        String className = extras.get("SourceClass");
        if (context == null || packageName == null || className == null || extras.get("Version") == null
                || packageName.equals(context.getPackageName())) {
            return false;
        }
        Intent intent = new Intent();
        intent.setClassName(packageName, className);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("version", 100);
        intent.putExtra("status", status);
        intent.putExtra("SourcePackage", context.getPackageName());
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
