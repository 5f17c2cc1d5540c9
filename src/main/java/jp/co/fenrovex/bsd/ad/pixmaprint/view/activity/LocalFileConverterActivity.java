/*
 * Takes a document Uri and print settings from the launching intent, opens the document in a
 * PdfPageRenderer, and renders its pages on a worker thread behind a progress dialog scaled to
 * 1000. The renderer calls onRenderProgress and onPageReady from its own thread, and those post
 * the progress updates to the UI thread. openDocument must succeed before startConversion runs,
 * because PdfConvertTask reads renderer. When the document needs a password, a password dialog is
 * shown instead. Fields such as cancelled, interrupted, totalPages, password and printNotAllowed
 * are shared with PdfConvertTask and OpenViewerRunnable, which pass them to the viewer or use them
 * to choose how the activity exits.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import app.pdf.PdfPageRenderer;
import arc.network.ArcSystemUtils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import app.dialog.AlertDialogBuilder;
import app.widget.AlertDialogHelper;

import app.analytics.AnalyticsLogger;
import app.media.MediaFiles;
import app.media.MimeTypes;
import app.net.WakeLockController;
import app.print.intent.PrintIntentHelper;
import app.printer.notify.PrinterSettings;
import app.ui.handlers.LocalFileConverterFinishListener;
import app.ui.handlers.LocalFileConverterNameDialogListener;

import jp.co.fenrovex.android.genie.pdf.PDFException;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

public class LocalFileConverterActivity extends PrinterConnectActivity implements PdfPageRenderer.Listener {
    public static final int NO_FLAGS = 0;
    /**
     * onPause sets this and PdfConvertTask reads it between pages; showProgressDialog resets it to
     * false for each new run.
     */
    public boolean cancelled = false;
    public boolean inForeground;
    public String colorProfile;
    public int documentType;
    public int copies;
    public Uri inputUri;
    /**
     * Only onRenderFinished sets this; handleResult in PdfConvertTask shows the error dialog when
     * it is true and the result is nonzero.
     */
    public boolean interrupted;
    public String outputName;
    public AlertDialogHelper progressDialog;
    public PdfPageRenderer renderer;
    public boolean printDate = false;
    public boolean watermark = false;
    public boolean isCloudPrint = false;
    public String selectedServiceId = null;
    /**
     * Stored only after a password opens the document, and later passed to the viewer intent as
     * previewUrl.
     */
    public String password = null;
    /**
     * Set when opening fails because an open password is missing or printing is not allowed; it
     * later turns off the direct-print flag in the viewer data.
     */
    public boolean printNotAllowed = false;
    /**
     * Written on the renderer's thread in onRenderProgress and read by OpenViewerRunnable, where
     * more than 99 pages turns off direct print.
     */
    public int totalPages = 0;
    /**
     * openDocument uses this to post its dialogs to the main looper when the ARC feature is
     * present.
     */
    public final Handler mainHandler2 = new Handler(Looper.getMainLooper());

    @Override
    public final void onPageReady(final int total, final int pageNum) {
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (LocalFileConverterActivity.this.progressDialog != null) {
                    // Progress runs from 0 to 1000 and uses integer division: with total 4 and
                    // page 2 it is 250 * 2 = 500, and with total 3 and page 3 it is 999.
                    LocalFileConverterActivity.this.progressDialog.setProgress((1000 / total) * pageNum);
                }
            }
        });
    }

    @Override
    public final void onRenderProgress(final int total, final int pageNum) {
        this.totalPages = total;
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (LocalFileConverterActivity.this.progressDialog != null) {
                    LocalFileConverterActivity.this.progressDialog.setMessage(LocalFileConverterActivity.this.getString(R.string.lx_md_configuring) + " (" + String.format(LocalFileConverterActivity.this.getString(R.string.lx_md_page_n_of_m), Integer.valueOf(pageNum), Integer.valueOf(total)) + ")");
                    // Each call adds half of one page's share to the current value, for example
                    // 1000 / 4 / 2 = 125 for four pages; onPageReady later overwrites this with an
                    // absolute value.
                    LocalFileConverterActivity.this.progressDialog.setProgress(LocalFileConverterActivity.this.progressDialog.getProgress() + (1000 / total / 2));
                }
            }
        });
    }

    @Override
    public final void onRenderFinished() {
        this.interrupted = true;
    }

    /**
     * Clears cancelled and shows a 1000-step progress dialog whose cancel button has a null click
     * listener; CancelConvertShowListener is attached to run when the dialog appears.
     */
    public final void showProgressDialog() {
        this.cancelled = false;
        this.progressDialog = new AlertDialogHelper(this);
        this.progressDialog.setMessage(getString(R.string.lx_md_configuring));
        this.progressDialog.setProgressStyle(0);
        this.progressDialog.setProgressNumberFormat(null);
        this.progressDialog.setMax(1000);
        this.progressDialog.setButton(-2, getString(R.string.cmn_cancel), (DialogInterface.OnClickListener) null);
        this.progressDialog.setOnShowListener(new CancelConvertShowListener(this));
        this.progressDialog.show();
    }

    public final void dismissProgress() {
        // Setting the field to null after dismissing makes the progress callbacks skip their
        // updates once the dialog is gone; a dialog that exists but is not showing is left in
        // place.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    /**
     * Shows a message whose only button finishes the activity; it is used for load failures and
     * processing failures.
     */
    public final void showErrorAndExit(final int messageId) {
        new AlertDialogBuilder(this).setMessage(messageId).setPositiveButton(R.string.cmn_ok, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                LocalFileConverterActivity.this.finish();
            }
        }).show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // A restored instance is cleared and finished at once, so conversion only starts from a
        // fresh launch intent.
        if (savedInstanceState != null) {
            savedInstanceState.clear();
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        // Passing null keeps the superclass from restoring any saved state.
        super.onCreate(null);
        setContentView(R.layout.activity_local_converter);
        Toolbar toolbarView = (Toolbar) findViewById(R.id.toolbar_main);
        toolbarView.setTitle(R.string.lx_md_processing);
        setSupportActionBar(toolbarView);
        Intent intent = getIntent();
        this.borderless = PrintIntentHelper.getMiscParams(intent).borderless;
        this.inputUri = PrintIntentHelper.getPrintParams(intent).imageUri;
        this.isCloudPrint = intent.getBooleanExtra("is.cloud.print", false);
        if (this.isCloudPrint) {
            this.selectedServiceId = intent.getStringExtra("selected.service.id");
        }
        this.printDate = PrintIntentHelper.getMiscParams(intent).printDate;
        this.colorProfile = PrintIntentHelper.getMiscParams(intent).colorProfile;
        this.watermark = PrintIntentHelper.getMiscParams(intent).watermark;
        this.outputName = PrintIntentHelper.getMiscParams(intent).outputName;
        PrinterSettings settings = PrinterSettings.getInstance();
        // Stays 0 when the file type is not one of 1 to 4; the value is later copied into the
        // copies field of the viewer's print parameters.
        this.documentType = 0;
        switch (MimeTypes.getFileTypeForMime(MediaFiles.getMimeType(getContentResolver(), this.inputUri))) {
            case 1:
                // Only type 1 records a history entry with the current printer's display name and
                // then calls initStorage.
                settings.addHistory(1, "DocConvLocalPDF", PrinterSettings.getModelDisplayName(printerManager.getCurrentPrinter()));
                settings.initStorage();
                this.documentType = 1;
                break;
            case 2:
                this.documentType = 2;
                break;
            case 3:
                this.documentType = 3;
                break;
            case 4:
                this.documentType = 4;
                break;
        }
        MimeTypes.ensureDirectories(this);
        // With the ARC feature, the progress dialog appears first and the document is opened on a
        // separate thread. Otherwise openDocument runs here on the UI thread, and the dialog and
        // conversion start only if it returns true.
        if (ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
            showProgressDialog();
            new Thread(new OpenDocumentRunnable(this)).start();
        } else if (openDocument(null)) {
            showProgressDialog();
            startConversion();
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        getWindow().setFormat(1);
    }

    @Override
    public final void onResume() {
        super.onResume();
        MimeTypes.ensureDirectories(this);
        WakeLockController.getInstance(getApplicationContext()).acquire();
        this.inForeground = true;
        AnalyticsLogger.logScreenView("LocalFileConvert");
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Only the first pause after a resume cancels the run: the progress dialog is dismissed,
        // cancelled stops PdfConvertTask's page loop, and the renderer is flagged as well.
        if (this.inForeground) {
            dismissProgress();
            this.cancelled = true;
            if (this.renderer != null) {
                this.renderer.cancelled = true;
            }
        }
        this.inForeground = false;
        // The wake lock taken in onResume is released here, so each resume is paired with a pause.
        WakeLockController.getInstance(getApplicationContext()).release();
    }

    /**
     * Left empty so the back key does nothing during conversion; the activity closes only through
     * its dialogs or its finish calls.
     */
    @Override
    public final void onBackPressed() {
    }

    /**
     * openDocument must have succeeded first, because the task reads renderer on its own thread.
     */
    public final void startConversion() {
        new Thread(new PdfConvertTask(this, printerManager.getCurrentPrinter())).start();
    }

    /**
     * Creates a new renderer on every call, so a retry with a password replaces the previous one.
     * Returns true if the document opens, and false on any PDFException after setting up the
     * matching dialog.
     */
    public final boolean openDocument(String password) {
        this.renderer = new PdfPageRenderer(this);
        try {
            if (password == null) {
                this.renderer.openDocument(getContentResolver(), this.inputUri, null);
            } else {
                this.renderer.openDocument(getContentResolver(), this.inputUri, password);
                this.password = password;
            }
            return true;
        } catch (PDFException e) {
            PDFException.ErrorCode errCode = e.getErrorCode();
            // A missing open password and forbidden printing both mark printNotAllowed and ask for
            // the permission password.
            if (errCode == PDFException.ErrorCode.CNPL_ERROR_OPEN_PASSWORD_NEEDED || errCode == PDFException.ErrorCode.CNPL_ERROR_PRINT_NOT_ALLOWED) {
                this.printNotAllowed = true;
                if (!ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
                    showPasswordDialog(true);
                } else {
                    // On the ARC path this is posted to the main looper, so the progress dialog
                    // opened in onCreate is dismissed before the prompt appears.
                    this.mainHandler2.post(new Runnable() {
                        @Override
                        public final void run() {
                            LocalFileConverterActivity.this.dismissProgress();
                            LocalFileConverterActivity.this.showPasswordDialog(true);
                        }
                    });
                }
            } else if (errCode == PDFException.ErrorCode.CNPL_ERROR_PASSWORD_WRONG) {
                // A wrong password shows the open-password prompt again and leaves printNotAllowed
                // unchanged.
                if (!ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
                    showPasswordDialog(false);
                } else {
                    this.mainHandler2.post(new Runnable() {
                        @Override
                        public final void run() {
                            LocalFileConverterActivity.this.dismissProgress();
                            LocalFileConverterActivity.this.showPasswordDialog(false);
                        }
                    });
                }
            } else {
                // Any other error code ends the activity through the load-error dialog.
                if (!ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
                    showErrorAndExit(R.string.lx_md_load_error);
                } else {
                    this.mainHandler2.post(new Runnable() {
                        @Override
                        public final void run() {
                            LocalFileConverterActivity.this.dismissProgress();
                            LocalFileConverterActivity.this.showErrorAndExit(R.string.lx_md_load_error);
                        }
                    });
                }
            }
            return false;
        }
    }

    /**
     * etOP true selects the permission-password message and false the open-password message; the
     * OK listener receives the EditText, and cancel goes to LocalFileConverterFinishListener.
     */
    public final void showPasswordDialog(boolean etOP) {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_input_password, null);
        EditText et = (EditText) dialogView.findViewById(R.id.password);
        AlertDialog dialog = new AlertDialogBuilder(this).setMessage(etOP ? R.string.lx_md_permission_password : R.string.lx_md_open_password).setPositiveButton(R.string.cmn_ok, new LocalFileConverterNameDialogListener(this, et)).setNegativeButton(R.string.cmn_cancel, new LocalFileConverterFinishListener(this)).create();
        // Zero spacing lets the inflated layout fill the dialog's content area.
        dialog.setView(dialogView, 0, 0, 0, 0);
        dialog.show();
    }
}
