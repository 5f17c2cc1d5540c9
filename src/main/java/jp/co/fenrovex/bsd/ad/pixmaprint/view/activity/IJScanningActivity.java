package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Locale;

import app.dialog.AlertDialogBuilder;
import app.dialog3.DialogUtils;
import app.error.RequestException;
import app.media.AppStorage;
import app.media.MediaFiles;
import app.media.MimeTypes;
import app.pdf2.PdfWriter;
import app.pdf2.ScanController;
import app.printer.notify.SingleUseGate;
import app.tasks3.NetworkHelper;
import app.ui.handlers.ScanDismissListener;
import jp.co.fenrovex.android.cnml.common.CNMLUtil;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.ScanSettings;
import jp.co.fenrovex.bsd.ad.sdk.extension.service.ScanService;
import printer.Printer;
import storage.SaveDirectory;

/**
 * The scanning screen that ScannerMainActivity opens, and PrinterDevice names, for function 3. It
 * runs the scan service with the selected printer's scan settings, shows the pages as they arrive
 * and saves them, as JPEG files or one PDF, into the folder picked for scans. scanState tells how
 * far the scan has come; once the pages are saved (step 3) the dismissal of the saved dialog hands
 * the result back (ScanDismissListener).
 */
public class IJScanningActivity extends PrinterConnectActivity {

    /** Step of the scan: 0 not started, 1 scanning, 2 saving, 3 saved. */
    public static final class ScanState {
        public int step;
    }

    /** Pages one scan keeps at most, continued scans included. */
    public static final int MAX_PAGES = 100;

    /** Dialog ids: no printer that scans, another job holds the printer, the printer did not answer. */
    public static final int DIALOG_NO_PRINTER = 1;
    public static final int DIALOG_BUSY = 2;
    public static final int DIALOG_CONNECTION = 3;

    public final ScanState scanState = new ScanState();

    /** The printer that scans. */
    @Nullable
    public Printer printer;

    /** The pages scanned so far (the service's temporary files), in order. */
    public final ArrayList<Uri> scannedUris = new ArrayList<>();

    @Nullable
    public ScanService scanService;

    /** Set while this screen holds the single job gate, from the service start until it ends. */
    public boolean isServiceStarted;

    public boolean isServiceBound;

    public LocalBroadcastManager localBroadcastManager;

    public TextView messageText;
    public TextView countText;
    public ImageView previewImage;
    public View progressBar;
    public View continueButton;
    public View doneButton;
    public View cancelButton;

    public final ServiceConnection scanServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            isServiceBound = true;
            scanService = ((ScanService.ScanBinder) service).getService();
            startScan();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The binding stays until onDestroy unbinds it; the system reconnects when the
            // service restarts.
        }
    };

    /** The scan service's broadcasts: the pages, the status and the printer's resolved address. */
    public final BroadcastReceiver scanStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "action.scan_service.notify_pages":
                    onPageScanned(intent.getParcelableExtra("extra.file_uri"));
                    break;
                case "action.scan_service.notify_status":
                    onScanStatus(intent.getIntExtra("extra.status", 0), intent.getIntExtra("extra.error", 0));
                    break;
                case "action.scan_service.notify_ip_resolved":
                    // The search has set the address the printer answers on; it is kept for the next job.
                    printerRepository.savePrinter(printer);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ij_scanning);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.scan_title);
        setSupportActionBar(toolbar);

        messageText = findViewById(R.id.scanning_msg);
        countText = findViewById(R.id.scanning_count);
        previewImage = findViewById(R.id.imagePreview);
        progressBar = findViewById(R.id.id_scanning_scanning_progress);
        continueButton = findViewById(R.id.scan_continue);
        doneButton = findViewById(R.id.id_scanning_exit_button);
        cancelButton = findViewById(R.id.btn_cancel);
        continueButton.setOnClickListener(v -> startScan());
        doneButton.setOnClickListener(v -> {
            if (scannedUris.isEmpty()) {
                finish();
            } else {
                savePages();
            }
        });
        cancelButton.setOnClickListener(v -> cancelScan());
        showButtons(false);

        // Only a result set once the pages are saved tells the caller that the scan succeeded.
        setResult(RESULT_CANCELED);

        printer = printerRepository.getSelectedPrinter();
        if (!(printer instanceof PrinterDevice)) {
            showDialog(DIALOG_NO_PRINTER);
            return;
        }

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.scan_service.notify_status");
        filter.addAction("action.scan_service.notify_pages");
        filter.addAction("action.scan_service.notify_ip_resolved");
        localBroadcastManager.registerReceiver(scanStatusReceiver, filter);

        // The service writes the pages into the app's temporary folder.
        MimeTypes.ensureDirectories(this);
        // One print, copy or scan job at a time: the service runs only while this screen holds the gate.
        if (SingleUseGate.tryEnter()) {
            isServiceStarted = true;
            Intent serviceIntent = new Intent(this, ScanService.class);
            startService(serviceIntent);
            isServiceBound = bindService(serviceIntent, scanServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            showDialog(DIALOG_BUSY);
        }
    }

    /**
     * Scans up to the pages left of MAX_PAGES on a worker thread; the service reports the pages and
     * the end of the scan through its broadcasts.
     */
    public void startScan() {
        scanState.step = 1;
        messageText.setText(R.string.gl_Scanning);
        progressBar.setVisibility(View.VISIBLE);
        showButtons(false);
        final PrinterDevice device = (PrinterDevice) printer;
        final ScanService service = scanService;
        final int maxPages = MAX_PAGES - scannedUris.size();
        final SaveDirectory saveDirectory = new SaveDirectory(scanFolder());
        new Thread(() -> {
            if (device.getConnectionType() == 2) {
                NetworkHelper.INSTANCE.requestCellular("scan_via_wifi_direct");
            } else {
                NetworkHelper.INSTANCE.requestWifi("scan_via_wifi");
            }
            service.startScan(device, device.getScanSettings(), maxPages, saveDirectory);
        }).start();
    }

    /** The folder picked for scans (a document tree), which the scanner screen keeps; null when none was picked. */
    @Nullable
    public String scanFolder() {
        return getSharedPreferences("directory_for_scan", MODE_PRIVATE).getString("directory_for_scan.uri", null);
    }

    /** Asks the running scan to stop; the service then reports status 5. */
    public void cancelScan() {
        cancelButton.setEnabled(false);
        messageText.setText(R.string.n30_1_canceling);
        ScanService service = scanService;
        if (service != null) {
            service.cancelled = true;
            if (service.scanTask != null && service.scanTask.progressListener instanceof ScanController) {
                ((ScanController) service.scanTask.progressListener).cancelled = true;
            }
        }
    }

    public void onPageScanned(@Nullable Uri uri) {
        if (uri == null || scannedUris.contains(uri)) {
            return;
        }
        scannedUris.add(uri);
        countText.setText(getString(R.string.n24_2_scan_page, scannedUris.size()));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        previewImage.setImageBitmap(BitmapFactory.decodeFile(uri.getPath(), options));
    }

    /**
     * Status 3 (scanned), 5 (canceled) and 7 (failed, error 6: the printer was not reached) end a
     * scan: the user then scans more pages or saves those scanned.
     */
    public void onScanStatus(int status, int error) {
        if (status != 3 && status != 5 && status != 7) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        if (status == 5) {
            messageText.setText(R.string.n24_9_msg_scan_cancel);
        } else if (status == 7) {
            messageText.setText(R.string.n24_5_msg_scan_failed);
        } else {
            messageText.setText("");
        }
        showButtons(true);
        continueButton.setEnabled(scannedUris.size() < MAX_PAGES);
        if (status == 7 && error == 6) {
            showDialog(DIALOG_CONNECTION);
        }
    }

    /** Shows continue and done once a scan has ended, else only cancel. */
    public void showButtons(boolean ended) {
        continueButton.setVisibility(ended ? View.VISIBLE : View.GONE);
        doneButton.setVisibility(ended ? View.VISIBLE : View.GONE);
        cancelButton.setVisibility(ended ? View.GONE : View.VISIBLE);
        cancelButton.setEnabled(!ended);
    }

    /** Saves the pages on a worker thread, then tells that they are saved or could not be. */
    public void savePages() {
        scanState.step = 2;
        messageText.setText(R.string.n24_3_msg_processing);
        progressBar.setVisibility(View.VISIBLE);
        continueButton.setVisibility(View.GONE);
        doneButton.setVisibility(View.GONE);
        new Thread(() -> {
            boolean saved = writePages();
            runOnUiThread(() -> {
                progressBar.setVisibility(View.GONE);
                if (!saved) {
                    messageText.setText(R.string.n28_6_msg_err_storage_access);
                    doneButton.setVisibility(View.VISIBLE);
                    return;
                }
                scanState.step = 3;
                Dialog savedDialog = new AlertDialogBuilder(this).setMessage(R.string.n57_4_save_ok)
                        .setPositiveButton(R.string.n7_18_ok, null).create();
                savedDialog.setOnDismissListener(new ScanDismissListener(this));
                savedDialog.show();
            });
        }).start();
    }

    /**
     * Writes the pages into the folder picked for scans (the pictures or PDF folder when none was
     * picked): one JPEG file each, or one PDF of all of them, named after the time of the save.
     */
    public boolean writePages() {
        boolean pdf = ((PrinterDevice) printer).getScanFormat() == ScanSettings.FORMAT_PDF;
        String folder = scanFolder();
        DocumentFile directory = folder != null ? DocumentFile.fromTreeUri(this, Uri.parse(folder))
                : DocumentFile.fromFile(new File(pdf ? AppStorage.pdfDir : AppStorage.imageDir));
        String name = CNMLUtil.dateString();
        if (pdf) {
            File file = new File(AppStorage.tempDir, name + ".pdf");
            boolean saved = writePdf(file) && copyFile(Uri.fromFile(file), directory.createFile("application/pdf", name));
            file.delete();
            return saved;
        }
        for (int i = 0; i < scannedUris.size(); i++) {
            // The folder adds the extension of the file's type to its name.
            String fileName = String.format(Locale.ENGLISH, "%s_%03d", name, i + 1);
            if (!copyFile(scannedUris.get(i), directory.createFile("image/jpeg", fileName))) {
                return false;
            }
        }
        return true;
    }

    /** Writes the pages (JPEG streams from the printer) into file as one PDF page each, at 300 dpi. */
    public boolean writePdf(File file) {
        PdfWriter writer = new PdfWriter();
        writer.dpi = 300;
        writer.objectCount = 3;
        writer.xrefOffsets = new long[4];
        writer.pages = new ArrayList<>();
        writer.tempFiles = new ArrayList<>();
        writer.buffer = new byte[8192];
        writer.tempFile = file;
        try {
            writer.outputFile = new RandomAccessFile(file, "rw");
            writer.outputFile.writeBytes("%PDF-1.3\n");
            for (Uri uri : scannedUris) {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(uri.getPath(), bounds);
                writer.width = bounds.outWidth;
                writer.height = bounds.outHeight;
                PdfWriter.PdfPageObject page = new PdfWriter.PdfPageObject();
                writer.writePage(writer.outputFile, page, 0);
                writer.copyImageStream(getContentResolver(), writer.outputFile, page, uri);
                PdfWriter.finishImageObject(writer.outputFile, page);
                writer.pages.add(page);
            }
        } catch (IOException | RequestException e) {
            writer.closeDocument(false);
            return false;
        }
        return writer.closeDocument(true);
    }

    public boolean copyFile(Uri source, @Nullable DocumentFile target) {
        if (target == null) {
            return false;
        }
        if (!MediaFiles.copyUri(getContentResolver(), source, target.getUri())) {
            target.delete();
            return false;
        }
        return true;
    }

    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_NO_PRINTER:
                return new AlertDialogBuilder(this).setMessage(R.string.n17_11_msg_app_error)
                        .setPositiveButton(R.string.n7_18_ok, (dialog, which) -> finish()).create();
            case DIALOG_BUSY:
                return new AlertDialogBuilder(this).setMessage(R.string.n17_10_msg_used)
                        .setPositiveButton(R.string.n7_18_ok, (dialog, which) -> finish()).create();
            case DIALOG_CONNECTION:
                Dialog dialog = DialogUtils.createMessageDialog(this, getString(R.string.error_scan_conn),
                        getString(R.string.alert_can_not_scan));
                // Without pages there is nothing left to do here; pages already scanned can still be saved.
                dialog.setOnDismissListener(d -> {
                    if (scannedUris.isEmpty()) {
                        finish();
                    }
                });
                return dialog;
        }
        return super.onCreateDialog(id);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The screen is left through its buttons and dialogs, so that no scan runs on unseen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Ends the scan of printer and closes the screen; a result set before goes back to the caller.
     */
    public void finishWithPrinter(@Nullable Printer printer) {
        this.printer = printer;
        finish();
    }

    @Override
    protected void onDestroy() {
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(scanStatusReceiver);
        }
        if (isServiceBound) {
            isServiceBound = false;
            unbindService(scanServiceConnection);
        }
        if (isServiceStarted) {
            // The service cancels a scan still running when it stops.
            stopService(new Intent(this, ScanService.class));
            SingleUseGate.release();
            isServiceStarted = false;
            if (((PrinterDevice) printer).getConnectionType() == 2) {
                NetworkHelper.INSTANCE.releaseCellular("scan_via_wifi_direct");
            } else {
                NetworkHelper.INSTANCE.releaseWifi("scan_via_wifi");
            }
        }
        for (Uri uri : scannedUris) {
            new File(uri.getPath()).delete();
        }
        super.onDestroy();
    }
}
