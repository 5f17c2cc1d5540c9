/*
 * Shows a selection screen with entries for picking one file, picking several files, and two cloud
 * service lists. The two file entries open the system document picker with request codes 0x64 and
 * 0x65, and onActivityResult dispatches on those codes. A single file goes to a converter activity
 * or to the MainActivity preview. A multi-file pick passes through a filtering step and then into
 * startViewerWithUris. Whenever hasArcFeature reports true, several things change: the toolbar and
 * both file entries are hidden while a picker is open and shown again on its result, the cloud
 * entries are hidden, and picked files are checked by extension before anything opens.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import app.dialog3.DialogUtils;
import app.analytics.AnalyticsLogger;
import arc.network.ArcSystemUtils;
import app.dialog.AlertDialogBuilder;
import app.printer.discovery2.PrintServerDeviceInfo;
import app.printer.discovery2.PrinterDeviceInfo;
import app.exif.ImageData;
import app.ui.handlers.DocumentSelectAddUrisConsumer;
import app.ui.handlers.DocumentSelectBackDialogListener;
import app.ui.handlers.DocumentSelectCancelDialogListener;
import app.ui.handlers.DocumentSelectConfirmListener;
import app.ui.handlers.DocumentSelectDismissListener;
import app.ui.handlers.DocumentSelectYesListener;
import app.print.intent.PrintIntentHelper;
import app.media.AppStorage;
import app.media.MediaFiles;
import app.media.MimeTypes;
import app.network.SessionState;
import app.printer.notify.PrinterSettings;
import app.printer.ui.UiUtils;
import app.webarchive.JobOptions;
import app.webarchive.PrintJobInfo;
import app.webarchive.UriListParcelable;

import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;

import java.util.ArrayList;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

import printer.Printer;

import l7.ScreenRouter;

public final class DocumentSelectActivity extends PrinterConnectActivity {

    public static final int DEFAULT_VALUE = 0;
    /**
     * Bound in onCreate; setLayoutsVisible hides and shows singleFileLayout, multiFileLayout and
     * toolbar together.
     */
    public LinearLayout singleFileLayout;
    public LinearLayout multiFileLayout;
    public Toolbar toolbar;

    /**
     * Opens the system picker for exactly one document, filtered to the MIME types collected
     * below, and the result comes back to onActivityResult under request code 0x64. When
     * hasArcFeature is true the screen's own entries are hidden first, and onActivityResult makes
     * them visible again.
     */
    public static void openSingleFilePicker(DocumentSelectActivity activity) {
        if (ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
            activity.setLayoutsVisible(false);
        }

        AnalyticsLogger.logScreenView("OSFiler");
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The local-only extra asks the picker to offer only content already on the device.
        intent.putExtra("android.intent.extra.LOCAL_ONLY", true);
        // The wildcard type lets any document through at the intent level; EXTRA_MIME_TYPES then
        // narrows the choices to the listed types.
        intent.setType("*/*");
        ArrayList<String> mimeTypes = new ArrayList<>();
        // Collect the MIME types of the first 35 known file types whose type code is 1 to 4
        for (int i = 0; i < 35; i++) {
            if (AppStorage.FILE_TYPES[i] == 1 || AppStorage.FILE_TYPES[i] == 3 || AppStorage.FILE_TYPES[i] == 2 || AppStorage.FILE_TYPES[i] == 4) {
                mimeTypes.add(AppStorage.MIME_TYPES[i]);
            }
        }
        if (mimeTypes.size() == 0) {
            mimeTypes = null;
        }
        intent.putExtra(Intent.EXTRA_MIME_TYPES, (String[]) mimeTypes.toArray(new String[mimeTypes.size()]));
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        activity.startActivityForResult(intent, 0x64);
    }

    /**
     * Same setup as openSingleFilePicker, with three differences: the filter comes from
     * MimeTypes.getImageExtensions, several documents may be chosen, and the result is delivered
     * under request code 0x65.
     */
    public static void openMultiFilePicker(DocumentSelectActivity activity) {
        if (ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
            activity.setLayoutsVisible(false);
        }

        AnalyticsLogger.logScreenView("OSFiler");
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra("android.intent.extra.LOCAL_ONLY", true);
        intent.setType("*/*");
        ArrayList<String> mimeTypes = MimeTypes.getImageExtensions();
        intent.putExtra(Intent.EXTRA_MIME_TYPES, (String[]) mimeTypes.toArray(new String[mimeTypes.size()]));
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.startActivityForResult(intent, 0x65);
    }

    /**
     * Uses INVISIBLE rather than GONE, so hidden entries keep their space and the layout does not
     * shift. Each view is null-checked because it is only bound in onCreate.
     */
    public final void setLayoutsVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        if (singleFileLayout != null) {
            singleFileLayout.setVisibility(visibility);
        }
        if (multiFileLayout != null) {
            multiFileLayout.setVisibility(visibility);
        }
        if (toolbar != null) {
            toolbar.setVisibility(visibility);
        }
    }

    /**
     * Logs the format of each URI, then starts ViewerActivity, or the MainActivity preview when
     * the current printer is remote. An empty list still launches the target with no URIs.
     */
    public final void startViewerWithUris(@NonNull ArrayList<Uri> uris) {
        for (Uri uri : uris) {
            String mimeType = MediaFiles.getMimeType(getContentResolver(), uri);
            PrinterConnectActivity.logFileFormat(MimeTypes.getFileTypeForMime(mimeType));
        }

        // Starts from a copy of this activity's launching intent, so its existing extras travel on
        // to the next screen.
        Intent launcher = PrintIntentHelper.copyIntent(getIntent());
        Printer printer = printerManager.getCurrentPrinter();
        // Only PrinterDeviceInfo and PrintServerDeviceInfo printers count as remote. Any other
        // printer, including null, takes the local viewer path.
        boolean isRemote = printer instanceof PrinterDeviceInfo
                || printer instanceof PrintServerDeviceInfo;
        if (!isRemote) {
            // The same URIs go into two separate ArrayList copies, so uris and extraUris never
            // share one list object.
            ArrayList<Uri> extraUris = new ArrayList<>(uris);
            ArrayList<Uri> uris2 = new ArrayList<>(uris);
            UriListParcelable data = new UriListParcelable();
            UriListParcelable.UriListData internal = data.data;
            internal.uris = uris2;
            internal.extraUris = extraUris;
            internal.title = null;
            internal.flagOne = true;
            internal.flagTwo = false;
            internal.flagThree = false;
            internal.flagFour = false;
            internal.subtitle = null;
            PrintIntentHelper.setViewerParams(launcher, data);
            JobOptions options = PrintIntentHelper.getMiscParams(launcher);
            // The job options are read back from the launcher, set to one copy with rangeEnd 1,
            // and written back before the viewer starts.
            options.rangeEnd = 1;
            options.copies = 1;
            PrintIntentHelper.setMiscParams(launcher, options);
            launcher.setClass(this, ViewerActivity.class);
        } else {
            launcher.setClass(this, MainActivity.class);
            launcher.putExtra("next_fragment", ScreenRouter.ScreenType.SCN007_PREVIEW_LOCAL);
            // For a remote printer, SessionState.pendingDone is set before the preview is
            // launched. The picked URIs are passed as ImageData items in the print parameters
            // rather than as viewer parameters.
            SessionState.pendingDone = true;
            PrintJobInfo print = PrintIntentHelper.getPrintParams(launcher);
            print.items = ImageData.fromUris(uris);
            PrintIntentHelper.setPrintParams(launcher, print);
        }
        startActivity(launcher);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0x64 is the single-file picker. The entries are made visible again whatever
        // the result code, so a cancelled pick still restores the screen.
        if (requestCode == 0x64) {
            if (ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
                setLayoutsVisible(true);
            }

            if (resultCode == RESULT_OK && data != null) {
                Uri uri = data.getData();
                // A result without a data URI is ignored and the screen simply stays as it is.
                if (uri == null) {
                    return;
                }
                boolean abort = false;
                // With hasArcFeature true, the file needs a display name whose extension
                // isSupportedType rates 1. A missing name counts as 0, so a file whose name cannot
                // be read shows the MR017 dialog instead of opening.
                if (ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
                    String fileName = MediaFiles.getDisplayName(
                            MyApplication.getAppContext().getContentResolver(), uri);
                    int fileType = fileName != null
                            ? MimeTypes.isSupportedType(MediaFiles.getFileExtension(fileName), false)
                            : 0;
                    abort = (fileType != 1);
                }

                if (abort) {
                    new AlertDialogBuilder(this).setMessage(R.string.MR017)
                            .setPositiveButton(R.string.OK, new DocumentSelectBackDialogListener(
                                    DocumentSelectActivity.this))
                            .setNegativeButton(R.string.no_use_pixmaprint,
                                    new DocumentSelectYesListener(DocumentSelectActivity.this))
                            .create().show();
                    return;
                }

                String uriMimeType = MediaFiles.getMimeType(getContentResolver(), uri);
                int fileType = MimeTypes.getFileTypeForMime(uriMimeType);
                PrinterConnectActivity.logFileFormat(fileType);
                Intent launcher = PrintIntentHelper.copyIntent(getIntent());
                Printer printer = printerManager.getCurrentPrinter();
                boolean isRemote =
                        printer instanceof PrinterDeviceInfo || printer instanceof PrintServerDeviceInfo;
                // For a local printer the MIME type picks the converter: file type 1 goes to
                // LocalFileConverterActivity and every other type to RemoteFileConverterActivity.
                // A remote printer goes to the MainActivity preview instead.
                if (!isRemote) {
                    String mimeType = MediaFiles.getMimeType(getContentResolver(), uri);
                    if (MimeTypes.getFileTypeForMime(mimeType) == 1) {
                        launcher.setClass(this, LocalFileConverterActivity.class);
                    } else {
                        launcher.setClass(this, RemoteFileConverterActivity.class);
                    }
                } else {
                    launcher.setClass(this, MainActivity.class);
                    launcher.putExtra("next_fragment", ScreenRouter.ScreenType.SCN007_PREVIEW_LOCAL);
                }

                // Both routes receive the picked URI as imageUri in the print parameters.
                PrintJobInfo print = PrintIntentHelper.getPrintParams(launcher);
                print.imageUri = uri;
                PrintIntentHelper.setPrintParams(launcher, print);
                startActivity(launcher);
            }
        } else if (requestCode == 0x65) {
            if (ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
                setLayoutsVisible(true);
            }

            if (resultCode == RESULT_OK && data != null) {
                Uri uri = data.getData();
                ArrayList<Uri> uris;
                // The picker may answer with one URI in getData or several in ClipData, and both
                // cases are folded into one list. Null ClipData items are skipped. An empty or
                // missing ClipData leaves uris null, so nothing further happens.
                if (uri != null) {
                    uris = new ArrayList<>();
                    uris.add(uri);
                } else {
                    ClipData clipData = data.getClipData();
                    if (clipData == null || clipData.getItemCount() <= 0) {
                        uris = null;
                    } else {
                        uris = new ArrayList<>();
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            if (item != null) {
                                uris.add(item.getUri());
                            }
                        }
                    }
                }

                if (uris != null && !uris.isEmpty()) {
                    if (ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
                        boolean abort = false;
                        // With hasArcFeature true, the loop stops at the first URI whose name is
                        // missing or whose extension isMediaFile does not rate 1, and the RA014
                        // dialog is shown. In that case no URI is opened.
                        for (Uri u : uris) {
                            String fileName = MediaFiles.getDisplayName(getContentResolver(), u);
                            int supportResult = fileName == null
                                    ? 0
                                    : MimeTypes.isMediaFile(MediaFiles.getFileExtension(fileName), false, true);
                            if (supportResult != 1) {
                                abort = true;
                                break;
                            }
                        }

                        if (abort) {
                            new AlertDialogBuilder(this).setMessage(R.string.RA014)
                                    .setPositiveButton(R.string.OK,
                                            new DocumentSelectCancelDialogListener(
                                                    DocumentSelectActivity.this))
                                    .setNegativeButton(R.string.no_use_pixmaprint,
                                            new DocumentSelectDismissListener(
                                                    DocumentSelectActivity.this))
                                    .create().show();
                            return;
                        }
                    }

                    // DocumentSelectAddUrisConsumer fills result from uris. When the two lists
                    // differ in size, for example three picked and two kept, a dialog built with
                    // the kept list is shown instead of starting the viewer directly. When all
                    // three are kept, startViewerWithUris runs at once.
                    ArrayList<Uri> result = new ArrayList<>();
                    uris.forEach(new DocumentSelectAddUrisConsumer(this, result));
                    if (uris.size() != result.size()) {
                        DialogUtils.createDismissDialog(this,
                                new DocumentSelectConfirmListener(this, result)).show();
                    } else {
                        startViewerWithUris(result);
                    }
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_document);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.MR014);
        setSupportActionBar(toolbar);

        singleFileLayout = findViewById(R.id.item_single_file);
        UiUtils.setupItemLayout(singleFileLayout, R.drawable.shape_circle_blue,
                R.drawable.ic_document_file_transparent, R.string.MR015, v -> {
                    openSingleFilePicker(this);
                });

        multiFileLayout = findViewById(R.id.item_multi_file);
        UiUtils.setupItemLayout(multiFileLayout, R.drawable.shape_circle_blue,
                R.drawable.ic_document_file_transparent, R.string.MR016, v -> {
                    openMultiFilePicker(this);
                });

        LinearLayout cloudServiceLayout = findViewById(R.id.item_cloud_service);
        UiUtils.setupItemLayout(cloudServiceLayout, R.drawable.shape_circle_orange,
                R.drawable.ic_document_file_transparent, R.string.MR024, v -> {
                    PrinterSettings printerSettings = PrinterSettings.getInstance();
                    printerSettings.recordAction("DocumentCloudServiceSelect");
                    printerSettings.initStorage();
                    Intent intent = new Intent(this, CloudServiceListActivity.class);
                    // This entry passes target 1, while the photo entry below passes target 0 plus
                    // cloudPrintMode 1.
                    intent.putExtra("target", 1);
                    startActivity(intent);
                });

        LinearLayout cloudServicePhotoLayout = findViewById(R.id
                .item_cloud_service_photo);
        UiUtils.setupItemLayout(cloudServicePhotoLayout, R.drawable.shape_circle_orange,
                R.drawable.ic_document_file_transparent, R.string.SMT025, v -> {
                    PrinterSettings printerSettings = PrinterSettings.getInstance();
                    printerSettings.recordAction("PhotoCloudServiceSelect");
                    printerSettings.initStorage();
                    Intent intent = new Intent(this, CloudServiceListActivity.class);
                    intent.putExtra("target", 0);
                    intent.putExtra("cloudPrintMode", 1);
                    startActivity(intent);
                });

        // With hasArcFeature true both cloud entries are hidden, leaving only the two file entries
        // usable.
        if (ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
            if (cloudServiceLayout != null) {
                cloudServiceLayout.setVisibility(View.INVISIBLE);
            }
            if (cloudServicePhotoLayout != null) {
                cloudServicePhotoLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsLogger.logScreenView("DocumentGroups");
        MimeTypes.ensureDirectories(this);
    }
}
