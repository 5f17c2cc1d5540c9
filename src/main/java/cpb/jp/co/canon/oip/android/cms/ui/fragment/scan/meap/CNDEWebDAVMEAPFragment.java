/*
 * Drives a scan screen that reads the scan options of the default device, lets the user change
 * them through dialogs, then runs a scan whose files come back over a local file server that this
 * fragment starts. Options flow from the DisplayNameFormatter into parallel name arrays and
 * selected indexes, which buildSettingItems and updateSettingItem turn into list rows; each change
 * is checked with hasConflict and may raise an alert that converts color mode or resolution.
 * Pressing scan tracks the default device, and the tracking callback starts the file server and
 * then the device scan. The device-finish and file-received callbacks can arrive in either order
 * and meet through waitingForDevice, the second one calling onScanJobEnd, which logs analytics and
 * then shows an alert or starts status observation that leads to preview. Callbacks hop to
 * mainHandler, and the inherited initialized flag acts as a busy guard that blocks new clicks
 * until a dialog listener or the job path clears it.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.scan.meap;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEAlertDialog;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDECustomDialog;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEDocumentSizeDialog;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEListDialog;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEProgressDialog;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEWebDAVFileFormatDialog;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEWebDAVPdfDetailDialog;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseListFragment;

import enumutil.PowerStatus;

import scanner.BleDevice;

import util.ViewUtil;

import j8.AppContextHolder;
import app.PrintFlags;

import analytics.Analytics;
import prefs.AppPrefsStore;
import dialoglistener.BaseDialogListener;
import l7.ScreenRouter;
import wifisetup.WifiUtil;
import fileserver.FileServerManager;
import app.printer.notify.NotificationHelper;
import app.webdav.ReceiverSettings;
import scansetting.DisplayNameFormatter;
import app.scansettings.SettingLabels;
import app.scansettings.ScanSettingsMap;
import app.scansettings.ScanSettingsHolder;
import announce.ServiceLocator;
import analytics.AnalyticsLogger;
import v6.PrefValueStore;
import app.document.FileEntry;
import fileformat.FileFormatAdapter;
import fileformat.FileFormatItem;
import app.settinglist.SettingRow;
import settinglist.SettingAdapter;
import app.print.log.ScanAnalytics;
import scantask.BackgroundTimeoutTask;
import scantask.ServerCheckTask;
import scantask.UiUpdateRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.android.cnml.device.CNMLSettingItem;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public class CNDEWebDAVMEAPFragment extends CNDEBaseListFragment implements
        View.OnClickListener, CNMLDeviceManager.TrackingReceiverInterface,
        BleDevice.DeviceListener, CNMLDevice.ObserveReceiverInterface,
        FileServerManager.FileServerListener,
        CNMLDevice.UpdateReceiverInterface {

    /**
     * Maps the visible labels of the three resolutions and the two duplex edges to resource IDs of
     * their spoken forms; ListDialogListener looks up each list row's text here to set its content
     * description. The initializer reads AppContextHolder.context, so that context must already be
     * set when this class is first loaded.
     */
    public static final HashMap<String, Integer> DISPLAY_NAME_RES_IDS = new HashMap<String, Integer>() {
        {
            Context context = AppContextHolder.context;
            put(context.getString(R.string.resolution_150), R.string.gl_sr_Resolution_150);
            put(context.getString(R.string.resolution_300), R.string.gl_sr_Resolution_300);
            put(context.getString(R.string.resolution_600), R.string.gl_sr_Resolution_600);
            put(context.getString(R.string.scanSetting_longEdge), R.string.gl_sr_LongEdge);
            put(context.getString(R.string.scanSetting_shortEdge), R.string.gl_sr_ShortEdge);
        }
    };

    /**
     * Each settings row carries one of these values, and onClick reads it back from the clicked
     * row button's tag to pick which dialog to open.
     */
    public enum ScanSettingType {
        COLOR_MODE,
        RESOLUTION,
        DOC_SIZE,
        FILE_FORMAT,
        BOTH_SIDE,
        FILE_TYPE,
        CONCENTRATION;
    }

    public LinearLayout titleLayout;
    public ImageView titleImage;
    public TextView deviceNameText;
    public ImageView scanButtonImage;
    public ArrayList<SettingRow> settingItems;
    public SettingAdapter settingAdapter;
    public CNDEProgressDialog progressDialog;
    /**
     * Set in onPause and cleared in onResume; while it is true, results and error messages are
     * also passed to ServiceLocator.announce.
     */
    public boolean paused = false;
    /**
     * When true at job end, onScanJobEnd skips every result-code alert and shows the background
     * timeout message instead. cancelBackgroundTimer and a FileServerFailListener built with true
     * reset it.
     */
    public boolean backgroundWaiting = false;
    /**
     * Set by onDestroy and onBackKey; the runnables posted by the scan-error, server-error,
     * finish, receive and observe callbacks check it first and return, so they leave the fragment
     * alone after teardown.
     */
    public boolean destroyed = false;
    /**
     * One-shot BackgroundTimeoutTask scheduled by onPause; null means no timeout is pending, which
     * onPause checks so it does not schedule a second one.
     */
    public Timer backgroundTimer = null;
    /**
     * Holds the ServerCheckTask that startFileServer schedules when it does not start the server;
     * onPause and onDestroy cancel it.
     */
    public Timer timer = null;
    /**
     * Display labels of the enabled options for each setting, filled by getEnabledSettingValues;
     * each pairs with the index field of the same setting, which selects the label shown in its
     * row.
     */
    public String[] colorModeNames = null;
    public String[] resolutionNames = null;
    public String[] docSizeNames = null;
    public String[] fileFormatNames = null;
    public String[] fileTypeNames = null;
    public String[] bothSideNames = null;
    public String[] concentrationNames = null;
    /**
     * Position of the current option for each setting as computed by getSelectedIndex;
     * buildSettingItems and updateSettingItem read the matching name array at this index, so it
     * has to stay below that array's length.
     */
    public int colorModeIndex = 0;
    public int resolutionIndex = 0;
    public int docSizeIndex = 0;
    public int fileFormatIndex = 0;
    public int fileTypeIndex = 0;
    public int bothSideIndex = 0;
    public int concentrationIndex = 0;
    /**
     * Detail text per enabled file format, parallel to fileFormatNames: the PDF entry holds
     * getPdfDetailText and every other entry is empty; handed to the file format dialog as
     * ListItemDetail.
     */
    public String[] fileFormatDetails = null;
    /**
     * The open setting list dialog, kept so that a later OK, a confirmed conflict or a PDF detail
     * OK can close it; set to null whenever that dialog is closed.
     */
    public CNDEListDialog listDialog = null;
    public CNDECustomDialog concentrationDialog = null;
    public CNDECustomDialog pdfDetailDialog = null;
    /**
     * Outcome of the scan gathered from device and server callbacks. Zero means no error so far;
     * several callbacks write it only while it is still zero, so the first nonzero code is the one
     * reported.
     */
    public int resultCode = 0;
    /**
     * Result of the file receive, written by onReceiveFinished; onScanJobEnd shows an alert for 1
     * and 4 and only releases the busy flag for other nonzero values.
     */
    public int receiveResult = 0;
    /**
     * Progress marker: 1 after tracking starts, 2 after the file server starts, 3 once a file
     * arrives, and 4 or 5 from setFileServerRunning depending on whether the server counts as
     * running. onPause announces scanning for 1 to 3, and deviceScanFinishJobNotify ends the job
     * early when a code is already set and the value is not 3.
     */
    public int scanState = 4;
    /**
     * Working scan settings: the source of option lists, current values and conflict checks. Its
     * config is what device.startScan receives and what onScanJobEnd logs.
     */
    public DisplayNameFormatter settingsManager = null;
    /**
     * Last hasConflict result after a change; resetConvertSettings and the cancel paths that
     * restore earlier values set it back to false.
     */
    public boolean settingsConflict = false;
    /**
     * Rendezvous flag between deviceScanFinishJobNotify and onReceiveFinished: whichever runs
     * first sets it and waits, the second finds it set and calls onScanJobEnd, which clears it for
     * the next job.
     */
    public boolean waitingForDevice = false;
    /**
     * Default device cast to BleDevice; while it is null the scan is not started and status
     * observation is replaced by releasing the busy flag.
     */
    public BleDevice device = null;
    /**
     * Main-thread handler used to move device, server and tracking callbacks onto the UI thread
     * before they touch fields, dialogs or views.
     */
    @NonNull
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Shows the confirmation alert for a key from getConvertAlertKey; each key has its own tag,
     * and an alert already present under that tag is not added again. The dialog is created with
     * the spoken form of the message, and ConflictAlertListener.onDialogShown swaps in the visual
     * text for the SCN027 and SCN029 tags. An unknown key shows nothing.
     */
    public static void showConflictAlert(CNDEWebDAVMEAPFragment fragment, String key) {
        FragmentManager fm = ScreenRouter.appState.getFragmentManager();
        if ("ColorGrayScaleResolution300".equals(key)) {
            if (fm != null
                    && fm.findFragmentByTag("SCN029_ALERT_001_TAG") == null) {
                CNDEAlertDialog dialog
                        = CNDEAlertDialog.newInstanceById(fragment.new ConflictAlertListener(),
                        R.string.ms_sr_ConflictConvertColorGrayScaleResolution300,
                        R.string.gl_Ok,
                        R.string.gl_Cancel,
                        true);
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(dialog, "SCN029_ALERT_001_TAG");
                // Committing with state loss allowed lets this run from callbacks that may arrive
                // after the activity has saved its state, where a plain commit would throw.
                ft.commitAllowingStateLoss();
            }
        } else if ("ColorAutoGrayScaleResolution300".equals(key)) {
            if (fm != null
                    && fm.findFragmentByTag("SCN029_ALERT_002_TAG") == null) {
                CNDEAlertDialog dialog
                        = CNDEAlertDialog.newInstanceById(fragment.new ConflictAlertListener(),
                        R.string.ms_sr_ConflictConvertColorAutoGrayScaleResolution300,
                        R.string.gl_Ok,
                        R.string.gl_Cancel,
                        true);
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(dialog, "SCN029_ALERT_002_TAG");
                ft.commitAllowingStateLoss();
            }
        } else if ("ConvertResolution300".equals(key)) {
            if (fm != null
                    && fm.findFragmentByTag("SCN027_ALERT_001_TAG") == null) {
                CNDEAlertDialog dialog
                        = CNDEAlertDialog.newInstanceById(fragment.new ConflictAlertListener(),
                        R.string.ms_sr_ConflictConvertResolution300,
                        R.string.gl_Ok,
                        R.string.gl_Cancel,
                        true);
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(dialog, "SCN027_ALERT_001_TAG");
                ft.commitAllowingStateLoss();
            }
        } else if ("ConvertColorAutoGrayScale".equals(key)) {
            if (fm != null
                    && fm.findFragmentByTag("SCN026_ALERT_001_TAG") == null) {
                CNDEAlertDialog dialog
                        = CNDEAlertDialog.newInstanceById(fragment.new ConflictAlertListener(),
                        R.string.ms_ConflictConvertColorAutoGrayScale,
                        R.string.gl_Ok,
                        R.string.gl_Cancel,
                        true);
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(dialog, "SCN026_ALERT_001_TAG");
                ft.commitAllowingStateLoss();
            }
        } else if ("ConvertColorMono".equals(key)) {
            if (fm != null
                    && fm.findFragmentByTag("SCN026_ALERT_002_TAG") == null) {
                CNDEAlertDialog dialog
                        = CNDEAlertDialog.newInstanceById(fragment.new ConflictAlertListener(),
                        R.string.ms_ConflictConvertColorMono,
                        R.string.gl_Ok,
                        R.string.gl_Cancel,
                        true);
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(dialog, "SCN026_ALERT_002_TAG");
                ft.commitAllowingStateLoss();
            }
        } else if ("ConvertColorGrayScale".equals(key)) {
            if (fm != null
                    && fm.findFragmentByTag("SCN026_ALERT_003_TAG") == null) {
                CNDEAlertDialog dialog
                        = CNDEAlertDialog.newInstanceById(fragment.new ConflictAlertListener(),
                        R.string.ms_ConflictConvertColorGrayScale,
                        R.string.gl_Ok,
                        R.string.gl_Cancel,
                        true);
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(dialog, "SCN026_ALERT_003_TAG");
                ft.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Writes an index into the field of the given setting key; keys use the same spellings as
     * tagToSettingKey, BothSize included, and an unknown key changes nothing.
     */
    public static void setSettingIndex(CNDEWebDAVMEAPFragment fragment, String type, int index) {
        if ("ColorMode".equals(type)) {
            fragment.colorModeIndex = index;
        } else if ("Resolution".equals(type)) {
            fragment.resolutionIndex = index;
        } else if ("DocSize".equals(type)) {
            fragment.docSizeIndex = index;
        } else if ("FileFormat".equals(type)) {
            fragment.fileFormatIndex = index;
        } else if ("BothSize".equals(type)) {
            fragment.bothSideIndex = index;
        } else if ("FileType".equals(type)) {
            fragment.fileTypeIndex = index;
        } else if ("Concentration".equals(type)) {
            fragment.concentrationIndex = index;
        }
    }

    /**
     * Replaces one row per type, file type and density counted from the end, then attaches a fresh adapter. The
     * index must be valid for its name array. An unknown type still rebuilds the adapter.
     */
    public static void updateSettingItem(CNDEWebDAVMEAPFragment fragment, String type) {
        Context context = AppContextHolder.context;
        // A new adapter is made on every call and attached at the end, which makes the list redraw
        // with the replaced row.
        fragment.settingAdapter = new SettingAdapter(context, fragment);
        if ("ColorMode".equals(type)) {
            // Rows 0 to 4 are addressed by the positions buildSettingItems gives them when it adds
            // color, resolution, size, format and the both-side row in that order.
            fragment.settingItems.set(0, new SettingRow(
                    context.getString(R.string.scanSetting_ColorMode),
                    fragment.colorModeNames[fragment.colorModeIndex],
                    ScanSettingType.COLOR_MODE));
        } else if ("Resolution".equals(type)) {
            fragment.settingItems.set(1, new SettingRow(
                    context.getString(R.string.scanSetting_Resolution),
                    fragment.resolutionNames[fragment.resolutionIndex],
                    ScanSettingType.RESOLUTION));
        } else if ("DocSize".equals(type)) {
            fragment.settingItems.set(2, new SettingRow(
                    context.getString(R.string.scanSetting_DocumentSize),
                    fragment.docSizeNames[fragment.docSizeIndex],
                    ScanSettingType.DOC_SIZE));
        } else if ("FileFormat".equals(type)) {
            String fileFormatValue = fragment.fileFormatNames[fragment.fileFormatIndex];
            // For PDF the row shows the label followed by getPdfDetailText in brackets; when that
            // text is empty, meaning no PDF option is on, the bare label is shown.
            if (fileFormatValue.equals(SettingLabels.getLabel("PDF"))) {
                String pdfDetailText = fragment.getPdfDetailText();
                if (!CNMLJCmnUtil.isEmpty(pdfDetailText)) {
                    fileFormatValue = fileFormatValue + "(" + pdfDetailText + ")";
                }
            }
            fragment.settingItems.set(3, new SettingRow(
                    context.getString(R.string.scanSetting_FileFormat),
                    fileFormatValue,
                    ScanSettingType.FILE_FORMAT));
        } else if ("BothSize".equals(type)) {
            fragment.settingItems.set(4, new SettingRow(
                    context.getString(R.string.scanSetting_BothSideOfPaper),
                    fragment.bothSideNames[fragment.bothSideIndex],
                    ScanSettingType.BOTH_SIDE));
        } else if ("FileType".equals(type)) {
            // File type and Concentration are addressed from the end because they are always the
            // last two rows; with seven rows, file type is row 5 and Concentration row 6, with six
            // rows 4 and 5.
            fragment.settingItems.set(fragment.settingItems.size() - 2, new SettingRow(
                    context.getString(R.string.scanSetting_FileType),
                    fragment.fileTypeNames[fragment.fileTypeIndex],
                    ScanSettingType.FILE_TYPE));
        } else if ("Concentration".equals(type)) {
            fragment.settingItems.set(fragment.settingItems.size() - 1, new SettingRow(
                    context.getString(R.string.ScanSetting_Concentration),
                    fragment.concentrationNames[fragment.concentrationIndex],
                    ScanSettingType.CONCENTRATION));
        }
        fragment.getListView().setDivider(null);
        fragment.settingAdapter.items = fragment.settingItems;
        fragment.setListAdapter(fragment.settingAdapter);
    }

    /*****************************************************************************
     * startFileServer
     *
     * @return 0 -> started, otherwise failed
     *****************************************************************************/
    public static int startFileServer(CNDEWebDAVMEAPFragment fragment) {
        // Starts the local file server that receives scanned files, on the port read from the
        // webdav preference. It starts only when the server is not running and it is not the case
        // that Wi-Fi is off while another network reports connected; for example, Wi-Fi off with
        // another network up goes to the retry branch instead.
        boolean running = FileServerManager.isRunning();
        int ret = 1;

        if (!running && !(!WifiUtil.isWifiConnected() && NotificationHelper.isNetworkConnected(AppContextHolder.context))) {
            String port = PrefValueStore.getValue("webdav", null);
            ReceiverSettings settings = new ReceiverSettings();
            settings.setValue("Port", port);

            // Registers this fragment as the file server listener before starting, so receive
            // callbacks come back to it.
            FileServerManager.listener = fragment;
            ret = FileServerManager.start(settings);
            // Zero is success and sets scanState 2; any other value sets 4, posts a UI refresh and
            // shows the start-failure alert, which is also announced while paused.
            if (ret == 0) {
                fragment.scanState = 2;
            } else {
                fragment.scanState = 4;
                fragment.mainHandler.post(new UiUpdateRunnable(fragment));

                FragmentManager fm = ScreenRouter.appState.getFragmentManager();
                if (fm != null
                        && fm.findFragmentByTag("SCN_009_TAG") == null) {
                    CNDEAlertDialog dialog = CNDEAlertDialog.newInstanceById(
                            fragment.new FileServerFailListener(false),
                            R.string.gl_WebDAVScan_FailedToStartFileServer,
                            R.string.gl_Ok,
                            0,
                            true);
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(dialog, "SCN_009_TAG");
                    ft.commitAllowingStateLoss();
                }

                if (fragment.paused) {
                    ServiceLocator.announce(
                            fragment.getString(R.string.gl_WebDAVScan_FailedToStartFileServer));
                }
            }
        } else {
            // In this branch ret stays 1, so callers such as deviceTrackingFinishNotify treat the
            // call as not started. A running server is marked inactive, and ServerCheckTask runs
            // once after 2000 ms.
            if (FileServerManager.isRunning()) {
                fragment.setFileServerRunning(false, true);
            }
            fragment.timer = new Timer();
            fragment.timer.schedule(new ServerCheckTask(fragment), 2000L);
        }
        return ret;
    }

    /**
     * Acts on a server-side result. With no error recorded it asks the device for a pending code
     * and, if there is one, stores it and tells the device the scan finished so its finish
     * callbacks follow; with an error already recorded it ends the job at once through
     * onScanJobEnd.
     */
    public static void handleServerResult(CNDEWebDAVMEAPFragment fragment) {
        int code = fragment.resultCode;
        if (code == 0) {
            BleDevice device = fragment.device;
            if (device != null) {
                int result = device.pollResultCode();

                if (result != 0) {
                    fragment.resultCode = result;
                    fragment.device.notifyScanFinished();
                }
            }
        } else {
            fragment.resultCode = code;
            fragment.onScanJobEnd();
        }
    }

    /**
     * Translates a dialog tag into the setting key that settingsManager, setSettingIndex and
     * updateSettingItem use; for example SCN031_BOTH_SIDE_TAG gives BothSize, and an unknown tag
     * gives null.
     */
    public static String tagToSettingKey(final String tag) {
        if (tag.equals("SCN026_COLOR_MODE_TAG")) {
            return "ColorMode";
        } else if (tag.equals("SCN027_RESOLUTION_TAG")) {
            return "Resolution";
        } else if (tag.equals("SCN028_DOCUMENT_SIZE_TAG")) {
            return "DocSize";
        } else if (tag.equals("SCN029_FILE_FORMAT_TAG")) {
            return "FileFormat";
        } else if (tag.equals("SCN031_BOTH_SIDE_TAG")) {
            return "BothSize";
        } else if (tag.equals("SCN030_FILE_TYPE_TAG")) {
            return "FileType";
        } else if (tag.equals("SCN032_CONCENTRATION_TAG")) {
            return "Concentration";
        } else {
            return null;
        }
    }

    /**
     * Chooses which conversion alert fits the conflict just found, from the setting that changed
     * and the current format, color mode and resolution. A resolution change always gives
     * ConvertResolution300; changes other than format or resolution depend only on TIFF and color
     * mode. Example: switching to OOXMLPPTX while color is AutoBinary at 150 gives
     * ColorAutoGrayScaleResolution300.
     */
    public static String getConvertAlertKey(CNDEWebDAVMEAPFragment fragment, final String type) {
        final String currentType = fragment.settingsManager.getValue("FileFormat");
        final String currentColorscale = fragment.settingsManager.getValue("ColorMode");
        final String currentResolution = fragment.settingsManager.getValue("Resolution");

        if ("FileFormat".equals(type)) {
            // TIFF and JPEG ignore resolution: TIFF always gives ConvertColorMono, and JPEG gives
            // the auto-gray key for AutoBinary and the gray-scale key for anything else.
            if ("TIFF".equals(currentType)) {
                return "ConvertColorMono";
            } else if ("JPEG".equals(currentType)) {
                if ("AutoBinary".equals(currentColorscale)) {
                    return "ConvertColorAutoGrayScale";
                } else {
                    return "ConvertColorGrayScale";
                }
            } else if ("OOXMLPPTX".equals(currentType)) {
                // For OOXMLPPTX the resolution test is against 150, while the branch for other
                // formats below tests against 300.
                if ("AutoBinary".equals(currentColorscale)
                        && !"150".equals(currentResolution)) {
                    return "ConvertColorAutoGrayScale";
                } else if ("AutoBinary".equals(currentColorscale)
                        && "150".equals(currentResolution)) {
                    return "ColorAutoGrayScaleResolution300";
                } else if ("Binary".equals(currentColorscale)
                        && !"150".equals(currentResolution)) {
                    return "ConvertColorGrayScale";
                } else if ("Binary".equals(currentColorscale)
                        && "150".equals(currentResolution)) {
                    return "ColorGrayScaleResolution300";
                } else {
                    return "ConvertResolution300";
                }
            } else {
                // Formats other than TIFF, JPEG and PPTX land here; for example PDF in Binary at
                // 600 gives ColorGrayScaleResolution300, and a color mode that is neither
                // AutoBinary nor Binary gives ConvertResolution300.
                if ("AutoBinary".equals(currentColorscale)
                        && "300".equals(currentResolution)) {
                    return "ConvertColorAutoGrayScale";
                } else if ("AutoBinary".equals(currentColorscale)
                        && !"300".equals(currentResolution)) {
                    return "ColorAutoGrayScaleResolution300";
                } else if ("Binary".equals(currentColorscale)
                        && "300".equals(currentResolution)) {
                    return "ConvertColorGrayScale";
                } else if ("Binary".equals(currentColorscale)
                        && !"300".equals(currentResolution)) {
                    return "ColorGrayScaleResolution300";
                } else {
                    return "ConvertResolution300";
                }
            }
        } else if ("Resolution".equals(type)) {
            return "ConvertResolution300";
        } else {
            if ("TIFF".equals(currentType)) {
                return "ConvertColorMono";
            } else if ("AutoBinary".equals(currentColorscale)) {
                return "ConvertColorAutoGrayScale";
            } else {
                return "ConvertColorGrayScale";
            }
        }
    }

    /**
     * Leaves this screen. In mode 6 it tries ViewUtil.launchCooperationSource and returns to top
     * when that succeeds, or shows an alert whose listener clears preferences and goes to top;
     * either way the result is true. Otherwise it switches fragments and returns that result.
     */
    public final boolean switchScreen(ScreenRouter.ScreenType type, int trigger) {
        boolean result;

        if (6 == AppPrefsStore.getInstance().mode) {
            if (ViewUtil.launchCooperationSource(trigger)) {
                ScreenRouter.appState.returnToTop();
            } else {
                FragmentManager fm = ScreenRouter.appState.getFragmentManager();
                if (fm != null && fm.findFragmentByTag("ALERT_CAN_NOT_OPEN_COOPERATION_APP_TAG") == null) {
                    CNDEAlertDialog.newInstance(
                            new CooperationAppAlertListener(),
                            getString(R.string.ms_CanNotOpenCooperationApp),
                            AppContextHolder.context.getString(R.string.gl_Ok),
                            null
                    ).addFragmentAllowingStateLoss(fm, "ALERT_CAN_NOT_OPEN_COOPERATION_APP_TAG");
                }
            }
            result = true;
        } else {
            if (ScreenRouter.ScreenType.SCN007_PREVIEW_SCAN.equals(type)) {
                // Before going to preview the settings and the preview flag are parked in
                // AppContextHolder; onActivityCreated picks the settings up again when the screen
                // comes back from preview.
                AppContextHolder.pendingSettings = settingsManager;
                AppContextHolder.previewEnabled = preview.PreviewSettings.isPreviewEnabled();
            }
            result = switchFragment(type);
        }

        return result;
    }

    /**
     * Rebuilds every row from the name arrays and indexes, so each array must be non-null and each
     * index in range before this is called. The order of adds here fixes the positions that
     * updateSettingItem replaces.
     */
    public final void buildSettingItems() {
        Context context = AppContextHolder.context;

        settingAdapter = new SettingAdapter(context, this);
        settingItems = new ArrayList<>();

        // 色
        settingItems.add(new SettingRow(
                context.getString(R.string.scanSetting_ColorMode),
                colorModeNames[colorModeIndex],
                ScanSettingType.COLOR_MODE));

        // 解像度
        settingItems.add(new SettingRow(
                context.getString(R.string.scanSetting_Resolution),
                resolutionNames[resolutionIndex],
                ScanSettingType.RESOLUTION));

        // 原稿サイズ
        settingItems.add(new SettingRow(
                context.getString(R.string.scanSetting_DocumentSize),
                docSizeNames[docSizeIndex],
                ScanSettingType.DOC_SIZE));

        // ファイル形式
        String fileFormatValue = fileFormatNames[fileFormatIndex];
        if (fileFormatValue.equals(SettingLabels.getLabel("PDF"))) {
            String pdfDetailText = getPdfDetailText();
            if (!CNMLJCmnUtil.isEmpty(pdfDetailText)) {
                fileFormatValue = fileFormatValue + "(" + pdfDetailText + ")";
            }
        }
        settingItems.add(new SettingRow(
                context.getString(R.string.scanSetting_FileFormat),
                fileFormatValue,
                ScanSettingType.FILE_FORMAT));

        // 原稿の両面
        CNMLDevice defaultDevice = CNMLDeviceManager.getDefaultDevice();
        if (defaultDevice != null && defaultDevice.isDocumentFeederSupport()) {
            settingItems.add(new SettingRow(
                    context.getString(R.string.scanSetting_BothSideOfPaper),
                    bothSideNames[bothSideIndex],
                    ScanSettingType.BOTH_SIDE));
        }

        // ファイルタイプ
        settingItems.add(new SettingRow(
                context.getString(R.string.scanSetting_FileType),
                fileTypeNames[fileTypeIndex],
                ScanSettingType.FILE_TYPE));

        // 濃度
        settingItems.add(new SettingRow(
                context.getString(R.string.ScanSetting_Concentration),
                concentrationNames[concentrationIndex],
                ScanSettingType.CONCENTRATION));

        getListView().setDivider(null);
        settingAdapter.items = settingItems;
        setListAdapter(settingAdapter);
    }

    /**
     * Ends a scan job after both the device and the server side have reported, or earlier on an
     * error. It records the server state, stops the background timer, lets the screen turn off,
     * logs settings and outcome, posts a UI refresh and then takes one of three paths: the
     * background timeout alert, an error alert, or status observation that reaches preview through
     * observeFinishNotify.
     */
    public final void onScanJobEnd() {
        CNMLACmnLog.outObjectMethod(3, this, "didEndScanJob");
        boolean activeServer = FileServerManager.getStatus() > 0;
        setFileServerRunning(activeServer, true);

        cancelBackgroundTimer();
        // True clears FLAG_KEEP_SCREEN_ON, undoing the flag set when the scan started.
        setKeepScreenOn(true);

        // This code counts as success when the file server still reports an active status.
        if (resultCode == 84291863 && activeServer) {
            resultCode = 0;
        }

        // Analytics run only when settings and their config exist; without them no outcome is
        // recorded or sent.
        if (settingsManager != null && settingsManager.getConfig() != null) {
            ScanSettingsMap scanConfig = settingsManager.getConfig();
            int code = this.resultCode;
            CNMLDevice defaultDevice = CNMLDeviceManager.getDefaultDevice();
            String printerName = defaultDevice != null && defaultDevice.getModelName() != null
                    ? defaultDevice.getModelName() : "";

            Bundle logBundle = new Bundle();
            logBundle.putString("printer_name", printerName);
            logBundle.putString("scan_type", "webdav_meap");

            int jobResult;
            if (code != 0) {
                // A failed job records 44 for codes 2 and 84279296 and 42 for any other code; for
                // example code 5 records 42.
                jobResult = code != 2 && code != 84279296 ? 42 : 44;
            } else {
                // formatTap starts at 82 and is replaced per format: PPTX and Word keep 82, plain
                // PDF, JPEG and TIFF set their own value, and PDF with any option or an unknown
                // format set 0, which skips the record below.
                int formatTap = 82;

                // 色
                String colorMode = scanConfig.getValue("ColorMode");
                if (colorMode != null) {
                    int colorModeTap;
                    String colorModeValue;
                    switch (colorMode) {
                        case "AutoGrayScale":
                            colorModeTap = 47;
                            colorModeValue = "auto_gray";
                            break;
                        case "Color":
                            colorModeTap = 49;
                            colorModeValue = "color";
                            break;
                        case "GrayScale":
                            colorModeTap = 50;
                            colorModeValue = "gray_scale";
                            break;
                        case "AutoBinary":
                            colorModeTap = 48;
                            colorModeValue = "auto_mono";
                            break;
                        case "Binary":
                            colorModeTap = 51;
                            colorModeValue = "mono";
                            break;
                        default:
                            colorModeTap = 0;
                            colorModeValue = null;
                            break;
                    }
                    // Zero marks an unknown color mode, for which no event is recorded and no
                    // color_mode entry is logged.
                    if (colorModeTap != 0) {
                        AnalyticsLogger.record(colorModeTap);
                    }
                    if (colorModeValue != null) {
                        logBundle.putString("color_mode", colorModeValue);
                    }
                }

                // ファイル形式
                String fileFormat = scanConfig.getValue("FileFormat");
                if (fileFormat != null) {
                    String fileFormatValue;
                    switch (fileFormat) {
                        case "OOXMLPPTX":
                            fileFormatValue = "pptx";
                            break;
                        case "PDF": {
                            // Each PDF option that is on records its own event, and the logged
                            // format is that of the last one checked, so compact plus OCR logs
                            // pdf_ocr.
                            boolean hasOption = false;
                            fileFormatValue = null;
                            if ("On".equals(scanConfig.getValue("Compact"))) {
                                AnalyticsLogger.record(77);
                                fileFormatValue = "pdf_compact";
                                hasOption = true;
                            }
                            if ("On".equals(scanConfig.getValue("PDFUserPasswordEnabled"))) {
                                AnalyticsLogger.record(78);
                                fileFormatValue = "pdf_encrypt";
                                hasOption = true;
                            }
                            if ("On".equals(scanConfig.getValue("OCR"))) {
                                AnalyticsLogger.record(79);
                                fileFormatValue = "pdf_ocr";
                                hasOption = true;
                            }
                            if (!hasOption) {
                                formatTap = 80;
                                fileFormatValue = "pdf";
                            } else {
                                formatTap = 0;
                            }
                            break;
                        }
                        case "JPEG":
                            formatTap = 76;
                            fileFormatValue = "jpg";
                            break;
                        case "TIFF":
                            formatTap = 81;
                            fileFormatValue = "tiff";
                            break;
                        case "OOXML_WORD":
                            fileFormatValue = "docx";
                            break;
                        default:
                            formatTap = 0;
                            fileFormatValue = null;
                            break;
                    }
                    if (formatTap != 0) {
                        AnalyticsLogger.record(formatTap);
                    }
                    if (fileFormatValue != null) {
                        logBundle.putString("file_format", fileFormatValue);
                    }
                }

                // 原稿の両面
                String bothSide = scanConfig.getValue("BothSize");
                // Anything other than LongEdge or ShortEdge, null included, logs duplex off and
                // records no duplex event.
                if (!"LongEdge".equals(bothSide) && !"ShortEdge".equals(bothSide)) {
                    logBundle.putString("duplex", "off");
                } else {
                    AnalyticsLogger.record(67);
                    logBundle.putString("duplex", "on");
                }

                // 濃度
                String concentration = scanConfig.getValue("Concentration");
                String inputSetting = null;
                // Unknown Concentration values and null leave inputSetting null, so no
                // input_setting entry is logged.
                if (concentration != null) {
                    switch (concentration) {
                        case "Minus1":
                            inputSetting = "-1";
                            break;
                        case "Minus2":
                            inputSetting = "-2";
                            break;
                        case "Minus3":
                            inputSetting = "-3";
                            break;
                        case "Minus4":
                            inputSetting = "-4";
                            break;
                        case "Setting0":
                            inputSetting = "0";
                            break;
                        case "Setting1":
                            inputSetting = "1";
                            break;
                        case "Setting2":
                            inputSetting = "2";
                            break;
                        case "Setting3":
                            inputSetting = "3";
                            break;
                        case "Setting4":
                            inputSetting = "4";
                            break;
                        default:
                            inputSetting = null;
                            break;
                    }
                }
                if (inputSetting != null) {
                    logBundle.putString("input_setting", inputSetting);
                }

                // ファイルタイプ
                String fileType = scanConfig.getValue("FileType");
                String fileTypeValue = null;
                if (fileType != null) {
                    switch (fileType) {
                        case "String":
                            fileTypeValue = "document";
                            break;
                        case "StrAndPict":
                            fileTypeValue = "mix";
                            break;
                        case "Picture":
                            fileTypeValue = "photo";
                            break;
                        default:
                            fileTypeValue = null;
                            break;
                    }
                }
                if (fileTypeValue != null) {
                    logBundle.putString("file_type", fileTypeValue);
                }

                // The full bundle goes out with the config; 39 is the outcome recorded for a job
                // without an error code.
                ScanAnalytics.reportScanSettings(scanConfig, logBundle);
                jobResult = 39;
            }
            // The outcome is recorded and the batch sent on both the success and the failure path.
            AnalyticsLogger.record(jobResult);
            AnalyticsLogger.send();
        }

        // Clearing the rendezvous flag prepares the next scan, whose first finish callback will
        // wait for the other again.
        waitingForDevice = false;

        // The UI refresh is posted rather than run here, so it runs after this method has set
        // scanState below.
        mainHandler.post(new UiUpdateRunnable(this));

        scanState = activeServer ? 5 : 4;

        // backgroundWaiting overrides every result code and leads to the background timeout
        // message.
        if (backgroundWaiting) {
            showScanError(null);
        } else {
            int code = resultCode;
            if (code != 0) {
                // The listed codes are shown regardless of the receive result; any other code
                // falls back to the receive result, and to the fixed code 84291859 when the
                // receive reported nothing.
                switch (code) {
                    // ここのケースにあるエラーコードを返された場合は
                    // 受信処理の結果を無視してエラーアラートを表示
                    case 84095235:
                    case 84279296:
                    case 84287744:
                    case 84291847:
                    case 84291856:
                    case 84291857:
                    case 84291858:
                    case 84291865:
                    case 84291872:
                    case 84291873:
                    case 84291875:
                        showScanError(code);
                        break;
                    default:
                        // Receive results other than 1 and 4 show no alert and only release the
                        // busy flag.
                        if (receiveResult != 0) {
                            if (receiveResult != 1 && receiveResult != 4) {
                                initialized = false;
                                break;
                            }
                            showScanError(receiveResult);
                            break;
                        }
                        showScanError(84291859);
                        break;
                }
            } else {
                // With no error code, a receive failure of 1 or 4 is shown, any other nonzero
                // receive result only releases the busy flag, and a clean receive continues below.
                if (receiveResult != 0) {
                    if (receiveResult != 1 && receiveResult != 4) {
                        initialized = false;
                    } else {
                        showScanError(receiveResult);
                    }
                } else {
                    if (paused) {
                        ServiceLocator.announce(getString(R.string.ms_FinishDataReceive));
                    }
                    // On success device status observation starts, and observeFinishNotify later
                    // decides on the preview switch; without a device the busy flag is released
                    // here.
                    if (device != null) {
                        initialized = true;
                        device.setObserveReceiver(this);
                        device.startObserveDeviceStatus(0L, false);
                    } else {
                        initialized = false;
                    }
                }
            }
        }
    }

    /**
     * Builds display labels for the enabled options of a key, skipping null and disabled entries.
     * It returns null without a settings manager and an empty array when the key has no options;
     * for example PDF enabled, JPEG disabled and TIFF enabled give two labels.
     */
    public final String[] getEnabledSettingValues(String key) {
        if (settingsManager == null) {
            return null;
        }

        List<CNMLSettingItem> settingItemList = settingsManager.getOptions(key);
        List<String> items = new ArrayList<>();

        if (settingItemList != null) {
            for (CNMLSettingItem item : settingItemList) {
                if (item != null && item.isEnabled()) {
                    items.add(SettingLabels.getLabel(item.getValue()));
                }
            }
        }
        return items.toArray(new String[items.size()]);
    }

    /**
     * Picks one combined label for compact, OCR and password from seven combinations; with all
     * three off no branch matches and the empty string is returned, which callers treat as no
     * detail.
     */
    public final String getPdfDetailText() {
        String result = "";
        boolean isCompactChecked = isCompactOn();
        boolean isOcrChecked = isOcrOn();
        boolean isPasswardChecked = isPdfPasswordOn();

        if (isCompactChecked && isOcrChecked && isPasswardChecked) {
            result = getString(R.string.scanSetting_Compact_OCR_Encrypt);
        } else if (isCompactChecked && isOcrChecked && !isPasswardChecked) {
            result = getString(R.string.scanSetting_Compact_OCR);
        } else if (isCompactChecked && !isOcrChecked && isPasswardChecked) {
            result = getString(R.string.scanSetting_Compact_Encrypt);
        } else if (!isCompactChecked && isOcrChecked && isPasswardChecked) {
            result = getString(R.string.scanSetting_OCR_Encrypt);
        } else if (isCompactChecked && !isOcrChecked && !isPasswardChecked) {
            result = getString(R.string.scanSetting_Compact);
        } else if (!isCompactChecked && isOcrChecked && !isPasswardChecked) {
            result = getString(R.string.scanSetting_OCR);
        } else if (!isCompactChecked && !isOcrChecked && isPasswardChecked) {
            result = getString(R.string.scanSetting_Encrypt);
        }

        return result;
    }

    /**
     * Counts the non-null options before the first one marked current; disabled options are
     * counted too. If none is current the count of all non-null options comes back, so three
     * options with none current give 3, and without a manager or options the result is 0.
     */
    public final int getSelectedIndex(String key) {
        int index = 0;

        if (settingsManager != null) {
            List<CNMLSettingItem> settingItemList = settingsManager.getOptions(key);

            if (settingItemList != null) {
                for (CNMLSettingItem item : settingItemList) {
                    if (item != null) {
                        if (item.isCurrent()) {
                            break;
                        }
                        index++;
                    }
                }
            }
        }
        return index;
    }

    /**
     * True only when a manager exists and the stored value is exactly On; null or any other value
     * reads as off, and the OCR and password checks below follow the same rule.
     */
    public final boolean isCompactOn() {
        return settingsManager != null
                && "On".equals(settingsManager.getValue("Compact"));
    }

    public final boolean isOcrOn() {
        return settingsManager != null
                && "On".equals(settingsManager.getValue("OCR"));
    }

    public final boolean isPdfPasswordOn() {
        return settingsManager != null && "On".equals(
                settingsManager.getValue("PDFUserPasswordEnabled"));
    }

    /**
     * Applies the conversions that a confirmed conflict alert announces: when needsGrayScale
     * holds, TIFF gets Binary, AutoBinary becomes AutoGrayScale and anything else GrayScale; when
     * needsResolution300 holds, resolution becomes 300. It writes the config directly and expects
     * settingsManager to be set; callers refresh indexes and rows afterwards.
     */
    public final void resetConvertSettings() {
        DisplayNameFormatter manager = settingsManager;
        String fileFormat = manager.config.getValue("FileFormat");
        String colorMode = manager.config.getValue("ColorMode");
        if (manager.needsGrayScale()) {
            if ("TIFF".equals(fileFormat)) {
                manager.config.setValue("ColorMode", "Binary");
            } else if ("AutoBinary".equals(colorMode)) {
                manager.config.setValue("ColorMode", "AutoGrayScale");
            } else {
                manager.config.setValue("ColorMode", "GrayScale");
            }
        }
        if (manager.needsResolution300()) {
            manager.config.setValue("Resolution", "300");
        }
        settingsConflict = false;
    }

    /**
     * True clears FLAG_KEEP_SCREEN_ON and false sets it, so the scan start passes false to keep
     * the display on and the job end passes true; with no activity window nothing changes.
     */
    public final void setKeepScreenOn(boolean isResume) {
        if (getActivity() != null && getActivity().getWindow() != null) {
            if (isResume) {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * The device reported an error: an earlier nonzero code is kept, otherwise this one is taken,
     * and when a code is then set the device is told the scan finished so its finish callbacks
     * follow. A zero result with nothing recorded does nothing.
     */
    @Override
    public void deviceScanErrorNotify(BleDevice device, final int result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (resultCode == 0) {
                    resultCode = result;
                }
                if (resultCode != 0) {
                    if (CNDEWebDAVMEAPFragment.this.device != null) {
                        CNDEWebDAVMEAPFragment.this.device.notifyScanFinished();
                    }
                }
            }
        });
    }

    /**
     * Shows one alert for a scan result. 84279296 shows none and instead restarts device status
     * observation, or only releases the busy flag when there is no device. null selects the
     * background timeout text, and a code without a case keeps the generic failed-to-receive text.
     */
    public final void showScanError(Integer result) {
        if (result != null && result == 84279296) {
            if (device != null) {
                device.setObserveReceiver(this);
                device.startObserveDeviceStatus(0L, false);
            } else {
                initialized = false;
            }
            return;
        }

        String message = getString(R.string.ms_FailedToReceiveFile);

        if (result == null) {
            message = getString(R.string.ms_TimeOutBackGround);
        } else {
            switch (result) {
                case 1:
                    message = getString(R.string.ms_FailedToReceiveFile);
                    break;
                case 4:
                    message = getString(R.string.ms_FailedToReceiveFileInsufficientDiskSpace);
                    break;
                case 84095235:
                    message = getString(R.string.ms_DeviceStatus_NoConnection);
                    break;
                case 84287744:
                    message = getString(R.string.ms_FailMemoryAllocate);
                    break;
                // The message has two placeholders, both filled with the same app name, chosen by
                // the default device's applet type where "2" selects the SFM name.
                case 84291847: {
                    String format = getString(R.string.ms_UnoccupiedScreen);
                    CNMLDevice defaultDevice = CNMLDeviceManager.getDefaultDevice();
                    if (defaultDevice != null && "2".equals(defaultDevice.getMeapAppletType())) {
                        message = String.format(format,
                                getString(R.string.gl_SFMAppName),
                                getString(R.string.gl_SFMAppName));
                    } else {
                        message = String.format(format,
                                getString(R.string.gl_CMSAppName),
                                getString(R.string.gl_CMSAppName));
                    }
                    break;
                }
                case 84291856:
                    message = getString(R.string.ms_NotInstallMEAPApp);
                    break;
                case 84291857:
                    message = getString(R.string.ms_FailSettingState);
                    break;
                case 84291858:
                    message = getString(R.string.ms_JobParameterError);
                    break;
                case 84291864:
                    message = getString(R.string.ms_WebDAVScan_FailedToStartFileServer);
                    break;
                case 84291865:
                    message = getString(R.string.ms_failJobNoColorScanLicence);
                    break;
                case 84291872:
                    message = getString(R.string.ms_noAuthority);
                    break;
                case 84291873:
                    message = getString(R.string.ms_addDeviceSignature);
                    break;
                case 84291875:
                    message = getString(R.string.ms_DisabledMainMenuSFMApp);
                    break;
                default:
                    break;
            }
        }

        FragmentManager fmTmp = ScreenRouter.appState.getFragmentManager();
        if (fmTmp != null
                && fmTmp.findFragmentByTag("SCN_002_TAG") == null) {
            // Only one result alert is shown at a time under this tag. Its listener resets
            // backgroundWaiting on dismiss only when a receive result exists and the server status
            // reads 0; either way the dismissal restarts device observation.
            CNDEAlertDialog.newInstance(
                    new FileServerFailListener(receiveResult != 0
                            && FileServerManager.getStatus() == 0 ? true : false),
                    message,
                    getString(R.string.gl_Ok),
                    null)
                    .addFragmentAllowingStateLoss(fmTmp, "SCN_002_TAG");

            if (paused) {
                ServiceLocator.announce(message);
            }
        }
    }

    /**
     * Does nothing without a pending timer; otherwise it also resets backgroundWaiting, so that
     * flag keeps its value when no timer is set.
     */
    public final void cancelBackgroundTimer() {
        Timer current = backgroundTimer;
        if (current == null) return;

        backgroundWaiting = false;
        current.cancel();
        backgroundTimer = null;
    }

    /**
     * Passes the receiving flag to FileServerManager.setActive and maps running to scanState 5,
     * otherwise 4. The job-end and start paths pass true for receiving, while onReceiveFinished
     * passes false.
     */
    public final void setFileServerRunning(boolean running, boolean receivingFile) {
        FileServerManager.setActive(receivingFile);

        scanState = running ? 5 : 4;
    }

    /**
     * Reports the service as connected for any name, without checking it.
     */
    @Override
    public boolean isDeviceConnected(String serviceName) {
        CNMLACmnLog.outObjectMethod(3, this, "isWebDAVServerServiceConnect");
        return true;
    }

    /**
     * Server-side error, handled on the main thread. Code 34472705 clears the result and asks the
     * user through an OK/Cancel alert; any other code is stored and handed to handleServerResult,
     * which ends the job at once when the code is nonzero.
     */
    @Override
    public void onServerError(BleDevice device, final int code) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }

                if (code == 34472705) {
                    resultCode = 0;
                    FragmentManager fm = ScreenRouter.appState.getFragmentManager();
                    if (fm != null && fm.findFragmentByTag("SCN025_ALERT_004_TAG") == null) {
                        CNDEAlertDialog.newInstanceById(
                                new SslInvalidListener(),
                                R.string.ms_SSLInvalid,
                                R.string.gl_Ok,
                                R.string.gl_Cancel,
                                true)
                                .addFragmentAllowingStateLoss(fm, "SCN025_ALERT_004_TAG");
                    }
                } else {
                    resultCode = code;
                    handleServerResult(CNDEWebDAVMEAPFragment.this);
                }
            }
        });
    }

    /**
     * Second step of the scan begun in onClick. The incoming result becomes 84095235 when it is 0
     * and the list holds at least one device, so only result 0 with a null or empty list
     * continues; for example result 0 with one device becomes 84095235 and ends the job.
     */
    @Override
    public void deviceTrackingFinishNotify(final @Nullable CNMLDeviceManager manager, final int result,
                                           @Nullable final List<CNMLDevice> list) {
        final int initialCode = (result == 0 && list != null && list.size() > 0)
                ? 84095235 : result;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                int code = initialCode;
                // Tracking is unregistered first so later tracking events no longer reach this
                // fragment.
                CNMLDeviceManager.setTrackingReceiver(null);

                if (code == 0) {
                    if (device != null && settingsManager != null) {
                        String port = PrefValueStore.getValue("webdav", null);
                        // The local IP address and the webdav port are written into the
                        // WebdavHostName setting, which is part of the config passed to startScan
                        // below.
                        String hostname = formatter.DisplayNameFormatter.formatName(WifiUtil.getIpAddress(), port);
                        settingsManager.setValue("WebdavHostName", hostname);

                        // When the server does not start, only the background timer, the screen-on
                        // flag and the rendezvous flag are reset and the job stops here without
                        // onScanJobEnd.
                        if (startFileServer(CNDEWebDAVMEAPFragment.this) != 0) {
                            cancelBackgroundTimer();
                            setKeepScreenOn(true);
                            waitingForDevice = false;
                            return; // !!! 以降の処理を行わず抜ける
                        }

                        // The fragment is set as scan listener before startScan so callbacks from
                        // this scan reach it; a nonzero start code is handled below as a finished
                        // job.
                        device.scanListener = CNDEWebDAVMEAPFragment.this;
                        code = device.startScan(settingsManager.getConfig());
                    }
                }

                // Any nonzero code here, from tracking or from startScan, ends the job with that
                // code, which onScanJobEnd then reports.
                if (code != 0) {
                    resultCode = code;
                    onScanJobEnd();
                }
            }
        });
    }

    /**
     * Device side of the rendezvous with onReceiveFinished. The result is adopted only when none
     * is recorded; when one was already recorded and no file has arrived, scanState not being 3,
     * the job ends at once without waiting for the receive side.
     */
    @Override
    public void deviceScanFinishJobNotify(final BleDevice device, final int result,
                                          final List<FileEntry<?>> documents) {
        CNMLACmnLog.outObjectMethod(3, this, "deviceScanFinishJobNotify");
        CNMLACmnLog.outObjectInfo(2, this, "deviceScanFinishJobNotify", "result=" + result);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }

                // スキャン結果がコールバックされた際、未だ設定されていない場合はresultCodeに注ぎ込む
                if (resultCode == 0) {
                    resultCode = result;

                } else if (scanState != 3) {
                    setFileServerRunning(FileServerManager.getStatus() > 0, true);
                    onScanJobEnd();
                    return;
                }

                // The first of the two sides to arrive sets the flag and waits; the second finds
                // it set and ends the job.
                if (waitingForDevice) {
                    CNMLACmnLog.outObjectInfo(2, this, "webDAVServerServiceFinishNotify",
                            "待ち合わせ通過(DEA)");
                    onScanJobEnd();
                } else {
                    CNMLACmnLog.outObjectInfo(2, this,
                            "webDAVServerServiceFinishNotify", "待ち合わせフラグON(DEA)");
                    waitingForDevice = true;
                }
            }
        });
    }

    /**
     * scanState is set on the calling thread before posting, so onPause and the finish callbacks
     * already see 3; the posted part only relabels the open progress dialog as receiving.
     */
    @Override
    public void onReceiveFileNotify(String fileName) {
        CNMLACmnLog.outObjectMethod(3, this, "webDAVServerServiceReceiveFileNotify");
        scanState = 3;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                String titleString = getActivity().getString(R.string.gl_Receiving);
                DialogFragment dialogFragment = progressDialog;
                if (dialogFragment != null) {
                    ProgressDialog pDialog = (ProgressDialog) dialogFragment.getDialog();
                    if (pDialog != null) {
                        pDialog.setMessage(titleString);
                    }
                }
            }
        });
    }

    /**
     * Device status observation, started after a successful job or an error alert, has finished.
     * Observation is stopped; when received files exist the screen moves to preview and the busy
     * flag takes the switch result, otherwise the busy flag is released.
     */
    @Override
    public void observeFinishNotify(@NonNull CNMLDevice device, int printerErrorCode, int statusMainType, int statusSubType) {
        CNMLACmnLog.outObjectMethod(3, this, "observeFinishNotify");

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;

                if (CNDEWebDAVMEAPFragment.this.device != null) {
                    CNDEWebDAVMEAPFragment.this.device.setObserveReceiver(null);
                    CNDEWebDAVMEAPFragment.this.device.stopObserveDeviceStatus();
                }

                if (!CNMLJCmnUtil.isEmpty(AppContextHolder.previewItems)) {
                    initialized = switchScreen(
                            ScreenRouter.ScreenType.SCN007_PREVIEW_SCAN, 1);
                } else {
                    initialized = false;
                }
            }
        });
    }

    /**
     * Sets the screen up: reuses the settings parked by switchScreen when coming back from
     * preview, otherwise builds settings from device options, or from fixed sample options in
     * simulation mode or without a device. Views are then wired, name arrays and indexes computed
     * and rows built; the arrays must exist before buildSettingItems indexes them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Analytics.trackScreen("scanning");
        device = (BleDevice) CNMLDeviceManager.getDefaultDevice();
        ViewUtil.clickTarget = null;

        AppContextHolder.initialize();

        // Reuse needs the current screen to still be recorded as preview and parked settings to
        // exist; otherwise a fresh settings manager is made below.
        boolean usePendingSettings = ScreenRouter.appState.currentScreen
                == ScreenRouter.ScreenType.SCN007_PREVIEW_SCAN
                && AppContextHolder.pendingSettings != null;

        if (usePendingSettings) {
            // プレビューからの戻り ... 設定値を引き継ぎ
            settingsManager = (DisplayNameFormatter) AppContextHolder.pendingSettings;

        } else {
            // --- 初回初期化 ---

            ScanSettingsHolder options;
            // The sample options cover every setting the rows show, so buildSettingItems has a
            // non-empty array for each of them.
            if (AppContextHolder.simulationMode || device == null) {
                // デバッグ用の仮データ
                options = new ScanSettingsHolder();
                ArrayList<String> paperSizes;
                paperSizes = new ArrayList<>();
                paperSizes.add("scanSetting_Auto");
                paperSizes.add("SIZE_A4_PORTRAIT");
                paperSizes.add("SIZE_A4R_PORTRAIT");
                paperSizes.add("SIZE_A3_PORTRAIT");
                paperSizes.add("SIZE_A5_PORTRAIT");
                paperSizes.add("SIZE_A5R_PORTRAIT");
                paperSizes.add("SIZE_B4_PORTRAIT");
                paperSizes.add("SIZE_B5_PORTRAIT");
                paperSizes.add("SIZE_B5R_PORTRAIT");
                paperSizes.add("SIZE_LETTER_PORTRAIT");
                paperSizes.add("SIZE_LTRR_PORTRAIT");
                paperSizes.add("SIZE_LEGAL_PORTRAIT");
                paperSizes.add("SIZE_STMT_PORTRAIT");
                paperSizes.add("SIZE_STMTR_PORTRAIT");
                paperSizes.add("SIZE_11X17_PORTRAIT");
                options.docSizeAdf = paperSizes;
                options.docSizePlaten = paperSizes;

                ArrayList<String> fileFormats;
                fileFormats = new ArrayList<>();
                fileFormats.add("PDF");
                fileFormats.add("JPEG");
                fileFormats.add("TIFF");
                fileFormats.add("OOXMLPPTX");
                fileFormats.add("OOXML_WORD");
                options.fileFormats = fileFormats;

                ArrayList<String> shadowsList;
                shadowsList = new ArrayList<>();
                shadowsList.add("OneSideOfPaper");
                shadowsList.add("LongEdge");
                shadowsList.add("ShortEdge");
                options.bothSizes = shadowsList;

                ArrayList<String> fileList;
                fileList = new ArrayList<>();
                fileList.add("String");
                fileList.add("Picture");
                fileList.add("StrAndPict");
                options.fileTypes = fileList;

                ArrayList<String> clrModeList;
                clrModeList = new ArrayList<>();
                clrModeList.add("AutoGrayScale");
                clrModeList.add("AutoBinary");
                clrModeList.add("Color");
                clrModeList.add("GrayScale");
                clrModeList.add("Binary");
                options.colorModeAdf = clrModeList;
                options.colorModePlaten = clrModeList;

                ArrayList<String> typeList;
                typeList = new ArrayList<>();
                typeList.add("ADF");
                options.inputSettings = typeList;

                ArrayList<String> conList;
                conList = new ArrayList<>();
                conList.add("Minus4");
                conList.add("Minus3");
                conList.add("Minus2");
                conList.add("Minus1");
                conList.add("Setting0");
                conList.add("Setting1");
                conList.add("Setting2");
                conList.add("Setting3");
                conList.add("Setting4");
                options.concentration = conList;

                ArrayList<Integer> resList;
                resList = new ArrayList<>();
                resList.add(Integer.valueOf("150"));
                resList.add(Integer.valueOf("300"));
                resList.add(Integer.valueOf("600"));
                options.resolutionAdf = resList;
                options.resolutionPlaten = resList;

                ArrayList<Integer> mdList;
                mdList = new ArrayList<>();
                mdList.add(Integer.valueOf(8));
                options.grayScaleAdf = mdList;
                options.grayScalePlaten = mdList;

                ArrayList<Integer> cdList;
                cdList = new ArrayList<>();
                cdList.add(Integer.valueOf(24));
                options.gradationColorAdf = cdList;
                options.gradationColorPlaten = cdList;

                ArrayList<String> compactList;
                compactList = new ArrayList<>();
                compactList.add("On");
                compactList.add("Off");
                options.compact = compactList;

                ArrayList<String> ocrList;
                ocrList = new ArrayList<>();
                ocrList.add("On");
                ocrList.add("Off");
                options.ocr = ocrList;

                ArrayList<String> encryptList;
                encryptList = new ArrayList<>();
                encryptList.add("On");
                encryptList.add("Off");
                options.pdfUserPasswordEnabled = encryptList;

            } else {
                // reportMeapSettings is called before scanOptions is read; a null result shows the
                // no-connection alert and returns before any view is wired or row built.
                device.reportMeapSettings();
                options = device.scanOptions;
                if (options == null) {
                    // The device's settings report failed: no connection to the scanner.
                    showScanError(84095235);
                    return;
                }
            }

            ScanSettingsMap config = new ScanSettingsMap(options);
            settingsManager = new DisplayNameFormatter(config, 0);

            // In mode 6 conflicting values are converted at once, with no alert.
            if (6 == AppPrefsStore.getInstance().mode) {
                resetConvertSettings();
            }
        }

        titleLayout = (LinearLayout) getActivity().findViewById(R.id.scn_base_linear_title);
        titleImage = (ImageView) getActivity().findViewById(R.id.scn_base_img_title);
        deviceNameText = (TextView) getActivity().findViewById(R.id.scn_base_text_device_name);
        scanButtonImage = (ImageView) getActivity().findViewById(R.id.scn025_img_scanButton);

        FrameLayout scanButton = (FrameLayout) getActivity().findViewById(R.id.scn025_frame_scanButton);

        ViewUtil.setViewImage(titleImage, R.drawable.ic_common_navibtn_back);
        ViewUtil.setBackgroundResource(scanButtonImage, R.drawable.d_common_selector_gray_button_v2);

        if (!AppContextHolder.simulationMode) {
            CNMLDevice defaultDevice = CNMLDeviceManager.getDefaultDevice();
            // The scanner name comes from the default device, or is empty when there is none.
            deviceNameText.setText(getString(R.string.gl_Scanner,
                    defaultDevice != null ? defaultDevice.getDeviceName() : ""));
        } else {
            deviceNameText.setText(getString(R.string.gl_Scanner, "iR-ADV 6265"));
        }

        scanButton.setOnClickListener(this);
        titleLayout.setOnClickListener(this);

        // The default device is read again here, after the options have been loaded.
        device = (BleDevice) CNMLDeviceManager.getDefaultDevice();

        // Each name array is paired with the index of its current option; both come from
        // settingsManager, so they reflect parked settings when returning from preview.
        colorModeNames = getEnabledSettingValues("ColorMode");
        colorModeIndex = getSelectedIndex("ColorMode");
        resolutionNames = getEnabledSettingValues("Resolution");
        resolutionIndex = getSelectedIndex("Resolution");
        docSizeNames = getEnabledSettingValues("DocSize");
        docSizeIndex = getSelectedIndex("DocSize");
        fileFormatNames = getEnabledSettingValues("FileFormat");
        fileFormatIndex = getSelectedIndex("FileFormat");
        fileTypeNames = getEnabledSettingValues("FileType");
        fileTypeIndex = getSelectedIndex("FileType");
        bothSideNames = getEnabledSettingValues("BothSize");
        bothSideIndex = getSelectedIndex("BothSize");
        concentrationNames
                = getEnabledSettingValues("Concentration");
        concentrationIndex = getSelectedIndex("Concentration");
        buildSettingItems();

        // 自動ボタン押下
        if (6 == AppPrefsStore.getInstance().mode
                && AppContextHolder.autoExecuteEnabled
                && "1".equals((String) AppPrefsStore.getInstance().extras.get("AutoExecute"))) {
            // performClick runs onClick on the scan button as if tapped, so it has to come after
            // the listener is set and the rows are built.
            scanButton.performClick();
        }
    }

    /*****************************************************************************
     * Back Key
     *****************************************************************************/
    @Override
    public boolean onBackKey() {
        // Ignored while busy; otherwise it marks busy and destroyed so posted callbacks stop, then
        // goes to the top screen with trigger 2. Returning true while busy reports the key as
        // consumed.
        if (initialized) return true;
        initialized = true;
        destroyed = true;
        return switchScreen(ScreenRouter.ScreenType.TOP001_TOP, 2);
    }

    /*****************************************************************************
     * オンクリック
     *****************************************************************************/
    @Override
    public void onClick(final View v) {

        // Handles the title bar, the scan button and the settings rows. The title bar works even
        // while busy; everything else is dropped while initialized is set and sets it before
        // opening anything. Branches that open nothing clear it again, otherwise the opened
        // dialog's listener or the job end does.
        if (v == null) {
            return;
        }

        if (v.getId() == R.id.scn_base_linear_title) {
            onBackKey();
            return;
        } else if (initialized) {
            return;
        }

        initialized = true;
        ScreenRouter instance = ScreenRouter.appState;
        FragmentManager fm = instance.getFragmentManager();

        if (v.getId() == R.id.scn025_frame_scanButton) {
            if (AppContextHolder.simulationMode) {
                // In simulation mode no device is used; the progress task and its alert chain
                // stand in for a whole job.
                new ReceivingProgressTask().execute();
            } else {
                CNMLACmnLog.outObjectMethod(3, this, "scan");

                // Results and the timeout flag from any earlier job are cleared so this job starts
                // from zero.
                resultCode = 0;
                receiveResult = 0;
                backgroundWaiting = false;

                ViewUtil.clickState = 0;
                ViewUtil.clickTarget = null;

                String wifiAddress = WifiUtil.getIpAddress();

                // Without a Wi-Fi address no scan starts; the alert's listener later restarts
                // observation or releases the busy flag.
                if (CNMLJCmnUtil.isEmpty(wifiAddress)) {
                    FragmentManager frgManager = instance.getFragmentManager();
                    if (frgManager != null && frgManager.findFragmentByTag("SCN025_ALERT_003_TAG") == null) {
                        CNDEAlertDialog dialog = CNDEAlertDialog.newInstanceById(
                                new FileServerFailListener(false),
                                R.string.ms_NoConnectWifi,
                                R.string.gl_Ok,
                                0,
                                true
                        );
                        FragmentTransaction ft = frgManager.beginTransaction();
                        ft.add(dialog, "SCN025_ALERT_003_TAG");
                        ft.commitAllowingStateLoss();
                    }
                } else {
                    FragmentManager frgManager = instance.getFragmentManager();
                    if (frgManager != null && frgManager.findFragmentByTag("SCN_005_TAG") == null) {
                        // The progress dialog is created without a listener and its tag blocks a
                        // second one; onReceiveFileNotify later changes its message.
                        progressDialog = CNDEProgressDialog.newInstance(
                                null, null,
                                getActivity().getString(R.string.gl_OperateDeviceDemand),
                                null,
                                100, true, false
                        );
                        FragmentTransaction ft = frgManager.beginTransaction();
                        ft.add(progressDialog, "SCN_005_TAG");
                        ft.commitAllowingStateLoss();
                    }

                    if (device != null) {
                        PrintFlags.instance.reset();

                        CNMLDeviceManager.setTrackingReceiver(this);
                        List<CNMLDevice> deviceList = new ArrayList<>();
                        deviceList.add(device);
                        // Tracking is requested for just this device, and its outcome arrives in
                        // deviceTrackingFinishNotify. A nonzero immediate return skips that
                        // callback and shows the error instead.
                        int result = CNMLDeviceManager.trackingDevices(new ArrayList<>(deviceList));

                        if (result != 0) {
                            showScanError(result);
                        } else {
                            // False sets FLAG_KEEP_SCREEN_ON for the duration of the job, and
                            // scanState 1 makes onPause announce scanning.
                            setKeepScreenOn(false);
                            scanState = 1;
                        }
                    }
                }
            }
        } else if (v.getId() == R.id.scn025_frame_row_button) {
            // The row button's tag holds that row's ScanSettingType. For each type, a dialog
            // already present under its tag means nothing new opens and the busy flag is released.
            switch ((ScanSettingType) v.getTag()) {
                case COLOR_MODE: // 色設定
                    if (fm != null
                            && fm.findFragmentByTag("SCN026_COLOR_MODE_TAG") == null) {

                        listDialog = CNDEListDialog.newInstance(new ListDialogListener(),
                                R.string.scanSetting_ColorMode,
                                0,
                                R.string.gl_Cancel,
                                colorModeNames,
                                colorModeIndex,
                                1);

                        FragmentTransaction ft = fm.beginTransaction();
                        ft.add(listDialog, "SCN026_COLOR_MODE_TAG");
                        ft.commitAllowingStateLoss();
                    } else {
                        initialized = false;
                    }
                    break;
                case RESOLUTION: // 解像度
                    if (fm != null
                            && fm.findFragmentByTag("SCN027_RESOLUTION_TAG") == null) {

                        listDialog = CNDEListDialog.newInstance(new ListDialogListener(),
                                R.string.scanSetting_Resolution,
                                0,
                                R.string.gl_Cancel,
                                resolutionNames,
                                resolutionIndex,
                                1);

                        FragmentTransaction ft = fm.beginTransaction();
                        ft.add(listDialog, "SCN027_RESOLUTION_TAG");
                        ft.commitAllowingStateLoss();
                    } else {
                        initialized = false;
                    }
                    break;
                case DOC_SIZE: // 原稿サイズ
                    if (fm != null
                            && fm.findFragmentByTag("SCN028_DOCUMENT_SIZE_TAG") == null) {

                        ListDialogListener listener = new ListDialogListener();
                        CNDEDocumentSizeDialog dialog = new CNDEDocumentSizeDialog();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("Listener", listener);
                        bundle.putInt("TitleID", R.string.scanSetting_DocumentSize);
                        bundle.putInt("NegativeButtonTitleID", R.string.gl_Cancel);
                        if (docSizeNames != null) {
                            bundle.putStringArray("ListStrings", docSizeNames);
                        }
                        // DefaultSelectNum is left out for index 0, and the same holds for the
                        // file format dialog below.
                        if (docSizeIndex != 0) {
                            bundle.putInt("DefaultSelectNum", docSizeIndex);
                        }
                        bundle.putInt("ContentView", R.layout.scn028_documentsize_dialog);
                        dialog.setArguments(bundle);
                        listDialog = dialog;

                        FragmentTransaction ft = fm.beginTransaction();
                        ft.add(dialog, "SCN028_DOCUMENT_SIZE_TAG");
                        ft.commitAllowingStateLoss();
                    } else {
                        initialized = false;
                    }
                    break;
                case FILE_FORMAT: // ファイル形式
                    if (fm != null
                            && fm.findFragmentByTag("SCN029_FILE_FORMAT_TAG") == null) {

                        // 詳細リストの生成
                        if (settingsManager != null || !CNMLJCmnUtil
                                .isEmpty("FileFormat")) {
                            // Builds one detail string per enabled format, in the same order as
                            // fileFormatNames: PDF gets its option summary and every other format
                            // an empty string.
                            List<CNMLSettingItem> fileFormatList
                                    = settingsManager.getOptions("FileFormat");
                            List<String> temp = new ArrayList<>();
                            if (fileFormatList != null) {
                                for (CNMLSettingItem item : fileFormatList) {
                                    if (item != null && item.isEnabled()) {
                                        if ("PDF".equals(item.getValue())) {
                                            temp.add(getPdfDetailText());
                                        } else {
                                            temp.add("");
                                        }
                                    }
                                }
                            }
                            fileFormatDetails = temp.toArray(new String[temp.size()]);
                        } else {
                            fileFormatDetails = null;
                        }

                        // The file format dialog has an OK button besides Cancel, because a tap in
                        // its list only marks a row and OK commits it.
                        ListDialogListener listener = new ListDialogListener();
                        CNDEWebDAVFileFormatDialog dialog = new CNDEWebDAVFileFormatDialog();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("Listener", listener);
                        bundle.putInt("TitleID", R.string.scanSetting_FileFormat);
                        bundle.putInt("PositiveButtonTitleID", R.string.gl_Ok);
                        bundle.putInt("NegativeButtonTitleID", R.string.gl_Cancel);
                        if (fileFormatNames != null) {
                            bundle.putStringArray("ListItemName", fileFormatNames);
                        }
                        if (fileFormatDetails != null) {
                            bundle.putStringArray("ListItemDetail", fileFormatDetails);
                        }
                        if (fileFormatIndex != 0) {
                            bundle.putInt("DefaultSelectNum", fileFormatIndex);
                        }
                        bundle.putInt("ContentView", R.layout.scn029_fileformat_dialog);
                        dialog.setArguments(bundle);
                        listDialog = dialog;

                        FragmentTransaction ft = fm.beginTransaction();
                        ft.add(dialog, "SCN029_FILE_FORMAT_TAG");
                        ft.commitAllowingStateLoss();
                    } else {
                        initialized = false;
                    }
                    break;
                case BOTH_SIDE: // 原稿の両面

                    if (fm != null
                            && fm.findFragmentByTag("SCN031_BOTH_SIDE_TAG") == null) {

                        listDialog = CNDEListDialog.newInstance(new ListDialogListener(),
                                R.string.scanSetting_BothSideOfPaper,
                                0,
                                R.string.gl_Cancel,
                                bothSideNames,
                                bothSideIndex,
                                1);

                        FragmentTransaction ft = fm.beginTransaction();
                        ft.add(listDialog, "SCN031_BOTH_SIDE_TAG");
                        ft.commitAllowingStateLoss();
                    } else {
                        initialized = false;
                    }
                    break;
                case FILE_TYPE: // ファイルタイプ
                    if (fm != null
                            && fm.findFragmentByTag("SCN030_FILE_TYPE_TAG") == null) {

                        listDialog = CNDEListDialog.newInstance(new ListDialogListener(),
                                R.string.scanSetting_FileType,
                                0,
                                R.string.gl_Cancel,
                                fileTypeNames,
                                fileTypeIndex,
                                1);

                        FragmentTransaction ft = fm.beginTransaction();
                        ft.add(listDialog, "SCN030_FILE_TYPE_TAG");
                        ft.commitAllowingStateLoss();
                    } else {
                        initialized = false;
                    }
                    break;
                case CONCENTRATION: // 濃度
                    if (fm != null
                            && fm.findFragmentByTag("SCN032_CONCENTRATION_TAG") == null) {

                        // Concentration uses a custom number-picker layout instead of a list;
                        // ConcentrationDialogListener fills and reads it.
                        concentrationDialog = CNDECustomDialog.newInstanceById(new ConcentrationDialogListener(),
                                R.string.ScanSetting_Concentration,
                                0,
                                R.string.gl_Ok,
                                R.string.gl_Cancel,
                                R.layout.scn032_webdav_meap_scan_concentration,
                                true);

                        FragmentTransaction ft = fm.beginTransaction();
                        ft.add(concentrationDialog, "SCN032_CONCENTRATION_TAG");
                        ft.commitAllowingStateLoss();
                    } else {
                        initialized = false;
                    }
                    break;
                // A tag outside the enum cases opens nothing and releases the busy flag.
                default:
                    initialized = false;
                    break;
            }
        } else {
            initialized = false;
        }
    }

    /*****************************************************************************
     * View作成
     *
     * @param inflater           Android.viewをバインドするために必要なLayoutInflater
     * @param container          framentを内包する親viewになるviewGroup
     * @param savedInstanceState この前のFragmentの状態を指定するBundle
     * @return 画面表示
     *****************************************************************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the screen layout; its views are looked up later in onActivityCreated through
        // the activity.
        View view = inflater.inflate(R.layout.scn025_webdav_meap_scan,
                container, false);
        return view;
    }

    /*****************************************************************************
     * クリーンアップ
     *****************************************************************************/
    @Override
    public void onDestroy() {
        // destroyed is set first so runnables already posted return early; then the file server
        // stops, both timers are cancelled and view and data references are dropped.
        super.onDestroy();

        destroyed = true;

        // サーバーの停止
        FileServerManager.stopServer(true);

        // タイマーを解除
        cancelBackgroundTimer();

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        ViewUtil.releaseImage(titleImage);
        ViewUtil.releaseImage(scanButtonImage);
        titleImage = null;
        scanButtonImage = null;
        settingAdapter = null;
        settingItems = null;
        listDialog = null;
        concentrationDialog = null;
        colorModeNames = null;
        resolutionNames = null;
        docSizeNames = null;
        fileFormatNames = null;
        fileTypeNames = null;
        bothSideNames = null;
        concentrationNames = null;
        fileFormatDetails = null;
    }

    // ///////////////////////////////////// ▼▼▼▼▼▼▼▼▼▼ 各ライフサイクル ▼▼▼▼▼▼▼▼▼▼
    // ////////////////////////////

    /*****************************************************************************
     * 一時停止
     *****************************************************************************/
    @Override
    public void onPause() {
        // Nothing happens in simulation mode. For scanState 1 to 3 scanning is announced; the
        // server retry timer is cancelled; and when PowerStatus.statusOf(scanState) is 0, 1 or 2
        // and no timer is pending, a one-shot BackgroundTimeoutTask is scheduled after 570000 ms,
        // that is 9.5 minutes.
        super.onPause();
        CNMLACmnLog.outObjectMethod(3, this, "onPause");

        if (AppContextHolder.simulationMode) return;

        if (scanState == 1
                || scanState == 2
                || scanState == 3) {
            ServiceLocator.announce(getString(R.string.gl_Scanning));
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        int statusMainType = PowerStatus.statusOf(scanState);
        if ((statusMainType == 0
                || statusMainType == 1
                || statusMainType == 2)
                && backgroundTimer == null) {
            CNMLACmnLog.outObjectMethod(3, this, "startBackgroundTimer",
                    "■バックグラウンドタイマーの開始");
            backgroundWaiting = false;
            backgroundTimer = new Timer();
            backgroundTimer.schedule(new BackgroundTimeoutTask(this), 570000L);
        }

        // paused is set last, so the announcements above are made before it turns on.
        paused = true;
    }

    /*****************************************************************************
     * 再開
     *****************************************************************************/
    @Override
    public void onResume() {
        // Returning to the foreground cancels any pending background timeout, so a scan finishing
        // later follows the normal result path.
        super.onResume();
        CNMLACmnLog.outObjectMethod(3, this, "onResume");

        paused = false;
        ServiceLocator.startMonitor();
        cancelBackgroundTimer();
    }

    // ///////////////////////////////////// ▲▲▲▲▲▲▲▲▲▲ 各ライフサイクル ▲▲▲▲▲▲▲▲▲▲
    // ////////////////////////////

    @Override
    public void onReceiveFinished(final List<FileEntry<?>> documents,
                                                final int result) {
        // Receive side of the rendezvous with deviceScanFinishJobNotify. receiveResult is stored
        // on the calling thread; on the main thread the background timer stops, the server counts
        // as running only if documents arrived, and the documents are kept in
        // AppContextHolder.previewItems, which observeFinishNotify checks before going to preview.
        CNMLACmnLog.outObjectMethod(3, this, "webDAVServerServiceFinishNotify");
        CNMLACmnLog.outObjectInfo(2, this, "webDAVServerServiceFinishNotify", "documents=" + documents);
        CNMLACmnLog.outObjectInfo(2, this, "webDAVServerServiceFinishNotify", "resultCode=" + result);

        receiveResult = result;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }

                cancelBackgroundTimer();
                setFileServerRunning(!CNMLJCmnUtil.isEmpty(documents), false);
                AppContextHolder.previewItems = documents;

                if (waitingForDevice) {
                    CNMLACmnLog.outObjectInfo(2, this, "webDAVServerServiceFinishNotify",
                            "待ち合わせ通過(WebDAV)");
                    onScanJobEnd();
                } else {
                    CNMLACmnLog.outObjectInfo(2, this,
                            "webDAVServerServiceFinishNotify", "待ち合わせフラグON(WebDAV)");
                    waitingForDevice = true;
                }
            }
        });
    }

    /**
     * Keeps the first nonzero result and tells the device the scan finished even when the result
     * is zero, unlike deviceScanErrorNotify, which only does so once a code is set.
     */
    @Override
    public void deviceFinishScanNotify(final BleDevice device, final int result) {
        CNMLACmnLog.outObjectMethod(3, this, "deviceFinishScanNotify");
        CNMLACmnLog.outObjectInfo(2, this, "deviceFinishScanNotify", "result=" + result);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (resultCode == 0) {
                    resultCode = result;
                }
                if (CNDEWebDAVMEAPFragment.this.device != null) {
                    CNDEWebDAVMEAPFragment.this.device.notifyScanFinished();
                }
            }
        });
    }

    /**
     * The callbacks from here on belong to the listener interfaces this fragment implements and
     * are left empty.
     */
    @Override
    public void onDocumentReceived(BleDevice device, int code, int page, FileEntry<?> item) {
        // NOP
    }

    @Override
    public void onDeviceEvent(BleDevice device, int event) {
        // NOP
    }

    @Override
    public void deviceTrackingNotify(@Nullable CNMLDeviceManager manager, @NonNull CNMLDevice device) {
        // NOP
    }

    @Override
    public void onServerStatus(int event, String message) {
        // NOP
    }

    @Override
    public void observeChangeNotify(@NonNull CNMLDevice device, int printerErrorCode, int statusMainType, int statusSubType) {
        //  NOP
    }

    @Override
    public void onDeviceProgress(BleDevice device, int page, int scanned) {
        // NOP
    }

    @Override
    public void updateFinishNotify(@NonNull CNMLDevice device, int printerErrorCode) {
        // NOP
    }

    /**
     * Listener for the alert shown when the cooperation app cannot be opened: dismissing it clears
     * AppPrefsStore and goes to the top screen, and every path releases the busy flag; a null tag
     * only releases it.
     */
    public class CooperationAppAlertListener extends BaseDialogListener
            implements CNDEAlertDialog.DialogListener {
        @Override
        public void onDialogDismissed(String tag, int buttonResult) {
            if (tag == null) {
                initialized = false;
                return;
            }
            if (tag.equals("ALERT_CAN_NOT_OPEN_COOPERATION_APP_TAG")) {
                AppPrefsStore.getInstance().clear();
                switchFragment(ScreenRouter.ScreenType.TOP001_TOP);
            }
            initialized = false;
        }

        @Override
        public void onDialogShown(String tag, AlertDialog alertDialog) {
        }
    }

    /**
     * Listener for the alert raised by server code 34472705. Button 1 continues through
     * handleServerResult with the cleared result; button 2 stores 84279296 and finishes the scan,
     * and showScanError treats that code by restarting observation instead of showing an alert.
     */
    public class SslInvalidListener extends BaseDialogListener
            implements CNDEAlertDialog.DialogListener {
        @Override
        public void onDialogDismissed(String tag, int buttonResult) {
            if (buttonResult == 1) {
                handleServerResult(CNDEWebDAVMEAPFragment.this);
            } else if (buttonResult == 2) {
                resultCode = 84279296;
                if (device != null) {
                    device.notifyScanFinished();
                }
            }
        }

        @Override
        public void onDialogShown(String tag, AlertDialog alertDialog) {
        }
    }

    /**
     * Dismissing any alert built with this listener restarts device status observation so that
     * observeFinishNotify decides on preview, or only releases the busy flag without a device;
     * clearBackground also resets backgroundWaiting.
     */
    public class FileServerFailListener extends BaseDialogListener
            implements CNDEAlertDialog.DialogListener {

        /**
         * Set from the constructor argument; showScanError passes true only when a receive result
         * exists and the server status reads 0.
         */
        public boolean clearBackground = false;

        public FileServerFailListener(boolean clear) {
            clearBackground = clear;
        }

        @Override
        public void onDialogDismissed(String tag, int button) {
            if (clearBackground) {
                backgroundWaiting = false;
            }

            if (device != null) {
                initialized = true;
                device.setObserveReceiver(CNDEWebDAVMEAPFragment.this);
                device.startObserveDeviceStatus(0L, false);
            } else {
                initialized = false;
            }
        }

        @Override
        public void onDialogShown(String tag, AlertDialog alertDialog) {
        }
    }

    /**
     * 中身が無いリスナクラス
     */
    public class EmptyAlertListener extends BaseDialogListener
            implements CNDEAlertDialog.DialogListener {

        @Override
        public void onDialogShown(String tag, AlertDialog alertDialog) {
            // 無し
        }

        @Override
        public void onDialogDismissed(String tag, int buttonResult) {
            // 無し
        }
    }

    /**
     * Last link of the simulated alert chain: dismissing goes to the preview screen and releases
     * the busy flag.
     */
    public class PreviewRetryListener extends BaseDialogListener
            implements CNDEAlertDialog.DialogListener {
        @Override
        public void onDialogDismissed(String tag, int button) {
            switchScreen(
                    ScreenRouter.ScreenType.SCN007_PREVIEW_SCAN,
                    1
            );
            initialized = false;
        }

        @Override
        public void onDialogShown(String tag, AlertDialog alertDialog) {
        }
    }

    /**
     * Third link of the simulated chain: dismissing shows the setting-state failure alert, whose
     * own dismissal leads to preview.
     */
    public class FailSettingStateListener extends BaseDialogListener
            implements CNDEAlertDialog.DialogListener {
        @Override
        public void onDialogDismissed(String tag, int button) {
            FragmentManager fm = ScreenRouter.appState.getFragmentManager();

            if (fm != null
                    && fm.findFragmentByTag("SCN035_TAG") == null) {
                CNDEAlertDialog.newInstanceById(
                        new PreviewRetryListener(),
                        R.string.ms_FailSettingState,
                        R.string.gl_Ok,
                        0,
                        true
                )
                        .addFragmentAllowingStateLoss(fm, "SCN035_TAG");
            }
        }

        @Override
        public void onDialogShown(String tag, AlertDialog alertDialog) {
        }
    }

    /**
     * Second link of the simulated chain: dismissing shows the receive-failure alert and hands on
     * to FailSettingStateListener.
     */
    public class ReceiveFailListener extends BaseDialogListener
            implements CNDEAlertDialog.DialogListener {
        @Override
        public void onDialogDismissed(String tag, int button) {
            FragmentManager fm = ScreenRouter.appState.getFragmentManager();

            if (fm != null
                    && fm.findFragmentByTag("SCN_021_TAG") == null) {
                CNDEAlertDialog.newInstanceById(
                        new FailSettingStateListener(),
                        R.string.ms_FailedToReceiveFile,
                        R.string.gl_Ok,
                        0,
                        true
                )
                        .addFragmentAllowingStateLoss(fm, "SCN_021_TAG");
            }
        }

        @Override
        public void onDialogShown(String tag, AlertDialog alertDialog) {
        }
    }

    /**
     * Listener of the simulated progress dialog: dismissing it shows the finish message with
     * ReceiveFailListener, which leads through two more alerts to preview.
     */
    public class ProgressDialogListener extends BaseDialogListener
            implements CNDEProgressDialog.ProgressDialogListener {

        @Override
        public void onDialogDismissed(String tag, int button) {
            FragmentManager fm = ScreenRouter.appState.getFragmentManager();

            if (fm != null
                    && fm.findFragmentByTag("SCN_006_TAG") == null) {
                CNDEAlertDialog.newInstanceById(
                        new ReceiveFailListener(),
                        R.string.ms_FinishDataReceive,
                        R.string.gl_Ok,
                        0,
                        true
                )
                        .addFragmentAllowingStateLoss(fm, "SCN_006_TAG");
            }
        }

        @Override
        public void onDialogShown(String tag, AlertDialog alertDialog) {
        }

        @Override
        public void onDialogCancelled(String tag) {
            // NOP
        }
    }

    /**
     * Simulates a receive: shows a progress dialog, moves it in ten steps of 300 ms from 10 to 100
     * percent, about 3 seconds in all, then dismisses it, which starts the ProgressDialogListener
     * chain. When a dialog under the same tag already exists the task cancels itself and the loop
     * below does not run.
     */
    @SuppressLint("StaticFieldLeak")
    public class ReceivingProgressTask
            extends AsyncTask<Void, Integer, Void> {
        public CNDEProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            FragmentManager fm = ScreenRouter.appState.getFragmentManager();

            if (fm != null
                    && fm.findFragmentByTag("SCN_005_TAG") == null) {
                String title = getActivity().getString(R.string.gl_Receiving);
                dialog = CNDEProgressDialog.newInstance(
                        new ProgressDialogListener(),
                        null, title, null,
                        100, true, true
                );
                dialog.addFragmentAllowingStateLoss(fm, "SCN_005_TAG");
            } else {
                this.cancel(true);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            /* シミュレーションモード */

            try {
                int iCount = 0;
                // isCancelled is checked each step so a cancelled task stops publishing progress.
                while (iCount < 10 && !isCancelled()) {
                    Thread.sleep(300);
                    publishProgress((iCount + 1) * 10);
                    iCount++;
                }
            } catch (InterruptedException e) {
                // NOP
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            dialog.updateProgress(values[0]);
        }

        @Override
        protected void onCancelled() {

        }

        @Override
        protected void onPostExecute(Void result) {
            // The result is set to 1 before dismissing, the same pattern this file uses to close
            // list and custom dialogs.
            dialog.buttonResult = 1;
            Dialog shownDialog = dialog.getDialog();
            if (shownDialog != null) {
                shownDialog.dismiss();
            }
        }
    }

    /**
     * 競合解消アラートの結果
     */
    public class ConflictAlertListener extends BaseDialogListener
            implements CNDEAlertDialog.DialogListener {
        /**
         * The alert is created with the spoken message as its text; for SCN027_ALERT_001 and the
         * two SCN029 tags the visible text is replaced with the display version while the spoken
         * one stays as content description. The SCN026 alerts keep the text they were created
         * with.
         */
        @Override
        public void onDialogShown(String tag, AlertDialog alertDialog) {
            TextView message = (TextView) alertDialog.findViewById(
                    getResources().getIdentifier("android:id/message", null, null));

            if (message != null) {
                if (tag.equals("SCN027_ALERT_001_TAG")) {
                    message.setContentDescription(
                            getString(R.string.ms_sr_ConflictConvertResolution300));
                    message.setText(R.string.ms_ConflictConvertResolution300);
                } else if (tag.equals("SCN029_ALERT_001_TAG")) {
                    message.setContentDescription(
                            getString(R.string.ms_sr_ConflictConvertColorGrayScaleResolution300));
                    message.setText(R.string.ms_ConflictConvertColorGrayScaleResolution300);
                } else if (tag.equals("SCN029_ALERT_002_TAG")) {
                    message.setContentDescription(
                            getString(R.string.ms_sr_ConflictConvertColorAutoGrayScaleResolution300));
                    message.setText(R.string.ms_ConflictConvertColorAutoGrayScaleResolution300);
                }
            }
        }

        @Override
        public void onDialogDismissed(String tag, int buttonResult) {
            if (buttonResult == 1) {
                //  OKが押下された場合
                resetConvertSettings();

                //  色設定
                setSettingIndex(CNDEWebDAVMEAPFragment.this, "ColorMode",
                        getSelectedIndex("ColorMode"));

                //  解像度設定
                setSettingIndex(CNDEWebDAVMEAPFragment.this, "Resolution",
                        getSelectedIndex("Resolution"));

                //  ファイル形式設定
                setSettingIndex(CNDEWebDAVMEAPFragment.this, "FileFormat",
                        getSelectedIndex("FileFormat"));

                // Only color, resolution and format indexes are refreshed, those that
                // resetConvertSettings and the format choice change, and then every row is
                // rebuilt.
                buildSettingItems();

                // On OK the PDF detail and list dialogs are closed with result 1, ending the edit
                // that caused the conflict. On Cancel both stay open, so the list dialog's own
                // Cancel can still restore the earlier value.
                CNDECustomDialog detailDialog = pdfDetailDialog;
                if (detailDialog != null) {
                    detailDialog.buttonResult = 1;
                    Dialog shownDialog = detailDialog.getDialog();
                    if (shownDialog != null) {
                        shownDialog.dismiss();
                    }
                    pdfDetailDialog = null;
                }

                CNDEListDialog currentListDialog = listDialog;
                if (currentListDialog != null) {
                    currentListDialog.buttonResult = 1;
                    Dialog shownDialog = currentListDialog.getDialog();
                    if (shownDialog != null) {
                        shownDialog.dismiss();
                    }
                    listDialog = null;
                }
            }
            // The busy flag is released on both buttons.
            initialized = false;
        }
    }

    /**
     * Edits Concentration with a NumberPicker over concentrationNames. The picker is first
     * centred, so nine labels give the range 0 to 8 and value 4, then a posted runnable moves it
     * to concentrationIndex. OK is rerouted to confirmListener, which dismisses with result 1 so
     * onDialogDismissed commits the value and refreshes the row.
     */
    public class ConcentrationDialogListener extends BaseDialogListener
            implements CNDECustomDialog.DialogListener {
        public NumberPicker picker = null;
        public final Runnable restoreRunnable
                = new Runnable() {
            @Override
            public void run() {
                if (picker != null) {
                    picker.setValue(concentrationIndex);
                }
            }
        };
        /**
         * Replaces the default positive-button handling: the result is set to 1 before dismissing,
         * and concentrationDialog is cleared so it is not dismissed twice.
         */
        public View.OnClickListener confirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CNDECustomDialog dialog = concentrationDialog;
                if (dialog != null) {
                    dialog.buttonResult = 1;
                    Dialog shownDialog = dialog.getDialog();
                    if (shownDialog != null) {
                        shownDialog.dismiss();
                    }
                    concentrationDialog = null;
                }
            }
        };

        @Override
        public void onDialogShown(String tag, AlertDialog alertDialog) {
            // The picker's minimum stays at the NumberPicker default of 0, so positions match
            // concentrationNames indexes.
            NumberPicker widget = (NumberPicker) alertDialog
                    .findViewById(R.id.scn032_numberPicker);
            picker = widget;

            String[] numberPickerItems = concentrationNames;
            widget.setDisplayedValues(numberPickerItems);
            widget.setMaxValue(numberPickerItems.length - 1);
            widget.setValue((numberPickerItems.length - 1) / 2);
            widget.setWrapSelectorWheel(false);

            InputMethodManager inputMethodManager
                    = (InputMethodManager) AppContextHolder.context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (picker != null) {
                // Blocking descendant focus and hiding the keyboard stop the picker from opening
                // text entry for its value.
                picker.setDescendantFocusability(
                        NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                inputMethodManager.hideSoftInputFromWindow(
                        picker.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }

            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(confirmListener);

            // Posting runs the restore after this method returns, so the stored index overrides
            // the centred value set above.
            new Handler(Looper.getMainLooper()).post(restoreRunnable);
        }

        @Override
        public void onDialogDismissed(String tag, int buttonResult) {
            if (buttonResult == 1 && tag.equals("SCN032_CONCENTRATION_TAG")) {
                // The picker position is taken as the new index both for the field and for
                // settingsManager, then the Concentration row is replaced.
                int newIndex = picker.getValue();
                concentrationIndex = picker.getValue();
                settingsManager.setIndex(newIndex, "Concentration");
                updateSettingItem(CNDEWebDAVMEAPFragment.this, "Concentration");
            }
            initialized = false;
        }
    }

    /**
     * Edits the PDF options compact, OCR and password. Row taps write On or Off into
     * settingsManager immediately, so onDialogShown snapshots four values and Cancel writes them
     * back. OK validates the password, selects PDF as format and either raises a conflict alert or
     * stores the password and closes.
     */
    public class PdfDetailListener extends BaseDialogListener
            implements CNDECustomDialog.DialogListener {
        public CheckBox compactCheck;
        public CheckBox ocrCheck;
        public CheckBox encryptCheck;
        public EditText passwordInput = null;
        public EditText passwordConfirm = null;
        public Map<String, String> originalValues = new HashMap<>();
        public View.OnClickListener okListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingsManager != null
                        && passwordInput != null && passwordConfirm != null) {
                    String password = passwordInput.getText().toString();
                    String passwordBack = passwordConfirm.getText().toString();

                    // パスワードの入力チェック
                    String errorMessage;
                    // Checks run in the order empty, longer than 32 characters, pattern, then
                    // mismatch with the confirmation; for example a 40-character entry is rejected
                    // as illegal before the two fields are compared.
                    if (password != null && passwordBack != null) {
                        if (password.length() > 0) {
                            if (password.length() <= 32) {
                                if (CNMLJCmnUtil.isMatch(password, "\\u0020-\\u007E")) {
                                    if (!password.equals(passwordBack)) {
                                        errorMessage = getString(R.string.ms_NotPasswordMatching);
                                    } else {
                                        errorMessage = null;
                                    }
                                } else {
                                    errorMessage = getString(R.string.ms_IllegalPassword);
                                }
                            } else {
                                errorMessage = getString(R.string.ms_IllegalPassword);
                            }
                        } else {
                            errorMessage = getString(R.string.ms_NotPasswordSetting);
                        }
                    } else {
                        errorMessage = getString(R.string.ms_IllegalPassword);
                    }

                    // Password errors only block while encryption is on; with it off any entry,
                    // empty included, passes and is still stored below.
                    if (isPdfPasswordOn()
                            && errorMessage != null) {
                        FragmentManager fm = ScreenRouter.appState.getFragmentManager();
                        if (fm != null
                                && fm.findFragmentByTag("SCN038_ALERT_001_TAG") == null) {
                            CNDEAlertDialog dialog
                                    = CNDEAlertDialog.newInstance(
                                    new EmptyAlertListener(),
                                    errorMessage,
                                    getString(R.string.gl_Ok),
                                    null);
                            FragmentTransaction ft = fm.beginTransaction();
                            ft.add(dialog, "SCN038_ALERT_001_TAG");
                            ft.commitAllowingStateLoss();
                        }
                    } else {
                        DisplayNameFormatter manager = settingsManager;
                        // Finds the position of PDF among the non-null format options, disabled
                        // ones included, and selects it before the conflict check.
                        int fileFormatPdfIndex = 0;
                        if (manager != null) {
                            List<CNMLSettingItem> fileFormatList
                                    = manager.getOptions("FileFormat");
                            if (fileFormatList != null) {
                                for (CNMLSettingItem item : fileFormatList) {
                                    if (item != null) {
                                        if ("PDF".equals(item.getValue())) {
                                            break;
                                        }
                                        ++fileFormatPdfIndex;
                                    }
                                }
                            }
                        }
                        manager.setIndex(fileFormatPdfIndex, "FileFormat");
                        settingsConflict = settingsManager.hasConflict();

                        // With a conflict the detail dialog stays open behind the alert, and
                        // ConflictAlertListener closes it on OK.
                        if (settingsConflict) {
                            //  競合あり
                            String alertKey = getConvertAlertKey(CNDEWebDAVMEAPFragment.this, "FileFormat");
                            showConflictAlert(CNDEWebDAVMEAPFragment.this, alertKey);
                        } else {
                            //  パスワード初期設定
                            settingsManager.setValue(
                                    "PDFUserPassword",
                                    password);

                            CNDECustomDialog detailDialog = pdfDetailDialog;
                            if (detailDialog != null) {
                                detailDialog.buttonResult = 1;
                                Dialog shownDialog = detailDialog.getDialog();
                                if (shownDialog != null) {
                                    shownDialog.dismiss();
                                }
                                pdfDetailDialog = null;
                            }
                        }
                    }
                }
            }
        };

        /**
         * Tapping a row flips its checkbox and writes the new state at once; nothing here waits
         * for OK, which is why the cancel path restores the snapshot.
         */
        public View.OnClickListener rowClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingsManager != null
                        && compactCheck != null && ocrCheck != null && encryptCheck != null) {
                    if (v.getId() == R.id.scn038_compact_linear) {
                        compactCheck.setChecked(!compactCheck.isChecked());
                        if (compactCheck.isChecked()) {
                            settingsManager.setValue("Compact", "On");
                        } else {
                            settingsManager.setValue("Compact", "Off");
                        }
                    } else if (v.getId() == R.id.scn038_ocr_linear) {
                        ocrCheck.setChecked(!ocrCheck.isChecked());
                        if (ocrCheck.isChecked()) {
                            settingsManager.setValue("OCR", "On");
                        } else {
                            settingsManager.setValue("OCR", "Off");
                        }
                    } else if (v.getId() == R.id.scn038_encrypt_linear) {
                        encryptCheck.setChecked(!encryptCheck.isChecked());
                        if (encryptCheck.isChecked()) {
                            settingsManager.setValue("PDFUserPasswordEnabled", "On");
                        } else {
                            settingsManager.setValue("PDFUserPasswordEnabled", "Off");
                        }
                    }
                }
            }
        };

        @Override
        public void onDialogShown(String tag, AlertDialog alertDialog) {
            if (settingsManager == null) {
                return;
            }

            // Snapshot taken before the checkboxes are bound, so it holds the values from before
            // any tap in this dialog.
            this.originalValues.put("Compact", settingsManager.getValue("Compact"));
            this.originalValues.put("OCR", settingsManager.getValue("OCR"));
            this.originalValues.put("PDFUserPasswordEnabled", settingsManager.getValue("PDFUserPasswordEnabled"));
            this.originalValues.put("PDFUserPassword", settingsManager.getValue("PDFUserPassword"));

            compactCheck
                    = (CheckBox) alertDialog.findViewById(R.id.scn038_compact_checkBox);
            compactCheck.setChecked(isCompactOn());
            ocrCheck
                    = (CheckBox) alertDialog.findViewById(R.id.scn038_ocr_checkBox);
            ocrCheck.setChecked(isOcrOn());
            encryptCheck
                    = (CheckBox) alertDialog.findViewById(R.id.scn038_encrypt_checkBox);
            encryptCheck.setChecked(isPdfPasswordOn());
            passwordInput
                    = (EditText) alertDialog.findViewById(R.id.scn038_edit_input_Password);
            // Both password fields start with the stored password so an unchanged entry passes the
            // match check.
            passwordInput.setText(settingsManager != null ? settingsManager
                    .getValue("PDFUserPassword") : "");
            passwordConfirm
                    = (EditText) alertDialog.findViewById(R.id.scn038_edit_check_Password);
            passwordConfirm.setText(settingsManager != null ? settingsManager
                    .getValue("PDFUserPassword") : "");

            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(okListener);

            LinearLayout compactLinear = (LinearLayout) alertDialog.findViewById(
                    R.id.scn038_compact_linear);
            compactLinear.setOnClickListener(rowClickListener);
            LinearLayout ocrLinear = (LinearLayout) alertDialog.findViewById(
                    R.id.scn038_ocr_linear);
            ocrLinear.setOnClickListener(rowClickListener);
            LinearLayout encryptLinear = (LinearLayout) alertDialog.findViewById(
                    R.id.scn038_encrypt_linear);
            encryptLinear.setOnClickListener(rowClickListener);
        }

        @Override
        public void onDialogDismissed(String tag, int buttonResult) {
            // OK refreshes the format index and row, closes the list dialog behind it and releases
            // the busy flag. Cancel restores the snapshot and refreshes the row but leaves the
            // list dialog and the busy flag as they are.
            if (buttonResult == 1) {
                setSettingIndex(CNDEWebDAVMEAPFragment.this, "FileFormat",
                        getSelectedIndex("FileFormat"));
                updateSettingItem(CNDEWebDAVMEAPFragment.this, "FileFormat");

                CNDEListDialog currentListDialog = listDialog;
                if (currentListDialog != null) {
                    currentListDialog.buttonResult = 1;
                    Dialog shownDialog = currentListDialog.getDialog();
                    if (shownDialog != null) {
                        shownDialog.dismiss();
                    }
                    listDialog = null;
                }

                initialized = false;
            } else if (buttonResult == 2) {
                if (settingsManager != null) {
                    settingsManager.setValue("Compact",
                            originalValues.get("Compact"));
                    settingsManager.setValue("OCR",
                            originalValues.get("OCR"));
                    settingsManager.setValue("PDFUserPasswordEnabled",
                            originalValues.get("PDFUserPasswordEnabled"));
                    settingsManager.setValue("PDFUserPassword",
                            originalValues.get("PDFUserPassword")
                    );
                }
                updateSettingItem(CNDEWebDAVMEAPFragment.this, "FileFormat");
                settingsConflict = false;
            }
            // Cleared on every close, so okListener and ConflictAlertListener skip a dialog that
            // is already gone.
            pdfDetailDialog = null;
        }
    }

    /**
     * Drives the setting list dialogs. When shown it snapshots six values; for most settings a tap
     * commits at once after a conflict check, but for file format a tap only marks the row and OK
     * commits it, and Cancel restores the snapshot for the dialog's setting.
     */
    public class ListDialogListener extends BaseDialogListener
            implements CNDEListDialog.ListDialogListener {
        /**
         * Tag of the dialog this listener serves, set in onDialogShown and mapped to a setting key
         * with tagToSettingKey.
         */
        public String tag = null;
        /**
         * Last tapped position; for the file format dialog it starts at fileFormatIndex and
         * okListener commits it.
         */
        public int selectedIndex = 0;

        public Map<String, String> originalValues = new HashMap<>();

        public View.OnClickListener okListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the file format dialog uses this OK handler: it commits selectedIndex, then
                // either shows a conflict alert with the list left open or refreshes the row and
                // closes the list.
                if (tag.equals("SCN029_FILE_FORMAT_TAG")) {
                    if (listDialog == null || settingsManager == null) {
                        return;
                    }

                    //  OKボタン押下はファイル形式のみ
                    String settingKey = tagToSettingKey(tag);
                    //  データに設定
                    settingsManager.setIndex(selectedIndex, settingKey);

                    settingsConflict = settingsManager.hasConflict();

                    if (settingsConflict) {
                        //  競合あり
                        String alertKey = getConvertAlertKey(CNDEWebDAVMEAPFragment.this, settingKey);
                        showConflictAlert(CNDEWebDAVMEAPFragment.this, alertKey);
                    } else {
                        //  競合無し
                        setSettingIndex(CNDEWebDAVMEAPFragment.this, settingKey, getSelectedIndex(settingKey));
                        updateSettingItem(CNDEWebDAVMEAPFragment.this, settingKey);
                        CNDEListDialog currentListDialog = listDialog;
                        currentListDialog.buttonResult = 1;
                        Dialog shownDialog = currentListDialog.getDialog();
                        if (shownDialog != null) {
                            shownDialog.dismiss();
                        }
                        listDialog = null;
                    }
                }
            }
        };

        @Override
        public void onDialogShown(String tag, AlertDialog alertDialog) {
            if (settingsManager == null) {
                return;
            }

            this.tag = tag;
            // Concentration is not part of the snapshot; it is edited through
            // ConcentrationDialogListener.
            this.originalValues.put("ColorMode", settingsManager.getValue("ColorMode"));
            this.originalValues.put("Resolution", settingsManager.getValue("Resolution"));
            this.originalValues.put("DocSize", settingsManager.getValue("DocSize"));
            this.originalValues.put("FileFormat", settingsManager.getValue("FileFormat"));
            this.originalValues.put("BothSize", settingsManager.getValue("BothSize"));
            this.originalValues.put("FileType", settingsManager.getValue("FileType"));

            ListView listView = alertDialog.getListView();

            // The file format dialog uses its own layout list and gets the custom OK handler plus
            // a detail row that opens the PDF detail dialog once per tag.
            if (tag.equals("SCN029_FILE_FORMAT_TAG")) {
                listView = (ListView) alertDialog.findViewById(R.id.listView);
                FrameLayout fileFormatDetailLinear = (FrameLayout) listView.findViewById(R.id.scn029_row_frame_setting);

                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(okListener);
                if (fileFormatDetailLinear != null) {
                    fileFormatDetailLinear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FragmentManager fm = ScreenRouter.appState.getFragmentManager();
                            if (fm != null
                                    && fm.findFragmentByTag("SCN038_TAG") == null) {
                                PdfDetailListener listener = new PdfDetailListener();
                                CNDEWebDAVPdfDetailDialog dialog = new CNDEWebDAVPdfDetailDialog();
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("Listener", listener);
                                bundle.putInt("TitleID", R.string.scanSetting_PDFDetails);
                                bundle.putInt("PositiveButtonTitleID", R.string.gl_Ok);
                                bundle.putInt("NegativeButtonTitleID", R.string.gl_Cancel);
                                bundle.putInt("ContentView", R.layout.scn038_pdfdetail_dialog);
                                dialog.setArguments(bundle);
                                pdfDetailDialog = dialog;
                                pdfDetailDialog.addFragmentAllowingStateLoss(fm, "SCN038_TAG");
                            }
                        }
                    });
                }

                // selectedIndex starts at the current format so OK without a tap recommits the
                // same choice.
                selectedIndex = fileFormatIndex;
            } else if (tag.equals("SCN028_DOCUMENT_SIZE_TAG")) {
                // The document size dialog also uses its own layout list; other dialogs keep the
                // AlertDialog's list.
                listView = (ListView) alertDialog.findViewById(R.id.scn028_listView);
            }

            // A tap does nothing once the list dialog has been closed or when there is no settings
            // manager.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (listDialog == null || settingsManager == null) {
                        return;
                    }

                    selectedIndex = position;
                    String type = tagToSettingKey(ListDialogListener.this.tag);

                    boolean replaced = false;

                    // For file format a tap only moves the selection mark; for example tapping row
                    // 2 of four marks item 2, clears the others and redraws, leaving settings
                    // untouched until OK.
                    if (ListDialogListener.this.tag.equals("SCN029_FILE_FORMAT_TAG") && parent instanceof ListView) {
                        ListView list = (ListView) parent;
                        ListAdapter adapter = list.getAdapter();

                        // データに設定
                        if (adapter instanceof FileFormatAdapter) {

                            FileFormatAdapter fileFormatAdapter
                                    = (FileFormatAdapter) adapter;
                            for (int i = 0; i < fileFormatAdapter.getCount(); i++) {
                                if (i == position) {
                                    ((FileFormatItem) fileFormatAdapter.getItem(i)).selected = true;
                                } else {
                                    ((FileFormatItem) fileFormatAdapter.getItem(i)).selected = false;
                                }
                            }
                            fileFormatAdapter.notifyDataSetChanged();
                            replaced = true;
                        }
                    }

                    // Other dialogs commit the tap at once; with a conflict the alert opens and
                    // the list stays, otherwise the index and row are refreshed and the list
                    // closes with result 1.
                    if (!replaced) {
                        settingsManager.setIndex(position, type);
                        settingsConflict = settingsManager.hasConflict();

                        if (settingsConflict) {
                            //  競合あり
                            String alertKey = getConvertAlertKey(CNDEWebDAVMEAPFragment.this, type);
                            showConflictAlert(CNDEWebDAVMEAPFragment.this, alertKey);
                        } else {
                            //  競合無し
                            setSettingIndex(CNDEWebDAVMEAPFragment.this, type, getSelectedIndex(type));
                            updateSettingItem(CNDEWebDAVMEAPFragment.this, type);
                            CNDEListDialog currentListDialog = listDialog;
                            currentListDialog.buttonResult = 1;
                            Dialog shownDialog = currentListDialog.getDialog();
                            if (shownDialog != null) {
                                shownDialog.dismiss();
                            }
                            listDialog = null;
                        }
                    }
                }
            });

            // 解像度, 原稿の両面は読み上げ用の表記を設定
            String type = tagToSettingKey(tag);
            // Only Resolution and both-side rows get spoken labels. getChildAt returns only rows
            // that are laid out, so null children are skipped, and rows whose text is not in
            // DISPLAY_NAME_RES_IDS get their content description cleared.
            if ("Resolution".equals(type)
                    || "BothSize".equals(type)) {
                int itemCount;
                ListView listviewToPlain = alertDialog.getListView();
                TextView itemToPlain;

                if (listviewToPlain == null) {
                    return;
                }

                itemCount = listviewToPlain.getCount();

                for (int i = 0; i < itemCount; i++) {
                    itemToPlain = (TextView) listviewToPlain.getChildAt(i);
                    if (itemToPlain != null) {
                        Integer resIdToPlain = DISPLAY_NAME_RES_IDS.get(itemToPlain.getText().toString());
                        if (resIdToPlain != null) {
                            itemToPlain.setContentDescription(getString(resIdToPlain));
                        } else {
                            itemToPlain.setContentDescription(null);
                        }
                    }
                }
            }
        }

        @Override
        public void onDialogClosed(String tag, int buttonResult, int selectedItem) {
            // Cancel, button 2, writes the snapshot back only when the value changed, for example
            // color moved from Color to Binary returns to Color and its row is rebuilt. Every
            // close clears listDialog and the busy flag.
            if (buttonResult == 2) {
                String type = tagToSettingKey(this.tag);
                String backup = originalValues.get(type);

                if (settingsManager != null) {
                    final String value = settingsManager.getValue(type);
                    if (value != null && !value.equals(backup)) {
                        settingsManager.setValue(type, backup);
                        settingsConflict = false;

                        setSettingIndex(CNDEWebDAVMEAPFragment.this, type, getSelectedIndex(type));
                        updateSettingItem(CNDEWebDAVMEAPFragment.this, type);
                    }
                }
            }
            listDialog = null;
            initialized = false;
        }
    }
}
