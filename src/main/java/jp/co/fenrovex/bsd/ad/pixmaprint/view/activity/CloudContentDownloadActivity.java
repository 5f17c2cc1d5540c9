/*
 * The download starts from onCreate. The intent extras set the toolbar title, the entry and
 * service ids, and the file name under CLOUD_CONTENTS_DIR. A cancelable progress dialog is shown.
 * CloudParser.CCS_LIBRARY.getContent then fetches the entry to that path, with a
 * ContentCallbackImpl that wraps the downloader and a CloudContentDownloadHolder. onActivityResult
 * forwards the child's result code with downloadedFileUri and finishes.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.io.IOException;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import app.cloud.CloudParser;
import app.cloud.ContentCallbackImpl;
import app.dialog3.DialogUtils;
import app.ui.handlers.CloudContentDownloadHolder;
import app.widget.AlertDialogHelper;

import jp.co.fenrovex.libccs.LibCCS;

/**
 * Downloads one cloud entry into CloudParser.CLOUD_CONTENTS_DIR, then returns the downloaded URI to the
 * caller.
 */
public class CloudContentDownloadActivity extends PrinterConnectActivity {

    public static final int DEFAULT_TARGET = 0;

    /**
     * 0 selects the print title; any other value selects the save title.
     */
    public int target = DEFAULT_TARGET;

    /** The cloudPrintMode extra; handed to the viewer as the misc params copies. */
    public int copies;

    public String entryName;

    public String entryId;

    public String serviceId;

    public CloudParser downloader;

    public AlertDialogHelper progressDialog;

    /**
     * Sent back under "downloaded.file.path"; it is null until something stores a URI here.
     */
    public Uri downloadedFileUri;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cloud_content_download);

        final Intent intentValue = getIntent();
        target = intentValue.getIntExtra("target", DEFAULT_TARGET);
        copies = intentValue.getIntExtra("cloudPrintMode", 0);
        entryId = intentValue.getStringExtra("selected.entry.id");
        serviceId = intentValue.getStringExtra("selected.service.id");
        entryName = intentValue.getStringExtra("selected.name");

        // entryName comes from the intent. A name that resolves outside CLOUD_CONTENTS_DIR, such as
        // "../x", ends the activity before any download starts.
        if (!isInsideDir(String.valueOf(CloudParser.CLOUD_CONTENTS_DIR),
                CloudParser.CLOUD_CONTENTS_DIR + '/' + entryName)) {
            // Finishing before the progress dialog and the download start means a rejected name
            // never reaches getContent.
            finish();
            return;
        }

        final Toolbar aToolbar = findViewById(R.id.toolbar);
        if (target == 0) {
            aToolbar.setTitle(R.string.cloudservice_title_print_photo);
        } else {
            aToolbar.setTitle(R.string.cloudservice_title_save_photo);
        }
        setSupportActionBar(aToolbar);
        progressDialog = DialogUtils.createProgressDialog(this, getString(R.string.common_now_downloading), true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling marks the downloader ready, cancels the shared library when it
                // exists, and closes the activity without setting a result.
                downloader.ready = true;
                final LibCCS libCcs = CloudParser.CCS_LIBRARY;
                if (libCcs != null) {
                    libCcs.cancel();
                }
                finish();
            }
        });
        progressDialog.show();

        downloader = new CloudParser(getApplicationContext());

        // The same string that isInsideDir accepted above, so the download goes to the checked
        // path.
        final String filepath = CloudParser.CLOUD_CONTENTS_DIR + '/' + entryName;

        final CloudContentDownloadHolder holder = new CloudContentDownloadHolder(this, filepath);
        // ready is cleared just before getContent starts; the cancel listener sets it back to
        // true.
        downloader.ready = false;
        final ContentCallbackImpl callback = new ContentCallbackImpl(downloader, holder,
                serviceId, entryId, filepath);
        CloudParser.CCS_LIBRARY.getContent(serviceId, entryId, filepath, callback);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu stays empty.
        return true;
    }

    /**
     * Both paths are canonicalized, which resolves ".." and links. The base gets a trailing
     * separator, so a sibling such as /data/c2 does not pass as inside /data/c. Example: with base
     * /data/c, the entry "../x" resolves to /data/x and fails, while "a.jpg" gives /data/c/a.jpg
     * and passes. An IOException counts as outside.
     */
    private static boolean isInsideDir(final String baseDir, final String path) {
        try {
            final String base = new File(baseDir).getCanonicalPath();
            final String target = new File(path).getCanonicalPath();
            final String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The child's result code is passed on unchanged, together with downloadedFileUri.
        final Intent result = new Intent();
        result.putExtra("downloaded.file.path", downloadedFileUri);
        setResult(resultCode, result);
        finish();
    }
}
