package cpb.jp.co.canon.oip.android.cms.ui.fragment.scan.dea;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEAlertDialog;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEDeaScanningDialog;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEListDialog;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEProgressDialog;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseListFragment;

import analytics.Analytics;
import prefs.AppPrefsStore;

import j8.AppContextHolder;
import app.PrintFlags;
import app.network.FileUtil;

import app.media.MediaFiles;
import app.media.AppStorage;

import device.BleDevice;

import devicelist.UnsupportedDeviceList;

import dialoglistener.BaseDialogListener;

import app.bitmap.BitmapLoader;
import app.bitmap.ThumbnailCreator;

import enumutil.PowerStatus;

import event.EventParams;
import event.EventType;

import eventlog.ConfigHolder;

import eventservice.ServiceBuilder;

import app.print.log.ScanAnalytics;

import app.webarchive.JobOptions;
import app.webarchive.PrintJobInfo;
import app.webarchive.BooleanParcel;
import app.webarchive.UriListParcelable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.common.CNMLPathUtil;
import jp.co.fenrovex.android.cnml.common.plist.CNMLPListLoader;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.android.cnml.device.CNMLSettingItem;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ViewerActivity;

import announce.ServiceLocator;

import app.document.FileEntry;

import l7.ScreenRouter;


import app.scansettings.ScanSettingsHolder;
import app.scansettings.ScanSettingsMap;
import app.scansettings.SettingLabels;
import scansettings.ScanSettings;

import scan.job.ScanJobTask;

import scantimer.PauseTimeoutTask;

import settinglist.SettingListAdapter;

import settingrow.SettingRow;

import util.ViewUtil;

public class CNDEDeaScanTopFragment extends CNDEBaseListFragment
        implements CNMLDeviceManager.TrackingReceiverInterface, BleDevice.ScanListener,
        CNMLDevice.ObserveReceiverInterface {
    /** Maps displayed setting labels to their accessibility descriptions. */
    public static final HashMap<String, Integer> SETTING_TITLE_IDS = new HashMap<String, Integer>() {
        {
            // Runs once, when the class is initialized, and reads AppContextHolder.context at that
            // moment, so a null context then makes the initializer throw. The keys are localized
            // display texts, so a lookup only matches a row whose visible text was produced in the
            // same locale.
            Context ctx = AppContextHolder.context;
            put(ctx.getString(R.string.resolution_150), R.string.gl_sr_Resolution_150);
            put(ctx.getString(R.string.resolution_300), R.string.gl_sr_Resolution_300);
            put(ctx.getString(R.string.SIZE_A3_PORTRAIT), R.string.gl_sr_A3);
            put(ctx.getString(R.string.SIZE_A4_PORTRAIT), R.string.gl_sr_A4);
            put(ctx.getString(R.string.SIZE_A4R_PORTRAIT), R.string.gl_sr_A4R);
            put(ctx.getString(R.string.SIZE_LEGAL_PORTRAIT), R.string.gl_sr_Legal);
            put(ctx.getString(R.string.scanSetting_longEdge), R.string.gl_sr_LongEdge);
            put(ctx.getString(R.string.scanSetting_shortEdge), R.string.gl_sr_ShortEdge);
        }
    };
    /**
     * Bound to the main looper: every device callback below posts its work through this handler,
     * so fields, dialogs and views are only touched on the UI thread.
     */
    @NonNull
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * The scanning or preview progress dialog now on screen, or null when there is none.
     * handleScanResult uses whether it is null to choose between starting observation or an error
     * alert and dismissing the dialog, and leaves the dismissal listener to continue.
     */
    public CNDEProgressDialog progressDialog = null;
    /**
     * The simulated progress task used in preview mode; the cancel button cancels it through
     * ScanProgressListener.onDialogCancelled.
     */
    public PreviewProgressTask previewTask = null;
    /**
     * True between onPause and onResume; while it is true, results and errors are also spoken
     * through ServiceLocator.announce because the screen is not visible.
     */
    public boolean isPaused = false;
    /**
     * Created by onPause only while scanState is 2, and cancelled by onResume, by onDestroy, or by
     * setScanState when the scan returns to idle while paused.
     */
    public Timer pauseTimer = null;
    /**
     * Each ...Items array holds the display labels of one setting's enabled values, and the
     * matching ...Index picks the row text; refreshSettingList reads items[index] directly, so an
     * index past its array, or a null array for one of the five fixed rows, throws there.
     */
    public String[] fileFormatItems = null;
    public int fileFormatIndex = 0;
    public String[] docSizeItems = null;
    public int docSizeIndex = 0;
    public String[] resolutionItems = null;
    public int resolutionIndex = 0;
    public String[] colorModeItems = null;
    public int colorModeIndex = 0;
    public String[] inputSettingItems = null;
    public int inputSettingIndex = 0;
    public String[] bothSizeItems = null;
    public int bothSizeIndex = 0;
    /**
     * Built in onActivityCreated only after the settings check passes, so it stays null when that
     * method returns early; handleScanResult checks for null, while the scan button uses it
     * directly because its listener is attached after the build.
     */
    public ConfigHolder eventLogger;
    /**
     * Holds the available and current value of every setting. It is shared through
     * ViewUtil.sharedSettings, so a recreated fragment that is not a fresh start keeps the user's
     * choices.
     */
    public ScanSettings scanSettings = null;
    /**
     * The default device from CNMLDeviceManager, cast to BleDevice; it can be null, and then the
     * scan button shows the scanning dialog but starts no tracking.
     */
    public BleDevice scanDevice = null;
    /**
     * A snapshot of isPlatenInput taken when a scan starts or is retried on the platen, so result
     * handling follows the source the scan really used even if the setting changes afterwards.
     */
    public boolean isPlatenMode = false;
    // 1: idle, 2: scanning (keeps the screen on)
    public int scanState = 1;
    /**
     * The first nonzero error of the current scan: the callbacks only write into it while it is
     * still 0, and the scan button resets it, so an early failure is not hidden by a later success
     * code.
     */
    public int scanErrorCode = 0;
    /**
     * Reset to false at each scan start; when true, error 33817344 is reported with the background
     * timeout message instead of ending quietly.
     */
    public boolean isScanTimedOut = false;
    /**
     * Set by cancelScanning and cleared by showScanningDialog and by the tracking callback; while
     * it is set, handleScanResult skips analytics and a finished tracking pass turns into code
     * 33817344.
     */
    public boolean cancelRequested = false;
    /**
     * The activity's launching intent, read in onActivityCreated; its action, type, categories and
     * extras decide whether results go back to the caller and in what form.
     */
    public Intent requestIntent = null;
    /**
     * Built in handleScreenAction on the non-external preview path and started only when the
     * SCAN_COMPLETE_TAG alert is dismissed.
     */
    public Intent viewerIntent = null;
    /**
     * Cleared when a calling app asked for an image capture, an image type or a PDF type, so the
     * file format row is shown disabled after the format has been forced.
     */
    public boolean isFileFormatEnabled = true;

    /**
     * Stores the index under the setting key; an unknown or null key is ignored, because each test
     * calls equals on the constant.
     */
    public final void setSettingIndex(String settingKey, int index) {
        if ("InputSetting".equals(settingKey)) {
            inputSettingIndex = index;
            return;
        }
        if ("ColorMode".equals(settingKey)) {
            colorModeIndex = index;
            return;
        }
        if ("Resolution".equals(settingKey)) {
            resolutionIndex = index;
            return;
        }
        if ("DocSize".equals(settingKey)) {
            docSizeIndex = index;
            return;
        }
        if ("FileFormat".equals(settingKey)) {
            fileFormatIndex = index;
        } else if ("BothSize".equals(settingKey)) {
            bothSizeIndex = index;
        }
    }

    /**
     * Maps the list dialog tags that onClickView uses back to setting keys, for example
     * "SCAN_DEA_SETTING_SCN018_TAG" gives "Resolution"; any other tag gives null, and a null tag
     * throws.
     */
    public static String tagToSettingName(String tag) {
        if (tag.equals("SCAN_DEA_SETTING_SCN020_TAG")) {
            return "InputSetting";
        }
        if (tag.equals("SCAN_DEA_SETTING_SCN019_TAG")) {
            return "ColorMode";
        }
        if (tag.equals("SCAN_DEA_SETTING_SCN018_TAG")) {
            return "Resolution";
        }
        if (tag.equals("SCAN_DEA_SETTING_SCN017_TAG")) {
            return "DocSize";
        }
        if (tag.equals("SCAN_DEA_SETTING_SCN016_TAG")) {
            return "FileFormat";
        }
        if (tag.equals("SCAN_DEA_SETTING_SCN021_TAG")) {
            return "BothSize";
        }
        return null;
    }

    /** Applies a setting value and restores the previous one when the device does not accept it. */
    public static boolean trySetSetting(CNDEDeaScanTopFragment fragment, String settingKey, String value) {
        // An empty key or value returns false and leaves the settings untouched.
        boolean applied = false;
        if (!CNMLJCmnUtil.isEmpty(settingKey) && !CNMLJCmnUtil.isEmpty(value)) {
            // The value is read back after the write because the settings object can refuse or
            // change a value; if the read-back differs from the requested value, or is empty, the
            // earlier value is written back and false is returned.
            String previous = fragment.scanSettings.getCurrentValue(settingKey);
            fragment.scanSettings.setCurrentValue(settingKey, value);
            String current = fragment.scanSettings.getCurrentValue(settingKey);
            if (!CNMLJCmnUtil.isEmpty(current) && current.equals(value)) {
                applied = true;
            }
            if (!applied) {
                fragment.scanSettings.setCurrentValue(settingKey, previous);
            }
        }
        return applied;
    }

    /**
     * Rebuilds a new adapter on each call instead of updating rows; the rows always come in this
     * order: input, color mode, resolution, document size, file format, then the optional
     * two-sided row.
     */
    public final void refreshSettingList() {
        Context ctx = AppContextHolder.context;
        SettingListAdapter adapter = new SettingListAdapter(ctx, this);
        List<SettingRow> items = new ArrayList<>();
        items.add(new SettingRow(ctx.getString(R.string.scanSetting_InputSetting),
                inputSettingItems[inputSettingIndex], true));
        items.add(new SettingRow(ctx.getString(R.string.scanSetting_ColorMode),
                colorModeItems[colorModeIndex], true));
        items.add(new SettingRow(ctx.getString(R.string.scanSetting_Resolution),
                resolutionItems[resolutionIndex], true));
        items.add(new SettingRow(ctx.getString(R.string.scanSetting_DocumentSize),
                docSizeItems[docSizeIndex], true));
        items.add(new SettingRow(ctx.getString(R.string.scanSetting_FileFormat),
                fileFormatItems[fileFormatIndex], isFileFormatEnabled));
        // The two-sided row is added only when the ADFDuplex label is among the enabled input
        // labels, compared by the same SettingLabels text that getEnabledSettingValues produced,
        // and it is enabled only while ADFDuplex is the current input.
        boolean bothSideValid = false;
        if (inputSettingItems != null && inputSettingItems.length > 0) {
            for (String item : inputSettingItems) {
                if (item != null && item.equals(SettingLabels.getLabel("ADFDuplex"))) {
                    bothSideValid = true;
                    break;
                }
            }
        }
        if (bothSideValid) {
            SettingRow aSetting = new SettingRow(
                    ctx.getString(R.string.scanSetting_BothSideOfPaper),
                    bothSizeItems[bothSizeIndex],
                    scanSettings != null && "ADFDuplex".equals(scanSettings.getCurrentValue("InputSetting")));
            items.add(aSetting);
        }
        // The items are assigned before setListAdapter so that the list draws the new rows on its
        // first pass.
        ListView list = getListView();
        list.setDivider(null);
        adapter.items = items;
        setListAdapter(adapter);
    }

    @NonNull
    public final String getSaveDirectory() {
        String directory;
        if (Build.VERSION.SDK_INT <= 28) {
            String path = "PDF".equals(scanSettings.getCurrentValue("FileFormat")) ? AppStorage.pdfDir : AppStorage.imageDir;
            directory = Uri.fromFile(new File(path)).toString();
        } else {
            directory = AppContextHolder.context.getSharedPreferences("directory_for_scan", 0)
                    .getString("directory_for_scan.uri", null);
        }
        return directory;
    }

    /**
     * Returns the labels of the enabled items in list order; null settings give null, and a
     * missing item list gives an empty array.
     */
    public final String[] getEnabledSettingValues(@NonNull String settingKey) {
        if (scanSettings == null) {
            return null;
        }
        List<CNMLSettingItem> cnmlSettingItems = scanSettings.getSettingItems(settingKey);
        List<String> items = new ArrayList<>();
        if (cnmlSettingItems != null) {
            for (CNMLSettingItem aItem : cnmlSettingItems) {
                if (aItem != null && aItem.isEnabled()) {
                    items.add(SettingLabels.getLabel(aItem.getValue()));
                }
            }
        }
        return items.toArray(new String[items.size()]);
    }

    /**
     * Counts every non-null item, enabled or not, up to the one flagged current; items [null, A,
     * B(current)] give 1. When no item is current it returns the number of non-null items, and
     * null settings give 0.
     */
    public final int getCurrentSettingIndex(@NonNull String settingKey) {
        ScanSettings scanSettings = this.scanSettings;
        if (scanSettings == null) {
            return 0;
        }
        List<CNMLSettingItem> cnmlSettingItems = scanSettings.getSettingItems(settingKey);
        int index = 0;
        if (cnmlSettingItems != null) {
            for (CNMLSettingItem aItem : cnmlSettingItems) {
                if (aItem != null) {
                    if (aItem.isCurrent()) {
                        return index;
                    }
                    index++;
                }
            }
        }
        return index;
    }

    /**
     * True only when the current input is exactly "Platen"; "Auto", "ADF" and "ADFDuplex" all
     * count as feeder input.
     */
    public final boolean isPlatenInput() {
        ScanSettings scanSettings = this.scanSettings;
        if (scanSettings != null) {
            return "Platen".equals(scanSettings.getCurrentValue("InputSetting"));
        }
        return false;
    }

    /**
     * Returns the fromExternal flag of the job options read from the launching intent;
     * handleScreenAction and the dismissal listener use it to send results back to the calling app
     * instead of to the viewer.
     */
    public final boolean isMiscFlagSet() {
        JobOptions misc = getMiscIntentExtras(requestIntent);
        misc.mode = 0;
        requestIntent.getAction();
        return misc.fromExternal;
    }

    /**
     * Shown under "SCN_002_TAG", the same tag used by the error alerts and the preview progress
     * dialog, so the dialog listeners tell them apart by listener class and not by tag. With no
     * FragmentManager nothing is shown and progressDialog keeps its old value.
     */
    public final void showScanningDialog() {
        FragmentManager fm = ScreenRouter.instance.getFragmentManager();
        if (fm != null) {
            String message = AppContextHolder.context.getString(R.string.gl_Scanning) + "\n";
            String negativeButtonTitle = AppContextHolder.context.getString(R.string.gl_Cancel);

            ScanProgressListener listener = new ScanProgressListener();
            CNDEDeaScanningDialog progDialog = new CNDEDeaScanningDialog();
            Bundle bundle = new Bundle();

            bundle.putParcelable("Listener", listener);

            if (message != null) {
                bundle.putString("Message", message);
            }
            if (negativeButtonTitle != null) {
                bundle.putString("NegativeButtonTitle", negativeButtonTitle);
            }
            bundle.putInt("Max", 0);
            bundle.putBoolean("ProgressStyle", true);
            progDialog.setCancelable(false);

            progDialog.setArguments(bundle);
            progressDialog = progDialog;
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(progDialog, "SCN_002_TAG");
            // commitAllowingStateLoss lets the dialog be added even after the activity has saved
            // its state, for example during a scan started from onActivityCreated.
            ft.commitAllowingStateLoss();
            // Cleared only after the dialog exists, so a cancel left over from an earlier scan
            // cannot abort the new one.
            cancelRequested = false;
        }
    }

    /**
     * The field is cleared even when the dialog window was never created, so later null checks
     * treat the dialog as gone.
     */
    public final void dismissProgressDialog() {
        DialogFragment progressDialog = this.progressDialog;
        if (progressDialog != null) {
            Dialog dialog = progressDialog.getDialog();
            if (dialog != null) {
                dialog.dismiss();
            }
            this.progressDialog = null;
        }
    }

    /**
     * Auto mode switches the input to ADF or Platen for the job itself, so this puts "Auto" back
     * in the displayed setting before observing. The busy flag stays set until observeFinishNotify
     * clears it, which blocks taps while the device is being watched.
     */
    public final void startDeviceObservation() {
        if (AppContextHolder.isAutoScan) {
            this.scanSettings.setCurrentValue("InputSetting", "Auto");
            setSettingIndex("InputSetting", getCurrentSettingIndex("InputSetting"));
            refreshSettingList();
        }
        CNMLDevice device = scanDevice;
        if (device != null) {
            initialized = true;
            device.setObserveReceiver(this);
            scanDevice.startObserveDeviceStatus(0L, false);
        }
    }

    /**
     * Does nothing when the state is unchanged. The new state is mapped through
     * PowerStatus.ordinal: 1 adds FLAG_KEEP_SCREEN_ON (128), 0 clears it and also cancels a
     * pending pause timer, and any other result changes only the field.
     */
    public final void setScanState(int state) {
        if (scanState != state) {
            scanState = state;
            int i = PowerStatus.ordinal(state);
            if (i != 0) {
                if (i == 1) {
                    getActivity().getWindow().addFlags(128);
                }
            } else {
                getActivity().getWindow().clearFlags(128);
                if (isPaused && pauseTimer != null) {
                    pauseTimer.cancel();
                    pauseTimer = null;
                }
            }
        }
    }

    /**
     * Steps run in this order: analytics and the finished event for a scan that was not cancelled,
     * publishing the files globally, choosing the next step, and always returning to idle last.
     */
    public static void handleScanResult(CNDEDeaScanTopFragment fragment,
            CNMLDevice aDevice, List<FileEntry<?>> items, int errorCode) {
        ScanSettings scanSettings = fragment.scanSettings;
        if (scanSettings != null && !fragment.cancelRequested) {
            ScanAnalytics.reportScanResult(scanSettings.getScanParams(), errorCode);
            // The finished event is logged only for a zero error code and carries EasyScan set to
            // false.
            if (errorCode == 0 && fragment.eventLogger != null) {
                EventParams params = new EventParams();
                ((HashMap) params.values).put("EasyScan", Boolean.FALSE);
                fragment.eventLogger.log(EventType.SCAN_FINISHED, params);
            }
        }
        // Published before any dialog work because observeFinishNotify and handleScreenAction read
        // the results from AppContextHolder, not from this call.
        AppContextHolder.previewItems = items;
        if (fragment.isPlatenMode) {
            // For platen scans, 0 or a 33817344 without a timeout counts as a normal end. If the
            // progress dialog is already gone, observation starts at once; otherwise the dialog is
            // dismissed and ScanProgressListener continues from the same error state.
            if (fragment.scanErrorCode == 0 || (fragment.scanErrorCode == 33817344 && !fragment.isScanTimedOut)) {
                if (fragment.progressDialog == null) {
                    fragment.initialized = false;
                    fragment.startDeviceObservation();
                } else {
                    fragment.dismissProgressDialog();
                }
            } else if (fragment.progressDialog == null) {
                fragment.initialized = false;
                fragment.showScanErrorAlert();
            } else {
                fragment.dismissProgressDialog();
            }
        } else {
            // Feeder scans always just dismiss the dialog, and its dismissal listener picks the
            // next step.
            fragment.dismissProgressDialog();
        }
        fragment.setScanState(1);
    }

    /**
     * Unknown nonzero codes keep the generic device error text; for example 84095238 shows
     * ms_DeviceStatus_ADFNoPaper. Code 33817344 shows nothing unless isScanTimedOut is set, and
     * then shows the background timeout text.
     */
    public final void showScanErrorAlert() {
        int errorCode = scanErrorCode;
        int messageId = R.string.ms_ScanDeviceError;
        boolean doShow;
        if (errorCode != 33817344) {
            if (errorCode == 33829122) {
                messageId = R.string.ms_RemoteScannerSettingError;
            } else if (errorCode == 84091136) {
                messageId = R.string.ms_FailMemoryAllocate;
            } else if (errorCode == 84095234) {
                messageId = R.string.ms_NotEnoughSpace;
            } else if (errorCode == 84095235) {
                messageId = R.string.ms_DeviceStatus_NoConnection;
            } else if (errorCode == 84095238) {
                messageId = R.string.ms_DeviceStatus_ADFNoPaper;
            } else if (errorCode == 84095239) {
                messageId = R.string.ms_PlatenScanParameterError;
            }
            doShow = true;
        } else if (!isScanTimedOut) {
            doShow = false;
        } else {
            messageId = R.string.ms_TimeOutBackGround;
            doShow = true;
        }
        FragmentManager fm = ScreenRouter.instance.getFragmentManager();
        if (doShow && fm != null) {
            // The busy flag is set while the alert shows; ScanRetryAlertListener clears it on
            // dismissal and restarts observation or moves on.
            initialized = true;
            CNDEAlertDialog dialog = CNDEAlertDialog.newInstanceById(
                    new ScanRetryAlertListener(), messageId, R.string.gl_Ok, 0, true);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(dialog, "SCN_002_TAG");
            ft.commitAllowingStateLoss();
            // While paused the same message is also spoken, since the alert itself cannot be seen.
            if (isPaused) {
                ServiceLocator.announce(AppContextHolder.context.getString(messageId));
            }
        }
    }

    /**
     * Returns switchFragment's result for the continue screen and for any other target; the
     * preview target returns false, sending results back to the calling app when the request came
     * from outside and otherwise preparing the viewer and the completion alert.
     */
    public final boolean handleScreenAction(ScreenRouter.ScreenType nextType) {
        boolean switched = false;
        if (ScreenRouter.ScreenType.SCN003_DEA_SCAN_CONTINUE.equals(nextType)) {
            switched = switchFragment(nextType);
        } else if (ScreenRouter.ScreenType.SCN007_PREVIEW_SCAN.equals(nextType)) {
            if (isMiscFlagSet()) {
                getMiscIntentExtras(requestIntent).mode = 0;
                String action = requestIntent.getAction();
                // 0: unsupported action, 1: finished, 2: failed, 3: only the first file was returned
                int pushTag;
                // Breaking out of "resolved" keeps the pushTag already set; breaking out of
                // "failed", or running off its end when there is no ContentResolver or nothing to
                // return, lands on pushTag = 2.
                resolved:
                {
                    failed:
                    {
                        if (!action.equals("android.intent.action.GET_CONTENT")
                                && !action.equals("android.intent.action.PICK")) {
                            // An image capture request returns one image: the first scanned file
                            // is copied to the caller's "output" URI, or decoded into a bitmap and
                            // returned under "data".
                            if (!action.equals("android.media.action.IMAGE_CAPTURE")) {
                                pushTag = 0;
                                break resolved;
                            }
                            ScreenRouter holder = ScreenRouter.instance;
                            ContentResolver cr;
                            if (holder.getActivity() != null) {
                                cr = holder.getActivity().getContentResolver();
                            } else {
                                cr = null;
                            }
                            if (cr != null) {
                                List<Uri> uris = new ArrayList<>();
                                String baseDir = getSaveDirectory();
                                for (FileEntry<?> aItem : new ArrayList<FileEntry<?>>(AppContextHolder.previewItems)) {
                                    uris.add(FileUtil.findFileUri(Uri.parse(baseDir), aItem.getFileName()));
                                }
                                Uri primaryUri = uris.get(0);
                                Intent intent = requestIntent;
                                Intent resultIntent = null;
                                try {
                                    if (intent.hasExtra("output")) {
                                        Uri dst = (Uri) intent.getParcelableExtra("output");
                                        // A missing output URI value, or a failed copy, ends the
                                        // request as failed.
                                        if (dst == null || !MediaFiles.copyUri(cr, primaryUri, dst)) {
                                            break failed;
                                        }
                                    } else {
                                        // Without an output URI the first file is decoded into a
                                        // bitmap put under "data", and the saved file is then
                                        // deleted.
                                        Bitmap thumbnail = BitmapLoader.decodeBlocking(new ThumbnailCreator(new BitmapLoader(cr, primaryUri), 3));
                                        resultIntent = new Intent().putExtra("data", thumbnail);
                                        MediaFiles.deleteUri(cr, primaryUri);
                                    }
                                    // Only the first page is returned, so every later page is
                                    // deleted and pushTag 3 makes the "only one file" alert follow
                                    // the result.
                                    if (uris.size() > 1) {
                                        for (int i = 1; i < uris.size(); i++) {
                                            MediaFiles.deleteUri(cr, uris.get(i));
                                        }
                                        pushTag = 3;
                                    } else {
                                        pushTag = 1;
                                    }
                                } catch (Exception ex) {
                                    ex.toString();
                                    break failed;
                                } catch (OutOfMemoryError ex) {
                                    ex.toString();
                                    System.gc();
                                    break failed;
                                }
                                // -1 is Activity.RESULT_OK. Without an "output" extra the
                                // thumbnail is attached as the data intent.
                                ScreenRouter.instance.finishWithResult(-1, resultIntent);
                                break resolved;
                            }
                        } else {
                            // GET_CONTENT and PICK: a PDF returns the saved file of the selected
                            // preview, and JPEG returns the saved URI of every preview item.
                            List<Uri> uris = new ArrayList<>();
                            List<Uri> uriList = new ArrayList<>();
                            String format = scanSettings.getCurrentValue("FileFormat");
                            Uri pdfUri;
                            if ("PDF".equals(format)) {
                                if (AppContextHolder.selectedPreview != null) {
                                    String baseDir = getSaveDirectory();
                                    FileEntry<?> aItem = (FileEntry<?>) AppContextHolder.selectedPreview;
                                    pdfUri = FileUtil.findFileUri(Uri.parse(baseDir), aItem.getFileName());
                                    String baseDir2 = CNMLPathUtil.getPath(8);
                                    uriList.add(Uri.fromFile(new File(baseDir2, ViewUtil.lastFile.getFileName())));
                                } else {
                                    pdfUri = null;
                                }
                            } else {
                                if (!CNMLJCmnUtil.isEmpty(AppContextHolder.previewItems)) {
                                    String baseDir = getSaveDirectory();
                                    for (FileEntry<?> aItem : new ArrayList<FileEntry<?>>(AppContextHolder.previewItems)) {
                                        uriList.add(FileUtil.findFileUri(Uri.parse(baseDir), aItem.getFileName()));
                                    }
                                }
                                pdfUri = null;
                            }
                            collect:
                            {
                                // Only JPEG keeps the per-file list; any other format returns just
                                // pdfUri, and when that is null (no selected preview, or a format
                                // other than PDF and JPEG) uris stays empty and the request ends
                                // as failed.
                                if (!"JPEG".equals(format)) {
                                    if (pdfUri == null) {
                                        break collect;
                                    }
                                    uriList = new ArrayList<>();
                                    uriList.add(pdfUri);
                                }
                                for (Uri aParamsUri : uriList) {
                                    if (aParamsUri == null) {
                                        continue;
                                    }
                                    // File scheme URIs become FileProvider content URIs only when
                                    // the caller asked for OPENABLE; other URIs pass through
                                    // unchanged and null entries are skipped.
                                    if ("file".equals(aParamsUri.getScheme())) {
                                        File aFile = new File(aParamsUri.getPath());
                                        if (requestIntent.hasCategory("android.intent.category.OPENABLE")) {
                                            aParamsUri = FileProvider.getUriForFile(AppContextHolder.context,
                                                    "jp.co.fenrovex.bsd.ad.pixmaprint.fileprovider", aFile);
                                        }
                                    }
                                    uris.add(aParamsUri);
                                }
                            }
                            if (uris.size() != 0) {
                                ScreenRouter holder = ScreenRouter.instance;
                                ContentResolver cr;
                                if (holder.getActivity() != null) {
                                    cr = holder.getActivity().getContentResolver();
                                } else {
                                    cr = null;
                                }
                                if (cr != null) {
                                    // With ALLOW_MULTIPLE, every URI goes into ClipData as a
                                    // text/uri-list; otherwise only the first URI is set as the
                                    // data.
                                    boolean multi = requestIntent.getBooleanExtra("android.intent.extra.ALLOW_MULTIPLE", false);
                                    Intent contentIntent = new Intent();
                                    if (multi) {
                                        ClipData cd = new ClipData("uri", new String[]{"text/uri-list"},
                                                new ClipData.Item(uris.get(0)));
                                        for (int i3 = 1; i3 < uris.size(); i3++) {
                                            ClipData.Item aItem2 = new ClipData.Item(uris.get(i3));
                                            cd.addItem(aItem2);
                                        }
                                        contentIntent.setClipData(cd);
                                        pushTag = 1;
                                    } else {
                                        // In the single-result path, leftovers are removed: for
                                        // JPEG every saved image after the first is deleted and
                                        // pushTag 3 warns; for PDF the page file in path group 8
                                        // is deleted. A failed delete is ignored and the loop goes
                                        // on to the next.
                                        contentIntent.setData(uris.get(0));
                                        List<Uri> existingList = new ArrayList<>();
                                        String format2 = scanSettings.getCurrentValue("FileFormat");
                                        if ("PDF".equals(format2)) {
                                            if (AppContextHolder.selectedPreview != null) {
                                                String baseDir = CNMLPathUtil.getPath(8);
                                                existingList.add(Uri.fromFile(new File(baseDir, ViewUtil.lastFile.getFileName())));
                                            }
                                        } else if (!CNMLJCmnUtil.isEmpty(AppContextHolder.previewItems)) {
                                            String baseDir = getSaveDirectory();
                                            for (FileEntry<?> aItem : new ArrayList<FileEntry<?>>(AppContextHolder.previewItems)) {
                                                existingList.add(FileUtil.findFileUri(Uri.parse(baseDir), aItem.getFileName()));
                                            }
                                        }
                                        if ("JPEG".equals(format2)) {
                                            if (existingList.size() > 1) {
                                                for (int i4 = 1; i4 < existingList.size(); i4++) {
                                                    try {
                                                        MediaFiles.deleteUri(cr, existingList.get(i4));
                                                    } catch (Exception ex5) {
                                                        ex5.toString();
                                                    }
                                                }
                                                pushTag = 3;
                                            } else {
                                                pushTag = 1;
                                            }
                                        } else {
                                            for (Uri aUri : existingList) {
                                                try {
                                                    MediaFiles.deleteUri(cr, aUri);
                                                } catch (Exception ex6) {
                                                    ex6.toString();
                                                }
                                            }
                                            pushTag = 1;
                                        }
                                    }
                                    // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, so the caller can
                                    // read the content URIs; setFlags replaces any flags set
                                    // before.
                                    if (requestIntent.hasCategory("android.intent.category.OPENABLE")) {
                                        contentIntent.setFlags(1);
                                    }
                                    ScreenRouter.instance.finishWithResult(-1, contentIntent);
                                    break resolved;
                                }
                            }
                        }
                    }
                    pushTag = 2;
                }
                // pushTag 1 finishes the screen. Tags 0 and 2 show the app error alert under alert
                // type 5, and tag 3 shows the only-one-file alert under type 6; no alert is added
                // when one with that tag is already present.
                if (pushTag == 1) {
                    ScreenRouter.instance.finish();
                } else {
                    int messageId = R.string.n17_11_msg_app_error;
                    int alertType = 5;
                    if (pushTag == 3) {
                        messageId = R.string.n111_1_ext_scan_only_one_file;
                        alertType = 6;
                    }
                    FragmentManager fm = ScreenRouter.instance.getFragmentManager();
                    if (fm != null && fm.findFragmentByTag(PowerStatus.alertTag(alertType)) == null) {
                        String message = getString(messageId);
                        String okButtonMessage = AppContextHolder.context.getString(R.string.gl_Ok);
                        CNDEAlertDialog.newInstance(new AlertResultListener(), message, okButtonMessage, null)
                                .addFragmentAllowingStateLoss(fm, PowerStatus.alertTag(alertType));
                    }
                }
            } else {
                // The viewer intent takes the launching intent's action, categories, type and
                // extras, and each of the four params parcelables is replaced with a new instance
                // built from the original.
                Context context = AppContextHolder.context;
                Intent source = requestIntent;
                Intent intent = new Intent();
                intent.setAction(source.getAction());
                Set<String> categories = source.getCategories();
                if (categories != null) {
                    for (String category : categories) {
                        intent.addCategory(category);
                    }
                }
                intent.setType(source.getType());
                Bundle extras = source.getExtras();
                if (extras != null) {
                    Bundle bundle = new Bundle(extras);
                    Parcelable printParams = source.getParcelableExtra("params.PRINT");
                    if (printParams instanceof PrintJobInfo) {
                        bundle.putParcelable("params.PRINT", new PrintJobInfo((PrintJobInfo) printParams));
                    }
                    Parcelable scanParams = source.getParcelableExtra("params.SCAN");
                    if (scanParams instanceof BooleanParcel) {
                        bundle.putParcelable("params.SCAN", new BooleanParcel((BooleanParcel) scanParams));
                    }
                    Parcelable viewerParams = source.getParcelableExtra("params.VIEWER");
                    if (viewerParams instanceof UriListParcelable) {
                        bundle.putParcelable("params.VIEWER", new UriListParcelable((UriListParcelable) viewerParams));
                    }
                    Parcelable miscParams = source.getParcelableExtra("params.MISC");
                    if (miscParams instanceof JobOptions) {
                        bundle.putParcelable("params.MISC", new JobOptions((JobOptions) miscParams));
                    }
                    intent.putExtras(bundle);
                }
                viewerIntent = intent;
                intent.setClass(context, ViewerActivity.class);
                // The MISC options on the viewer intent get launchSource 1 and are put back under
                // the same key.
                JobOptions misc = getMiscIntentExtras(viewerIntent);
                misc.launchSource = 1;
                viewerIntent.putExtra("params.MISC", misc);
                String format3 = scanSettings.getCurrentValue("FileFormat");
                ArrayList<Uri> uris4;
                ArrayList<Uri> primaryUris;
                // PDF: the saved files (extraUris) are the one saved PDF, and the pages (uris) are
                // the page files in path group 8. Other formats: both lists are the same saved
                // image URIs. With no selected preview or no items, both stay null.
                if ("PDF".equals(format3)) {
                    if (AppContextHolder.selectedPreview != null) {
                        String baseDir3 = getSaveDirectory();
                        FileEntry<?> aItem3 = (FileEntry<?>) AppContextHolder.selectedPreview;
                        Uri aCurrentUri = FileUtil.findFileUri(Uri.parse(baseDir3), aItem3.getFileName());
                        if (aCurrentUri != null) {
                            primaryUris = new ArrayList<>(Collections.singletonList(aCurrentUri));
                        } else {
                            primaryUris = null;
                        }
                        uris4 = new ArrayList<>();
                        String baseDir4 = CNMLPathUtil.getPath(8);
                        for (FileEntry<?> aItem4 : new ArrayList<FileEntry<?>>(AppContextHolder.previewItems)) {
                            uris4.add(Uri.fromFile(new File(baseDir4, aItem4.getFileName())));
                        }
                    } else {
                        uris4 = null;
                        primaryUris = null;
                    }
                } else if (!CNMLJCmnUtil.isEmpty(AppContextHolder.previewItems)) {
                    String baseDir5 = getSaveDirectory();
                    List<FileEntry<?>> items8 = new ArrayList<FileEntry<?>>(AppContextHolder.previewItems);
                    primaryUris = new ArrayList<>();
                    for (FileEntry<?> aItem5 : items8) {
                        primaryUris.add(FileUtil.findFileUri(Uri.parse(baseDir5), aItem5.getFileName()));
                    }
                    uris4 = primaryUris;
                } else {
                    uris4 = null;
                    primaryUris = null;
                }
                String message2;
                // On API 28 and lower the message names the folder picked by format; newer
                // releases show a generic saved message because the target is a stored URI rather
                // than a path.
                if (Build.VERSION.SDK_INT <= 28) {
                    String saved = context.getString(R.string.n24_18_msg_scan_saved);
                    message2 = "PDF".equals(format3)
                            ? saved + "\n(" + AppStorage.pdfDir + ")"
                            : saved + "\n(" + AppStorage.imageDir + ")";
                } else {
                    message2 = context.getString(R.string.n57_4_save_ok);
                }
                // The viewer gets the page URIs, the saved file URIs, no title and fixed flags;
                // only flagThree is set.
                UriListParcelable params = new UriListParcelable();
                UriListParcelable.UriListData settings = params.data;
                settings.uris = uris4;
                settings.extraUris = primaryUris;
                settings.title = null;
                settings.flagOne = false;
                settings.flagTwo = false;
                settings.flagThree = true;
                settings.flagFour = false;
                viewerIntent.putExtra("params.VIEWER", params);
                FragmentManager fm2 = ScreenRouter.instance.getFragmentManager();
                // The completion alert is added only if none is showing; dismissing it in
                // AlertResultListener clears the preview state and starts viewerIntent.
                if (fm2 != null && fm2.findFragmentByTag("SCAN_COMPLETE_TAG") == null) {
                    String okButtonMessage2 = AppContextHolder.context.getString(R.string.gl_Ok);
                    CNDEAlertDialog dialog2 = CNDEAlertDialog.newInstance(new AlertResultListener(), message2, okButtonMessage2, null);
                    dialog2.addFragmentAllowingStateLoss(fm2, "SCAN_COMPLETE_TAG");
                }
            }
        } else {
            switched = switchFragment(nextType);
        }
        return switched;
    }

    @Override
    public boolean onBackKey() {
        if (initialized) {
            return true;
        }
        initialized = true;
        return handleScreenAction(ScreenRouter.ScreenType.TOP001_TOP);
    }

    /**
     * Ignored while busy. A row's tag indexes PowerStatus.scanTopRowValues(), and the ordinal of
     * that value picks the setting: 0 input, 1 color mode, 2 resolution, 3 document size, 4 file
     * format, 5 two-sided.
     */
    @Override
    public void onClickView(View view) {
        if (initialized) {
            return;
        }
        if (view.getId() == R.id.scn025_frame_row_button) {
            int rowType = (Integer) view.getTag();
            int type = PowerStatus.scanTopRowValues()[rowType];
            FragmentManager fm = ScreenRouter.instance.getFragmentManager();
            int i2 = PowerStatus.ordinal(type);
            if (i2 != 0) {
                if (i2 != 1) {
                    if (i2 != 2) {
                        if (i2 != 3) {
                            if (i2 != 4) {
                                // Each branch opens a list dialog with that setting's labels and
                                // current index, tagged so tagToSettingName can map it back; if
                                // that dialog is already showing, nothing happens. Setting the
                                // busy flag blocks taps until onDialogClosed clears it.
                                if (i2 == 5 && fm != null
                                        && fm.findFragmentByTag("SCAN_DEA_SETTING_SCN021_TAG") == null) {
                                    CNDEListDialog listDialog = CNDEListDialog.newInstance(new SettingListDialogListener(),
                                            R.string.scanSetting_BothSideOfPaper, 0, R.string.gl_Cancel, bothSizeItems, bothSizeIndex, 1);
                                    FragmentTransaction ft = fm.beginTransaction();
                                    ft.add(listDialog, "SCAN_DEA_SETTING_SCN021_TAG");
                                    ft.commitAllowingStateLoss();
                                    initialized = true;
                                }
                            } else if (fm != null && fm.findFragmentByTag("SCAN_DEA_SETTING_SCN016_TAG") == null) {
                                CNDEListDialog listDialog2 = CNDEListDialog.newInstance(new SettingListDialogListener(),
                                        R.string.scanSetting_FileFormat, 0, R.string.gl_Cancel, fileFormatItems, fileFormatIndex, 1);
                                FragmentTransaction ft2 = fm.beginTransaction();
                                ft2.add(listDialog2, "SCAN_DEA_SETTING_SCN016_TAG");
                                ft2.commitAllowingStateLoss();
                                initialized = true;
                            }
                        } else if (fm != null && fm.findFragmentByTag("SCAN_DEA_SETTING_SCN017_TAG") == null) {
                            CNDEListDialog listDialog3 = CNDEListDialog.newInstance(new SettingListDialogListener(),
                                    R.string.scanSetting_DocumentSize, 0, R.string.gl_Cancel, docSizeItems, docSizeIndex, 1);
                            FragmentTransaction ft3 = fm.beginTransaction();
                            ft3.add(listDialog3, "SCAN_DEA_SETTING_SCN017_TAG");
                            ft3.commitAllowingStateLoss();
                            initialized = true;
                        }
                    } else if (fm != null && fm.findFragmentByTag("SCAN_DEA_SETTING_SCN018_TAG") == null) {
                        CNDEListDialog listDialog4 = CNDEListDialog.newInstance(new SettingListDialogListener(),
                                R.string.scanSetting_Resolution, 0, R.string.gl_Cancel, resolutionItems, resolutionIndex, 1);
                        FragmentTransaction ft4 = fm.beginTransaction();
                        ft4.add(listDialog4, "SCAN_DEA_SETTING_SCN018_TAG");
                        ft4.commitAllowingStateLoss();
                        initialized = true;
                    }
                } else if (fm != null && fm.findFragmentByTag("SCAN_DEA_SETTING_SCN019_TAG") == null) {
                    CNDEListDialog listDialog5 = CNDEListDialog.newInstance(new SettingListDialogListener(),
                            R.string.scanSetting_ColorMode, 0, R.string.gl_Cancel, colorModeItems, colorModeIndex, 1);
                    FragmentTransaction ft5 = fm.beginTransaction();
                    ft5.add(listDialog5, "SCAN_DEA_SETTING_SCN019_TAG");
                    ft5.commitAllowingStateLoss();
                    initialized = true;
                }
            } else if (fm != null && fm.findFragmentByTag("SCAN_DEA_SETTING_SCN020_TAG") == null) {
                CNDEListDialog listDialog6 = CNDEListDialog.newInstance(new SettingListDialogListener(),
                        R.string.scanSetting_InputSetting, 0, R.string.gl_Cancel, inputSettingItems, inputSettingIndex, 1);
                FragmentTransaction ft6 = fm.beginTransaction();
                ft6.add(listDialog6, "SCAN_DEA_SETTING_SCN020_TAG");
                ft6.commitAllowingStateLoss();
                initialized = true;
            }
        } else {
            // Any other view clears the busy flag instead of opening a dialog.
            initialized = false;
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.scn001_dea_scan, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestIntent = requireActivity().getIntent();
        Analytics.trackScreen("scanning");
        // nextAction 1 is a fresh start: path groups 8 and 7 are emptied and the last file and
        // AppContextHolder state are reset, so no earlier results leak in.
        if (ViewUtil.nextAction == 1) {
            CNMLPathUtil.clearFiles(8, true);
            CNMLPathUtil.clearFiles(7, true);
            ViewUtil.lastFile = null;
            AppContextHolder.reset();
        }
        BleDevice autoScanDeviceDescription = (BleDevice) CNMLDeviceManager.getDefaultDevice();
        scanDevice = autoScanDeviceDescription;

        if (ViewUtil.nextAction == 1 && ScreenRouter.instance.currentScreen == ScreenRouter.ScreenType.DUMMY_VIEW) {
            ScanSettingsHolder captype;
            // Outside preview mode with a device, capabilities come from the device after
            // reportScanSettings; otherwise a fixed capability set is built with separate feeder
            // and platen lists.
            if (!AppContextHolder.isPreviewMode && autoScanDeviceDescription != null) {
                autoScanDeviceDescription.reportScanSettings();
                captype = autoScanDeviceDescription.capabilities;
            } else {
                captype = new ScanSettingsHolder();

                ArrayList<String> inputSettings = new ArrayList<>();
                inputSettings.add("Auto");
                inputSettings.add("ADF");
                inputSettings.add("ADFDuplex");
                inputSettings.add("Platen");
                captype.inputSettings = inputSettings;

                ArrayList<String> colorModes = new ArrayList<>();
                colorModes.add("Color");
                colorModes.add("GrayScale");
                captype.colorModeAdf = colorModes;
                captype.colorModePlaten = colorModes;

                ArrayList<Integer> resolutions = new ArrayList<>();
                resolutions.add(Integer.valueOf("150"));
                resolutions.add(Integer.valueOf("300"));
                captype.resolutionAdf = resolutions;
                captype.resolutionPlaten = resolutions;

                ArrayList<String> docSizes = new ArrayList<>();
                docSizes.add("SIZE_A4_PORTRAIT");
                docSizes.add("SIZE_A4_LANDSCAPE");
                docSizes.add("SIZE_A3_PORTRAIT");
                docSizes.add("SIZE_LETTER_PORTRAIT");
                docSizes.add("SIZE_LETTER_LANDSCAPE");
                docSizes.add("SIZE_LEGAL_PORTRAIT");
                captype.docSizeAdf = docSizes;
                captype.docSizePlaten = docSizes;

                ArrayList<String> fileFormats = new ArrayList<>();
                fileFormats.add("String");
                fileFormats.add("Picture");
                fileFormats.add("StrAndPict");
                captype.fileTypes = fileFormats;

                ArrayList<Integer> docDepths = new ArrayList<>();
                docDepths.add(8);
                captype.grayScaleAdf = docDepths;
                captype.grayScalePlaten = docDepths;

                ArrayList<Integer> colorDepths = new ArrayList<>();
                colorDepths.add(24);
                captype.gradationColorAdf = colorDepths;
                captype.gradationColorPlaten = colorDepths;
            }
            ScanSettingsMap capabilitiesProvider = new ScanSettingsMap(captype);
            scanSettings = new ScanSettings(capabilitiesProvider, 1);
            // Null capabilities leave sharedSettings null, which makes the check below show the
            // no-connection alert and stop setup.
            ViewUtil.sharedSettings = captype == null ? null : scanSettings;
        } else {
            // When nothing is shared, an empty-capability settings object is made but
            // sharedSettings stays null, so the same check still stops setup.
            scanSettings = ViewUtil.sharedSettings != null ? ViewUtil.sharedSettings
                    : new ScanSettings(new ScanSettingsMap(null), 1);
        }
        if (ViewUtil.sharedSettings == null) {
            // The device's settings report failed, and none was shared: no connection to the scanner.
            scanErrorCode = 84095235;
            showScanErrorAlert();
            return;
        }
        Application app = getActivity().getApplication();
        eventLogger = new ServiceBuilder(app).build();

        TextView scan = (TextView) getActivity().findViewById(R.id.scn001_text_scanButton);
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (initialized) {
                    return;
                }
                initialized = true;
                // A real scan records the auto-input flag and the platen snapshot, resets the
                // error and page tracking, shows the dialog, and starts tracking; the scan itself
                // starts in deviceTrackingFinishNotify.
                if (!AppContextHolder.isPreviewMode) {
                    AppContextHolder.isAutoScan =
                            scanSettings != null
                                    && "Auto".equals(scanSettings.getCurrentValue("InputSetting"));
                    isPlatenMode = isPlatenInput();
                    eventLogger.log(EventType.SCAN_STARTED);
                    scanErrorCode = 0;
                    isScanTimedOut = false;
                    ViewUtil.pageNumber = 0;
                    ViewUtil.lastFile = null;
                    showScanningDialog();
                    if (scanDevice != null) {
                        PrintFlags.instance.reset();
                        CNMLDeviceManager.setTrackingReceiver(CNDEDeaScanTopFragment.this);
                        List<CNMLDevice> aTargetDevices = new ArrayList<>();
                        aTargetDevices.add(scanDevice);
                        List<CNMLDevice> targetDevices = new ArrayList<>(aTargetDevices);
                        // A nonzero code straight from trackingDevices shows the error alert at
                        // once and the state stays idle; 0 moves to scanning, which keeps the
                        // screen on.
                        scanErrorCode = CNMLDeviceManager.trackingDevices(targetDevices);
                        if (scanErrorCode != 0) {
                            showScanErrorAlert();
                        } else {
                            setScanState(2);
                        }
                    }
                } else {
                    // Preview mode runs the timed fake progress instead of talking to a device.
                    previewTask = new PreviewProgressTask();
                    previewTask.execute();
                }
            }
        });
        TextView message = (TextView) getActivity().findViewById(R.id.scn001_text_message);
        int i = View.VISIBLE;
        // With no device the message stays visible. With a device it stays visible only when the
        // model name is in the unsupported list, loaded once from the assets plist and cached in
        // UnsupportedDeviceList.items; an empty model name hides it.
        if (scanDevice != null) {
            String modelName = scanDevice.getModelName();
            if (!CNMLJCmnUtil.isEmpty(modelName)) {
                if (UnsupportedDeviceList.items == null) {
                    CNMLPListLoader.Item anItem = CNMLPListLoader.loadFromAssets("driver/plist/AutoOnlineUnSupportDeviceList.plist");
                    if (anItem instanceof CNMLPListLoader.ArrayItem) {
                        UnsupportedDeviceList.items = ((CNMLPListLoader.ArrayItem) anItem);
                    }
                }
                CNMLPListLoader.ArrayItem buItems = UnsupportedDeviceList.items;
                boolean hasDevice = buItems != null && modelName != null && buItems.indexOf(modelName) >= 0;
                if (!hasDevice) {
                    i = View.INVISIBLE;
                }
            } else {
                i = View.INVISIBLE;
            }
        }
        message.setVisibility(i);
        isPlatenMode = isPlatenInput();

        fileFormatItems = getEnabledSettingValues("FileFormat");
        int formatIndex;
        // For an external request the format is forced to match what the caller wants: image
        // capture or an image MIME type selects JPEG, and a PDF MIME type selects PDF. The row is
        // locked even when the wanted item is missing or already current.
        if (!isMiscFlagSet()) {
            formatIndex = getCurrentSettingIndex("FileFormat");
        } else {
            List<CNMLSettingItem> cnmlSettingItems = scanSettings.getSettingItems("FileFormat");
            formatIndex = getCurrentSettingIndex("FileFormat");
            if (cnmlSettingItems != null) {
                CNMLSettingItem jpegItem = null;
                CNMLSettingItem pdfItem = null;
                for (CNMLSettingItem aItem : cnmlSettingItems) {
                    if (aItem != null && aItem.getValue() != null && aItem.isEnabled()) {
                        if ("JPEG".equals(aItem.getValue())) {
                            jpegItem = aItem;
                        }
                        if ("PDF".equals(aItem.getValue())) {
                            pdfItem = aItem;
                        }
                    }
                }
                getMiscIntentExtras(requestIntent).mode = 0;
                if (requestIntent.getAction().equals("android.media.action.IMAGE_CAPTURE")) {
                    isFileFormatEnabled = false;
                    if (jpegItem != null && !jpegItem.isCurrent()) {
                        // The index is the position in the full item list, which setCurrentIndex
                        // expects, and setSettingIndex then stores the recomputed current index.
                        formatIndex = cnmlSettingItems.indexOf(jpegItem);
                        scanSettings.setCurrentIndex(formatIndex, "FileFormat");
                        setSettingIndex("FileFormat", getCurrentSettingIndex("FileFormat"));
                    }
                } else {
                    String requestType = requestIntent.getType();
                    if (requestType != null) {
                        if (requestType.startsWith("image")) {
                            isFileFormatEnabled = false;
                            if (jpegItem != null && !jpegItem.isCurrent()) {
                                formatIndex = cnmlSettingItems.indexOf(jpegItem);
                                scanSettings.setCurrentIndex(formatIndex, "FileFormat");
                                setSettingIndex("FileFormat", getCurrentSettingIndex("FileFormat"));
                            }
                        } else if (requestType.equals("application/pdf") || requestType.equals("application/x-pdf")) {
                            isFileFormatEnabled = false;
                            if (pdfItem != null && !pdfItem.isCurrent()) {
                                formatIndex = cnmlSettingItems.indexOf(pdfItem);
                                scanSettings.setCurrentIndex(cnmlSettingItems.indexOf(pdfItem), "FileFormat");
                                setSettingIndex("FileFormat", getCurrentSettingIndex("FileFormat"));
                            }
                        }
                    }
                }
            }
        }
        fileFormatIndex = formatIndex;
        // Each label array is loaded before its index so that refreshSettingList sees matching
        // pairs.
        docSizeItems = getEnabledSettingValues("DocSize");
        docSizeIndex = getCurrentSettingIndex("DocSize");
        resolutionItems = getEnabledSettingValues("Resolution");
        resolutionIndex = getCurrentSettingIndex("Resolution");
        colorModeItems = getEnabledSettingValues("ColorMode");
        colorModeIndex = getCurrentSettingIndex("ColorMode");
        inputSettingItems = getEnabledSettingValues("InputSetting");
        inputSettingIndex = getCurrentSettingIndex("InputSetting");
        bothSizeItems = getEnabledSettingValues("BothSize");
        bothSizeIndex = getCurrentSettingIndex("BothSize");
        refreshSettingList();
        // The ordinal of nextAction picks how to resume: 1 shows the scanning dialog and goes to
        // scanning if the device's stored result is 0, or records the error and resumes; 2
        // reattaches and resumes, or in preview mode goes straight to the preview step.
        int screenType = PowerStatus.ordinal(ViewUtil.nextAction);
        if (screenType == 1) {
            initialized = true;
            if (!AppContextHolder.isPreviewMode) {
                scanErrorCode = 0;
                isScanTimedOut = false;
                showScanningDialog();
                if (scanDevice != null) {
                    scanDevice.scanListener = this;
                    int result = scanDevice.getScanResult();
                    if (result == 0) {
                        setScanState(2);
                    } else {
                        scanErrorCode = result;
                        scanDevice.resumeScan();
                    }
                }
            } else {
                previewTask = new PreviewProgressTask();
                previewTask.execute();
            }
        } else if (screenType == 2) {
            if (!AppContextHolder.isPreviewMode) {
                if (scanDevice != null) {
                    scanDevice.scanListener = this;
                    scanDevice.resumeScan();
                }
            } else {
                handleScreenAction(ScreenRouter.ScreenType.SCN007_PREVIEW_SCAN);
            }
        }
        // Automatic start needs a fresh start, preferences mode 6, AppContextHolder.autoExecute,
        // and an "AutoExecute" extra of "1"; performClick goes through the same busy guard as a
        // real tap.
        if (ViewUtil.nextAction == 1
                && 6 == AppPrefsStore.getInstance().mode
                && AppContextHolder.autoExecute
                && "1".equals((String) AppPrefsStore.getInstance().extras.get("AutoExecute"))) {
            scan.performClick();
        }
        // Reset to 1 so the next creation counts as a fresh start unless other code changes it
        // before then.
        ViewUtil.nextAction = 1;
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled here so PauseTimeoutTask cannot run after the fragment is gone.
        super.onDestroy();
        if (pauseTimer != null) {
            pauseTimer.cancel();
            pauseTimer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While a scan runs, the scanning state is spoken and a single PauseTimeoutTask is
        // scheduled 570000 ms (9.5 minutes) ahead; a second pause does not replace a pending
        // timer.
        isPaused = true;
        if (scanState == 2) {
            ServiceLocator.announce(getString(R.string.gl_Scanning));
            if (pauseTimer == null) {
                pauseTimer = new Timer();
                pauseTimer.schedule(new PauseTimeoutTask(this), 570000L);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the foreground cancels the pending pause timeout.
        isPaused = false;
        ServiceLocator.startMonitor();
        if (pauseTimer != null) {
            pauseTimer.cancel();
            pauseTimer = null;
        }
    }

    @Override
    public void deviceTrackingFinishNotify(@Nullable CNMLDeviceManager manager, int status, @Nullable List<CNMLDevice> devices) {
        int trackStatus = status == 0 && devices != null && devices.size() > 0 ? 84095235 : status;
        CNDEDeaScanTopFragment self = this;
        // Runs on the UI thread and detaches the tracking receiver first. A requested cancel
        // becomes code 33817344 and clears the flag; otherwise status 0 starts the scan, with auto
        // input switched to ADF first, and startScanning's return value becomes the status.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                int trackStatus1 = trackStatus;
                CNMLDeviceManager.setTrackingReceiver(null);
                if (!cancelRequested) {
                    if (trackStatus1 == 0
                            && scanDevice != null
                            && scanSettings != null) {
                        if (AppContextHolder.isAutoScan) {
                            scanSettings.setCurrentValue("InputSetting", "ADF");
                        }
                        BleDevice bleDevice = scanDevice;
                        bleDevice.scanListener = self;
                        trackStatus1 = bleDevice.startScanning(scanSettings.getScanParams());
                    }
                } else {
                    cancelRequested = false;
                    trackStatus1 = 33817344;
                }
                // Any nonzero status ends the attempt: the error is stored, the dialog is
                // dismissed so its listener can show the alert, and the state returns to idle.
                if (trackStatus1 != 0) {
                    scanErrorCode = trackStatus1;
                    dismissProgressDialog();
                    setScanState(1);
                }
            }
        });
    }

    @Override
    public void deviceTrackingNotify(@Nullable CNMLDeviceManager manager, @NonNull CNMLDevice device) {
    }

    @Override
    public void observeFinishNotify(@NonNull CNMLDevice device, int status, int detail, int extra) {
        // When observation ends, the busy flag is cleared and the observer detached. The preview
        // step runs only when there are results: a selected preview for PDF, or preview items for
        // other formats.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ScreenRouter.ScreenType previewType = ScreenRouter.ScreenType.SCN007_PREVIEW_SCAN;
                initialized = false;
                CNMLDevice observedDevice = scanDevice;
                if (observedDevice != null) {
                    observedDevice.setObserveReceiver(null);
                    scanDevice.stopObserveDeviceStatus();
                }
                if ("PDF".equals(scanSettings.getCurrentValue("FileFormat"))) {
                    if (AppContextHolder.selectedPreview != null) {
                        handleScreenAction(previewType);
                    }
                } else if (!CNMLJCmnUtil.isEmpty(AppContextHolder.previewItems)) {
                    handleScreenAction(previewType);
                }
            }
        });
    }

    @Override
    public void observeChangeNotify(@NonNull CNMLDevice device, int status, int detail, int extra) {
    }

    @Override
    public void onDeviceStatus(BleDevice device, final int status) {
        // Status 0 still checks the device's stored scan result and resumes with that error when
        // it is nonzero; a nonzero status is stored and ends the scan at once.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                int errorCode;
                if (status == 0) {
                    if (scanDevice != null && (errorCode = scanDevice.getScanResult()) != 0) {
                        scanErrorCode = errorCode;
                        scanDevice.resumeScan();
                    }
                } else {
                    scanErrorCode = status;
                    dismissProgressDialog();
                    setScanState(1);
                }
            }
        });
    }

    @Override
    public void onScanAborted(BleDevice device, final int errorCode) {
        // Only the first error is kept, and the device is resumed only when an error is recorded.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (scanErrorCode == 0) {
                    scanErrorCode = errorCode;
                }
                if (scanErrorCode != 0 && scanDevice != null) {
                    scanDevice.resumeScan();
                }
            }
        });
    }

    @Override
    public void onScanDone(BleDevice device, final int errorCode) {
        // Platen success ends here by dismissing the dialog and going idle; platen errors and
        // every feeder scan resume the device so it can deliver onPagesReady.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (scanErrorCode == 0) {
                    scanErrorCode = errorCode;
                }
                if (isPaused && scanErrorCode == 0) {
                    ServiceLocator.announce(getString(R.string.ms_ScanDone));
                }
                if (isPlatenMode) {
                    if (scanErrorCode == 0) {
                        dismissProgressDialog();
                        setScanState(1);
                    } else if (scanDevice != null) {
                        scanDevice.resumeScan();
                    }
                } else if (scanDevice != null) {
                    scanDevice.resumeScan();
                }
            }
        });
    }

    @Override
    public void onPageProgress(BleDevice device, final int pageIndex, final int errorCode) {
        // Updates the dialog text to the scanning label plus the page number; this assumes the
        // dialog window is a ProgressDialog.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (scanErrorCode == 0) {
                    scanErrorCode = errorCode;
                }
                String message = getString(R.string.gl_Scanning) + "\n" + getString(R.string.gl_Page, String.valueOf(pageIndex));
                DialogFragment progressDialog = CNDEDeaScanTopFragment.this.progressDialog;
                if (progressDialog != null) {
                    ProgressDialog pd = (ProgressDialog) progressDialog.getDialog();
                    if (pd != null) {
                        pd.setMessage(message);
                    }
                }
            }
        });
    }

    @Override
    public void onDeviceEvent(BleDevice device, int event) {
    }

    @Override
    public void onFileReceived(final BleDevice device, final int index, final int errorCode, final FileEntry<?> aItem) {
        // Stores the page index and last file in ViewUtil; onActivityCreated and
        // handleScreenAction later use lastFile to find a PDF's page file in path group 8.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (scanErrorCode == 0) {
                    scanErrorCode = errorCode;
                }
                ViewUtil.pageNumber = index;
                ViewUtil.lastFile = aItem;
            }
        });
    }

    @Override
    public void onPagesReady(BleDevice device, final int errorCode, final List<FileEntry<?>> scannedImages) {
        // Results go straight to handleScanResult unless auto input hit 84095238; that case
        // switches to Platen and re-applies the current size, resolution and color mode, since
        // platen lists can differ.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!AppContextHolder.isAutoScan
                        || scanErrorCode != 84095238) {
                    if (scanErrorCode == 0) {
                        scanErrorCode = errorCode;
                    }
                    handleScanResult(CNDEDeaScanTopFragment.this, device, scannedImages, scanErrorCode);
                    return;
                }
                // The feeder was empty: retry on the platen with the same settings.
                String docSize = scanSettings.getCurrentValue("DocSize");
                String resolution = scanSettings.getCurrentValue("Resolution");
                String colorMode = scanSettings.getCurrentValue("ColorMode");
                scanSettings.setCurrentValue("InputSetting", "Platen");
                // Each setting is re-applied separately so a refused value is restored; the platen
                // scan starts only if all three are accepted, otherwise 84095239 shows
                // ms_PlatenScanParameterError.
                boolean docSizeChanged = trySetSetting(CNDEDeaScanTopFragment.this, "DocSize", docSize);
                boolean resolutionChanged = trySetSetting(CNDEDeaScanTopFragment.this, "Resolution", resolution);
                boolean colorModeChanged = trySetSetting(CNDEDeaScanTopFragment.this, "ColorMode", colorMode);
                if (docSizeChanged && resolutionChanged && colorModeChanged) {
                    isPlatenMode = isPlatenInput();
                    // isPlatenMode is refreshed so the retry is handled as a platen scan, and
                    // assigning the start result clears the earlier 84095238 when the start
                    // succeeds.
                    scanErrorCode = scanDevice.startScanning(scanSettings.getScanParams());
                    if (scanErrorCode != 0) {
                        handleScanResult(CNDEDeaScanTopFragment.this, device, scannedImages, scanErrorCode);
                    }
                    return;
                }
                scanErrorCode = 84095239;
                handleScanResult(CNDEDeaScanTopFragment.this, device, scannedImages, 84095239);
            }
        });
    }


    /**
     * Handles dismissal of the error alert shown under "SCN_002_TAG": it clears the busy flag,
     * restarts observation for real scans, and moves to the continue screen in preview mode.
     */
    public class ScanRetryAlertListener
            extends BaseDialogListener
            implements CNDEAlertDialog.DialogListener
    {

        @Override
        public void onDialogShown(String tag, AlertDialog alertdialog)
        {
            tag.equals("SCN_002_TAG");
        }

        @Override
        public void onDialogDismissed(String tag, int i)
        {
            if(tag.equals("SCN_002_TAG"))
            {
                initialized = false;
                if(!AppContextHolder.isPreviewMode)
                {
                    startDeviceObservation();
                } else
                {
                    handleScreenAction(ScreenRouter.ScreenType.SCN003_DEA_SCAN_CONTINUE);
                }
            }
        }

    }

    /**
     * Handles the scanning and preview progress dialog; dismissal picks the next step from the
     * stored error and mode, and cancellation stops the scan or the preview task.
     */
    public class ScanProgressListener
            extends BaseDialogListener
            implements CNDEProgressDialog.ProgressDialogListener
    {

        @Override
        public void onDialogShown(String tag, AlertDialog alertdialog)
        {
            tag.equals("SCN_002_TAG");
        }

        @Override
        public void onDialogDismissed(String tag, int which) {
            if (tag.equals("SCN_002_TAG")) {
                // Clearing the field first tells handleScanResult that the dialog is gone, so a
                // later result drives the next step itself.
                progressDialog = null;
                initialized = false;
                if (!AppContextHolder.isPreviewMode) {
                    if ((scanErrorCode == 0) || ((scanErrorCode == 33817344) &&
                            !isScanTimedOut)) {
                        // A successful platen scan goes to the continue screen unless an external
                        // caller wants a single result; in that case the device is resumed to
                        // finish without offering more pages.
                        if (isPlatenMode && (scanErrorCode == 0)) {
                            if ((!isMiscFlagSet()) ||
                                    requestIntent.getBooleanExtra(
                                            "android.intent.extra.ALLOW_MULTIPLE", false))
                                handleScreenAction(ScreenRouter.ScreenType.SCN003_DEA_SCAN_CONTINUE);
                            else if (scanDevice != null) {
                                scanDevice.scanListener = CNDEDeaScanTopFragment.this;
                                scanDevice.resumeScan();
                            }
                        } else {
                            // Feeder successes and quiet cancels start observation, which reaches
                            // the preview step when it finishes.
                            startDeviceObservation();
                        }
                    } else {
                        showScanErrorAlert();
                    }
                } else {
                    // In preview mode, dismissing the progress dialog always ends with the generic
                    // device error alert.
                    FragmentManager fm = ScreenRouter.instance.getFragmentManager();

                    if (fm != null) {
                        CNDEAlertDialog dialog = CNDEAlertDialog.newInstanceById(
                                new ScanRetryAlertListener(),
                                R.string.ms_ScanDeviceError,
                                R.string.gl_Ok, 0, true);

                        FragmentTransaction ft = fm.beginTransaction();
                        ft.add(dialog, "SCN_002_TAG");
                        ft.commitAllowingStateLoss();
                        if (isPaused)
                            ServiceLocator.announce(AppContextHolder.context.getString(R.string.ms_ScanDeviceError));
                    }
                }
            }
        }

        @Override
        public void onDialogCancelled(String tag) {
            // A real scan reports result code 2 and cancels the job; preview mode forgets the
            // dialog and cancels the task, which stops its loop at the next check.
            if (tag.equals("SCN_002_TAG"))
                if (!AppContextHolder.isPreviewMode) {
                    ScanAnalytics.reportScanResult(null, 2);
                    cancelScanning(CNDEDeaScanTopFragment.this);
                } else {
                    progressDialog = null;

                    if (previewTask != null)
                        previewTask.cancel(true);
                }
        }
    }

    /**
     * Stops device tracking and sets cancelRequested so the tracking callback turns into 33817344
     * and analytics are skipped; if the device has a running job task, its cancel flag is set.
     */
    public static void cancelScanning(CNDEDeaScanTopFragment fragment) {
        CNMLDeviceManager.cancelTrackingDevices();
        fragment.cancelRequested = true;
        BleDevice device = fragment.scanDevice;
        if (device != null) {
            CNMLACmnLog.outObjectMethod(3, device, "cancelScan");
            ScanJobTask task = device.scanTask;
            if (task != null) {
                task.setCancelFlagTrue();
            }
        }
    }

    public class SettingListDialogListener
            extends BaseDialogListener
            implements CNDEListDialog.ListDialogListener {


        /**
         * Resolution, size and two-sided dialogs get screen-reader descriptions from
         * SETTING_TITLE_IDS by visible text, and unmapped rows are cleared; getChildAt gives null
         * for rows not laid out, which are skipped.
         */
        @Override
        public void onDialogShown(String tag, AlertDialog dialog)
        {
            String settingName = tagToSettingName(tag);
            if("Resolution".equals(settingName) || "DocSize".equals(settingName) || "BothSize".equals(settingName))
            {
                ListView lv = dialog.getListView();
                if(lv != null)
                {
                    for(int i = 0; i < lv.getCount(); i++)
                    {
                        TextView view = (TextView)lv.getChildAt(i);
                        if(view != null)
                        {
                            String ciText = view.getText().toString();
                            Integer resId = (Integer) SETTING_TITLE_IDS.get(ciText);
                            if(resId != null)
                                view.setContentDescription(getString(resId.intValue()));
                            else
                                view.setContentDescription(null);
                        }
                    }
                }
            }
        }


        @Override
        public void onDialogClosed(String tag, int state, int selectedId)
        {
            // Only state 1 with settings present applies the choice; the selected id is used as
            // the position in the full item list.
            if(state == 1 && scanSettings != null)
            {
                String key = tagToSettingName(tag);
                scanSettings.setCurrentIndex(selectedId, key);
                setSettingIndex(key, getCurrentSettingIndex(key));
                // Color mode, size and resolution have separate feeder and platen lists, so
                // changing the input reloads their labels and indices before the list is redrawn.
                if("InputSetting".equals(key))
                {
                    colorModeItems = getEnabledSettingValues("ColorMode");
                    docSizeItems = getEnabledSettingValues("DocSize");
                    resolutionItems = getEnabledSettingValues("Resolution");
                    setSettingIndex("ColorMode", getCurrentSettingIndex("ColorMode"));
                    setSettingIndex("DocSize", getCurrentSettingIndex("DocSize"));
                    setSettingIndex("Resolution", getCurrentSettingIndex("Resolution"));
                }
                refreshSettingList();
            }
            // The busy flag is cleared for every close, whether or not a value was applied.
            initialized = false;
        }

    }

    public class AlertResultListener
            extends BaseDialogListener
            implements CNDEAlertDialog.DialogListener
    {

        @Override
        public void onDialogShown(String tag, AlertDialog dialog)
        {
        }

        /**
         * A null tag only clears busy. The cooperation-app alert clears saved preferences and
         * returns to the top screen, the completion alert clears preview state and starts the
         * viewer, and the share alerts finish the screen.
         */
        @Override
        public void onDialogDismissed(String tag, int which)
        {
            if(tag == null)
            {
                initialized = false;
                return;
            }
            if(tag.equals("ALERT_CAN_NOT_OPEN_COOPERATION_APP_TAG"))
            {
                AppPrefsStore.getInstance().clear();
                switchFragment(ScreenRouter.ScreenType.TOP001_TOP);
            } else
            if(tag.equals("SCAN_COMPLETE_TAG"))
            {
                AppContextHolder.previewItems = null;
                AppContextHolder.selectedPreview = null;
                ViewUtil.lastFile = null;
                // nextAction 1 makes the next creation of this screen a fresh start.
                ViewUtil.nextAction = 1;
                ScreenRouter holder = ScreenRouter.instance;
                Intent intent = viewerIntent;
                if(holder.getActivity() != null)
                    holder.getActivity().startActivity(intent);
            } else
            if(tag.equals("SCAN_SHARE_ERROR_ALERT_TAG") || tag.equals("SCAN_SHARE_ONLY_ONE_FILE_WANING_ALERT_TAG"))
                ScreenRouter.instance.finish();
            initialized = false;
        }

    }

    /**
     * Simulates a scan in preview mode: ten 300 ms steps publish 10 to 100 percent, about three
     * seconds in all, and then the progress dialog is dismissed.
     */
    @SuppressLint("StaticFieldLeak")
    public class PreviewProgressTask
            extends AsyncTask<Void, Integer, Void>
    {

        @Override
        protected void onPreExecute()
        {
            FragmentManager fm = ScreenRouter.instance.getFragmentManager();
            // If a dialog with "SCN_002_TAG" already exists, the task cancels itself instead of
            // stacking a second dialog.
            if(fm != null && fm.findFragmentByTag("SCN_002_TAG") == null)
            {
                String message = AppContextHolder.context.getString(R.string.gl_Scanning);
                String negativeButtonTitle = AppContextHolder.context.getString(R.string.gl_Cancel);
                progressDialog = CNDEProgressDialog.newInstance(new ScanProgressListener(), null, message, negativeButtonTitle, 100, true, true);
                CNDEProgressDialog progressDialog = CNDEDeaScanTopFragment.this.progressDialog;
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(progressDialog, "SCN_002_TAG");
                ft.commitAllowingStateLoss();
            } else
            {
                cancel(true);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            progressDialog.updateProgress(values[0].intValue());
        }

        @Override
        protected void onPostExecute(Void result) {
            Dialog dialog = progressDialog.getDialog();
            if (dialog != null)
                dialog.dismiss();
        }

        @Override
        protected void onCancelled()
        {
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            int progress = 0;
            try
            {
                // Checks isCancelled on each pass so the cancel button stops the loop within one
                // step; an interruption ends the loop early and the task still returns normally.
                while(progress < 10 && !isCancelled())
                {
                    Thread.sleep(300L);
                    progress++;
                    publishProgress(new Integer[] {
                            Integer.valueOf(progress * 10)
                    });
                }
            }
            catch(InterruptedException interruptedexception) { }
            return null;
        }
    }
}
