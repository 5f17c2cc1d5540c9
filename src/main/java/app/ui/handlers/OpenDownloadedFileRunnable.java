/*
 * Runs when a cloud download ends. It dismisses the progress dialog and, if a file URI was stored,
 * opens that file. Target 0 sends the file to the viewer with print options for a single file. Any
 * other target logs the file format, then picks a preview or converter screen from the selected
 * printer's class and the file's MIME type, and passes the URI as the print image. Both paths
 * start for a result, with request codes 3 and 4 to tell the results apart.
 */
package app.ui.handlers;

import android.content.Intent;
import android.net.Uri;

import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.Collections;

import app.media.MediaFiles;
import app.media.MimeTypes;
import app.print.intent.PrintIntentHelper;
import app.printer.discovery2.PrintServerDeviceInfo;
import app.printer.discovery2.PrinterDeviceInfo;
import app.webarchive.JobOptions;
import app.webarchive.PrintJobInfo;
import app.webarchive.UriListParcelable;
import printer.Printer;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.CloudContentDownloadActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.LocalFileConverterActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.RemoteFileConverterActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ViewerActivity;
import l7.ScreenRouter;

public final class OpenDownloadedFileRunnable implements Runnable {
    public final CloudContentDownloadActivity activity;

    public OpenDownloadedFileRunnable(CloudContentDownloadActivity cloudContentDownloadActivity) {
        this.activity = cloudContentDownloadActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        CloudContentDownloadActivity cloudContentDownloadActivity = this.activity;
        // The dialog is dismissed before the null check, so a missing file never leaves it on
        // screen.
        cloudContentDownloadActivity.progressDialog.dismiss();
        if (cloudContentDownloadActivity.downloadedFileUri == null) {
            return;
        }
        if (cloudContentDownloadActivity.target == 0) {
            // Starts from PrintIntentHelper.copyIntent of the activity's own intent and then
            // changes only its target class.
            Intent copyIntent = PrintIntentHelper.copyIntent(cloudContentDownloadActivity.getIntent());
            copyIntent.setClass(cloudContentDownloadActivity, ViewerActivity.class);
            Uri uri = cloudContentDownloadActivity.downloadedFileUri;
            // Two separate lists each hold the one downloaded URI, so both uris and extraUris are
            // one-item lists.
            ArrayList arrayList = new ArrayList(Collections.singletonList(uri));
            ArrayList arrayList2 = new ArrayList(Collections.singletonList(cloudContentDownloadActivity.downloadedFileUri));
            UriListParcelable uriListParcelable = new UriListParcelable();
            UriListParcelable.UriListData uriListData = uriListParcelable.data;
            uriListData.uris = arrayList2;
            uriListData.extraUris = arrayList;
            // Every other field is set explicitly, so this one-file view gets no title, no
            // subtitle and all four flags false.
            uriListData.title = null;
            uriListData.flagOne = false;
            uriListData.flagTwo = false;
            uriListData.flagThree = false;
            uriListData.flagFour = false;
            uriListData.subtitle = null;
            PrintIntentHelper.setViewerParams(copyIntent, uriListParcelable);
            JobOptions miscParams = PrintIntentHelper.getMiscParams(copyIntent);
            // The options are read from the intent, changed and written back: rangeEnd 0, collate
            // on, and the activity's copies value.
            miscParams.rangeEnd = 0;
            miscParams.collate = true;
            miscParams.copies = cloudContentDownloadActivity.copies;
            PrintIntentHelper.setMiscParams(copyIntent, miscParams);
            // Request code 3 marks the viewer's result.
            cloudContentDownloadActivity.startActivityForResult(copyIntent, 3);
            return;
        }
        // The MIME type comes from the content resolver and is mapped to a file type number, which
        // is logged.
        PrinterConnectActivity.logFileFormat(MimeTypes.getFileTypeForMime(MediaFiles.getMimeType(cloudContentDownloadActivity.getContentResolver(), cloudContentDownloadActivity.downloadedFileUri)));
        Intent copyIntent2 = PrintIntentHelper.copyIntent(cloudContentDownloadActivity.getIntent());
        Printer c = cloudContentDownloadActivity.printerRepository.getSelectedPrinter();
        // Printers of either device-info class go to the main activity's local preview; any other
        // printer goes to a converter chosen by file type.
        if ((c instanceof PrinterDeviceInfo) || (c instanceof PrintServerDeviceInfo)) {
            copyIntent2.setClass(cloudContentDownloadActivity, MainActivity.class);
            copyIntent2.putExtra("next_fragment", ScreenRouter.ScreenType.SCN007_PREVIEW_LOCAL);
        } else if (MimeTypes.getFileTypeForMime(MediaFiles.getMimeType(cloudContentDownloadActivity.getContentResolver(), cloudContentDownloadActivity.downloadedFileUri)) == 1) {
            // File type 1 uses the local converter, and every other file type value uses the
            // remote one.
            copyIntent2.setClass(cloudContentDownloadActivity, LocalFileConverterActivity.class);
        } else {
            copyIntent2.setClass(cloudContentDownloadActivity, RemoteFileConverterActivity.class);
        }
        // Both extras are set on every non-viewer path: the cloud print flag and the stored
        // service id.
        copyIntent2.putExtra("is.cloud.print", true);
        copyIntent2.putExtra("selected.service.id", cloudContentDownloadActivity.serviceId);
        PrintJobInfo printParams = PrintIntentHelper.getPrintParams(copyIntent2);
        printParams.imageUri = cloudContentDownloadActivity.downloadedFileUri;
        PrintIntentHelper.setPrintParams(copyIntent2, printParams);
        // Request code 4 marks the result from the preview or converter.
        cloudContentDownloadActivity.startActivityForResult(copyIntent2, 4);
    }
}
