package listener;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

import app.media.MediaFiles;
import app.media.MimeTypes;
import app.print.intent.PrintIntentHelper;
import app.printer.discovery2.PrintServerDeviceInfo;
import app.printer.discovery2.PrinterDeviceInfo;
import app.webarchive.PrintJobInfo;
import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.FileSelectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.LocalFileConverterActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.RemoteFileConverterActivity;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjPrinterManager;
import l7.ScreenRouter;
import printer.Printer;

/**
 * A tap on a document goes on as a document picked on the document screen does: a PDF (type 1) to
 * LocalFileConverterActivity, any other type to RemoteFileConverterActivity, or to the business
 * module's preview when the current printer is a business one; the file's URI in the print params.
 */
public final class FileItemClickListener implements AdapterView.OnItemClickListener {
    public final FileSelectActivity activity;

    public FileItemClickListener(FileSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = activity.fileList.getPath(position);
        if (path == null || path.equals("")) {
            return;
        }
        int fileType = MimeTypes.getFileTypeForExtension(MediaFiles.getFileExtension(path));
        PrinterConnectActivity.logFileFormat(fileType);
        Intent launcher = PrintIntentHelper.copyIntent(activity.getIntent());
        Printer printer = new IjPrinterManager(activity).getCurrentPrinter();
        if (printer instanceof PrinterDeviceInfo || printer instanceof PrintServerDeviceInfo) {
            launcher.setClass(activity, MainActivity.class);
            launcher.putExtra("next_fragment", ScreenRouter.ScreenType.SCN007_PREVIEW_LOCAL);
        } else if (fileType == 1) {
            launcher.setClass(activity, LocalFileConverterActivity.class);
        } else {
            launcher.setClass(activity, RemoteFileConverterActivity.class);
        }
        PrintJobInfo print = PrintIntentHelper.getPrintParams(launcher);
        print.imageUri = Uri.fromFile(new File(path));
        PrintIntentHelper.setPrintParams(launcher, print);
        activity.startActivity(launcher);
    }
}
