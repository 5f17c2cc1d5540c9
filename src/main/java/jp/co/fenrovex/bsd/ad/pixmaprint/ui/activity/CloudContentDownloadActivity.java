/*
 * Downloads one cloud entry to local storage while a progress dialog is shown, then passes a
 * result back to its caller. onCreate reads the target, entry, service and name from the intent
 * and titles the toolbar. It then shows the progress dialog and starts fc.CloudDownloader with a
 * pc callback that gets this activity and the local path. Cancelling the dialog cancels the
 * download and closes the screen.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public class CloudContentDownloadActivity extends BaseActivity {
    public static final int DEFAULT_TARGET = 0;

    public int target = DEFAULT_TARGET; // Overridden by the intent.
    public fc.CloudDownloader downloader;
    public String entryId;
    public String serviceId;
    public String selectedName;
    public AlertDialog progressDialog;
    public Uri downloadedUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_content_download);

        // Get parameters from intent.
        Intent intent = getIntent();
        target = intent.getIntExtra("target", DEFAULT_TARGET);
        entryId = intent.getStringExtra("selected.entry.id");
        serviceId = intent.getStringExtra("selected.service.id");

        // Set title in navigation bar.
        selectedName = intent.getStringExtra("selected.name");
        String title;

        // Target 0 gives the image viewer title; every other value gives the document viewer
        // title.
        if (target == 0) {
            title = getString(R.string.n26_7_viewer_img);
        } else {
            title = getString(R.string.n26_9_viewer_doc);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);

        // Set up progress notifications.
        progressDialog = rc.DialogFactory.createProgressDialog(this,
                getString(R.string.n90_3_server_connect_processing), true);

        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloader.cancel();
                finish();
            }
        });
        progressDialog.show();

        // Start the download.
        downloader = new fc.CloudDownloader(getApplicationContext());
        // The file path is the downloader's directory plus the selected name, so two entries with
        // the same name map to the same local path.
        String localPath = fc.CloudDownloader.DOWNLOAD_DIR + "/" + selectedName;
        downloader.download(serviceId, entryId, localPath,
                new pc.CloudDownloadCallback(this, localPath));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Return true to display menu
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result carries downloadedUri as it stands when this callback runs, under
        // "downloaded.file.path", with the result code passed through unchanged; the screen then
        // closes.
        Intent i = new Intent();
        i.putExtra("downloaded.file.path", downloadedUri);
        setResult(resultCode, i);

        finish();
    }
}
