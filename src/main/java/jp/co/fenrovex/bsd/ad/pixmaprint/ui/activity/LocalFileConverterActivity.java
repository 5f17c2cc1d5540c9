/*
 * Opens a document from the URI in the "params.PRINT" extra and converts it on a background thread
 * through ConversionRunnable while a spinner dialog shows progress. When the document needs a
 * password, a dialog asks for one and retries; each failed try shows the next dialog, and this
 * repeats until an open succeeds or the user cancels. As the converter's listener, the activity
 * gets start, progress and page callbacks and posts dialog updates to the UI thread. Cancelling,
 * or pausing while finishing, sets a cancel flag on the converter. The back key is ignored, and an
 * activity recreated from saved state closes at once.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import jp.co.fenrovex.android.genie.pdf.PDFException;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import common.AnalyticsEvent;
import common.ScreenTracker;
import converter.ImageConverter;
import app.dialog.AlertDialogBuilder;
import dialogs.ProgressDialogBuilder;
import listener.ConversionRunnable;
import params.MiscParams;
import params.PrintParams;
import printer.PrinterInfoLoader;
import session.ApplicationSession;
import tracking.AnalyticsTracker;
import util.DeviceChecker;
import util.DocumentUtil;

@SuppressLint("NewApi")
public class LocalFileConverterActivity extends BaseActivity implements ImageConverter.ConvertListener {
    /**
     * Stored only after an open with a password succeeds, because convert throws before the
     * assignment otherwise.
     */
    public String password;
    /**
     * Set by the cancel button and by onPause while finishing, and cleared each time the progress
     * dialog opens.
     */
    public boolean cancelRequested = false;
    public ProgressDialog progressDialog;
    public ImageConverter pdfConverter;
    public Uri fileUri;
    public int pageCount;
    public boolean passwordRequired;
    /**
     * Document type code taken from detection in onCreate; it stays 0 for codes other than 1 to 4.
     */
    public int conversionResult;
    public boolean conversionFinished;
    public static final int INITIAL_STATE = 0;
    public String selectedServiceId;
    public boolean isCloudPrint;

    /**
     * Attempts to open the specified document with optional password.
     * @param password The password, or null to open the document without one
     * @return true if successfully opened the document
     */
    public final boolean openDocument(String password) {
        // A new converter is built for every attempt, so a retry after a wrong password does not
        // reuse the failed one.
        pdfConverter = new ImageConverter(LocalFileConverterActivity.this);
        try {
            if (password == null) {
                pdfConverter.convert(getContentResolver(), fileUri, null);
            } else {
                pdfConverter.convert(getContentResolver(), fileUri, password);
                this.password = password;
            }
            return true;
        }
        catch (PDFException e) {
            PDFException.ErrorCode errorCode = e.getErrorCode();

            // A document that needs a password to open or to print asks for the first time; a
            // wrong password asks again with the incorrect-password message.
            if (errorCode == PDFException.ErrorCode.CNPL_ERROR_OPEN_PASSWORD_NEEDED
                    || errorCode == PDFException.ErrorCode.CNPL_ERROR_PRINT_NOT_ALLOWED) {
                passwordRequired = true;
                showPasswordDialog(true);
            } else if (errorCode == PDFException.ErrorCode.CNPL_ERROR_PASSWORD_WRONG) {
                // Password dialog with incorrect password
                showPasswordDialog(false);
            } else {
                // Any other PDF error shows an error whose OK button closes the activity.
                showErrorDialog(R.string.n113_1_unsupported_pdf);
            }
        }
        // False means a dialog has already been shown and the caller should not start converting.
        return false;
    }

    public final void showPasswordDialog(boolean isFirstAsk) {
        View view = getLayoutInflater().inflate(R.layout.dialog_pdf_password, null);
        final EditText passwordField = (EditText) view.findViewById(R.id.password_dialog_edittext);

        final AlertDialog dialog = new AlertDialogBuilder(this)
                .setMessage(isFirstAsk ? R.string.n29_1_msg_protected_pdf : R.string.n29_3_msg_incorrect_pass)
                .setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // A null text counts as an empty password.
                        Editable editable = passwordField.getText();
                        String pw = editable != null ? editable.toString() : "";
                        // On success the conversion thread starts with the printer read at that
                        // moment. On failure openDocument has already shown the next dialog.
                        if (openDocument(pw)) {
                            showProgressDialog();

                            PrinterInfoLoader printerInfoLoader = new PrinterInfoLoader(LocalFileConverterActivity.this);
                            Thread thread = new Thread(new ConversionRunnable(LocalFileConverterActivity.this, printerInfoLoader.getPrinter()));
                            thread.start();
                        }
                    }
                })
                .setNegativeButton(R.string.n6_3_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling the password prompt closes the whole activity.
                        finish();
                    }
                }).create();
        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();
    }

    public final void showProgressDialog() {
        cancelRequested = false;

        progressDialog = new ProgressDialogBuilder(LocalFileConverterActivity.this);
        progressDialog.setMessage(getString(R.string.n24_3_msg_processing));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setProgressNumberFormat(null);
        // Progress runs on a scale of 0 to 1000, which the callbacks below fill in.
        progressDialog.setMax(1000);

        // The button is created without a listener; the click handler is set on the button's view
        // once the dialog is shown, so pressing it keeps the dialog open while the cancel is in
        // progress.
        progressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.n6_3_cancel), (DialogInterface.OnClickListener) null);
        progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                progressDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelRequested = true;

                        ProgressDialog progressDialog = LocalFileConverterActivity.this.progressDialog;
                        if (progressDialog != null) {
                            // The converter reads this flag to stop rendering; the disabled button
                            // then ignores repeat presses.
                            pdfConverter.cancelled = true; // cancel PDF rendering

                            progressDialog.setMessage(getString(R.string.n30_1_canceling));
                            LocalFileConverterActivity.this.progressDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
                        }
                    }
                });
            }
        });

        progressDialog.show();
    }

    public final void showErrorDialog(int messageId) {
        new AlertDialogBuilder(this).setMessage(messageId).setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).show();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        Window window = getWindow();
        // The window is switched to a 32-bit RGBA pixel format once it is attached.
        window.setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A recreated activity clears the saved bundle before passing it on, so nothing is
        // restored, and then closes.
        if (savedInstanceState != null) {
            savedInstanceState.clear();
            super.onCreate(savedInstanceState);

            finish();
            return;
        }
        super.onCreate(null);

        setContentView(R.layout.activity_blank);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.n26_9_viewer_doc);
        setSupportActionBar(toolbar);


        Intent intent = getIntent();

        Parcelable miscExtra = intent.getParcelableExtra("params.MISC");
        // miscSetting is a base-class field; a missing extra falls back to default MiscParams.
        miscSetting = (miscExtra instanceof MiscParams ? (MiscParams) miscExtra : new MiscParams()).setting;

        Parcelable printExtra = intent.getParcelableExtra("params.PRINT");
        PrintParams printParams = printExtra instanceof PrintParams ? (PrintParams) printExtra : new PrintParams();
        fileUri = printParams.fileUri;

        // The service id is read only for cloud printing.
        isCloudPrint = intent.getBooleanExtra("is.cloud.print", false);
        if (isCloudPrint) {
            selectedServiceId = intent.getStringExtra("selected.service.id");
        }

        AnalyticsEvent event = AnalyticsEvent.create();

        conversionResult = 0;
        int result = DocumentUtil.detectType(getContentResolver(), fileUri);
        result = DeviceChecker.validate(result);

        switch (result) {
            case 2:
            case 3:
            case 4:
                conversionResult = result;
                break;
            // Code 1 also sends an analytics event with the current printer's name before it is
            // stored.
            case 1:
                PrinterInfoLoader printerInfoLoader = new PrinterInfoLoader(this);
                event.add("DocConvLocalPDF", AnalyticsEvent.getPrinterName(printerInfoLoader.getPrinter()), 1);
                event.send();
                conversionResult = result;
                break;
        }

        // Opening without a password comes first; a protected document moves on through the
        // password dialog instead.
        if (openDocument(null)) {
            showProgressDialog();

            PrinterInfoLoader printerInfoLoader = new PrinterInfoLoader(this);
            Thread thread = new Thread(new ConversionRunnable(LocalFileConverterActivity.this, printerInfoLoader.getPrinter()));
            thread.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The dialog is dismissed and both cancel flags are set only when the activity is
        // finishing, so the background conversion stops.
        if (finishing) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            cancelRequested = true;

            if (pdfConverter != null) {
                pdfConverter.cancelled = true;
            }
        }

        // The session is stopped on every pause and started again in onResume.
        ApplicationSession.getInstance(getApplicationContext()).stop();
    }

    @Override
    public void onResume() {
        super.onResume();

        DeviceChecker.check(this);

        ApplicationSession.getInstance(getApplicationContext()).start();
        ScreenTracker.trackScreen("LocalFileConvert");
        AnalyticsTracker.trackEvent("LocalFileConvert");
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onConversionStarted() {
        conversionFinished = true;
    }

    @Override
    public void onProgressUpdated(final int total, final int current) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    // Maps the current step onto the 0 to 1000 scale, e.g. total 4 and current 2
                    // give 1000 / 4 * 2 = 500.
                    progressDialog.setProgress(1000 / total * current);
                }
            }
        });

    }

    @Override
    public void onPageChanged(final int total, final int current) {
        // The page total is stored at once; only the dialog update waits for the UI thread.
        pageCount = total;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.setMessage(getString(R.string.n24_3_msg_processing) + " (" + String.format(getString(R.string.n21_1_view_page_total), current, total) + ")");

                    int i = progressDialog.getProgress();
                    // Adds half a page's share to the bar, e.g. 1000 / 4 / 2 = 125 for a four-page
                    // document.
                    progressDialog.setProgress(i + 1000 / total / 2);
                }
            }
        });
    }

}
