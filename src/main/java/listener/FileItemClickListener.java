package listener;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

import app.media.MediaFiles;
import app.media.MimeTypes;
import app.print.intent.PrintIntentHelper;
import app.webarchive.PrintJobInfo;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.FileSelectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.LocalFileConverterActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.RemoteFileConverterActivity;

/**
 * A tap on a document goes on as a document picked on the document screen does: a PDF (type 1) to
 * LocalFileConverterActivity, any other type to RemoteFileConverterActivity, the file's URI in the
 * print params.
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
        if (fileType == 1) {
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
