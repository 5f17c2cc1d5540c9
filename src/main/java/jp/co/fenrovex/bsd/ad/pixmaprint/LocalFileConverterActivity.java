/*
 * Opens a local PDF given by URI and converts it on a background thread, showing progress in a
 * dialog. onCreate resolves the file path from the params.ORG_PATH extra, records a file type from
 * its extension, and calls openPdf; only when that succeeds does it show the progress dialog and
 * start ConversionRunnable. A failed open shows a password prompt or an error dialog instead. Page
 * and progress callbacks post their view updates with runOnUiThread, and a ConverterSession runs
 * from resume to stop.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;

import base.ConverterBaseActivity;
import converter.ConvertListener;
import converter.PdfConverter;

import jp.co.fenrovex.android.genie.pdf.PDFException;

import app.dialog.AlertDialogBuilder;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.AppUtils;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.ConverterSession;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.FileUtil;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.NfcHelper;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.NotificationType;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.ProgressDialogHelper;

@SuppressLint({"NewApi"})
public class LocalFileConverterActivity extends ConverterBaseActivity implements ConvertListener {
    // Recreated on every openPdf call, so each password attempt starts from a fresh converter.
    PdfConverter pdfConverter;
    private ConverterSession progressTracker;
    ProgressDialog progressDialog;
    Uri sourceUri;
    String sourceName;
    // Last page number reported through onPageProgress.
    int pageCount;
    int fileType;
    boolean conversionDone;
    // Set when an open reports that a password is needed; nothing here clears it.
    boolean passwordNeeded;
    boolean isCapturing;

    private void showErrorMessage(int messageResId) {
        new AlertDialogBuilder(this).setMessage(messageResId).setPositiveButton(R.string.n7_18_ok, new ErrorOkClickListener(this)).show();
    }

    // true gives the first-time protected-PDF prompt, false the incorrect-password message. Input
    // type 129 (text with password variation) masks what is typed.
    private void showPasswordDialog(boolean needsPassword) {
        EditText passwordInput = new EditText(this);
        passwordInput.setInputType(129);
        AlertDialog.Builder builder = new AlertDialogBuilder(this)
                .setMessage(needsPassword ? R.string.n29_1_msg_protected_pdf : R.string.n29_3_msg_incorrect_pass)
                .setPositiveButton(R.string.n7_18_ok, new PasswordOkClickListener(this, passwordInput))
                .setNegativeButton(R.string.n6_3_cancel, new PasswordCancelClickListener(this));
        AlertDialog dialog = builder.create();
        // The field is set on the built dialog with no extra spacing around it.
        dialog.setView(passwordInput, 0, 0, 0, 0);
        dialog.show();
    }

    // Returns true only when the document opened. On failure it opens the follow-up dialog and
    // returns false, so callers must not start conversion. A null password means a plain open.
    private boolean openPdf(String password) {
        this.pdfConverter = new PdfConverter(this);
        PDFException ex;
        if (password == null) {
            try {
                this.pdfConverter.open(this.sourceName);
                return true;
            } catch (PDFException firstException) {
                ex = firstException;
            }
        } else {
            try {
                this.pdfConverter.openWithPassword(this.sourceName, password);
                return true;
            } catch (PDFException secondException) {
                ex = secondException;
            }
        }
        // A protected or wrongly unlocked PDF asks for the password again
        PDFException.ErrorCode errorCode = ex.getErrorCode();
        // A locked file opened without a password gives PASSWORD_NEEDED and the first prompt; a
        // bad retry gives PASSWORD_WRONG and the retry message; any other code ends in the
        // unsupported-PDF error.
        if (errorCode == PDFException.ErrorCode.CNPL_ERROR_PASSWORD_NEEDED) {
            this.passwordNeeded = true;
            showPasswordDialog(true);
        } else if (errorCode == PDFException.ErrorCode.CNPL_ERROR_PASSWORD_WRONG) {
            showPasswordDialog(false);
        } else {
            showErrorMessage(R.string.n113_1_unsupported_pdf);
        }
        return false;
    }

    final void startConversionThread() {
        new Thread(new ConversionRunnable(this)).start();
    }

    // Spinner style (0) with the number readout hidden; the show listener is attached before show
    // so it fires for this dialog.
    final void showProgressDialog() {
        this.progressDialog = new ProgressDialogHelper(this);
        this.progressDialog.setMessage(getString(R.string.n24_3_msg_processing));
        this.progressDialog.setProgressStyle(0);
        this.progressDialog.setProgressNumberFormat(null);
        this.progressDialog.setMax(1000);
        this.progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.n6_3_cancel), (DialogInterface.OnClickListener) null);
        this.progressDialog.setOnShowListener(new ProgressShowListener(this));
        this.progressDialog.show();
    }

    // The field is nulled after dismissing, so a second call does nothing.
    final void dismissProgressDialog() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    @Override
    public void markConversionDone() {
        this.conversionDone = true;
    }

    @Override
    public void onPageProgress(int currentPage, int totalPages) {
        // pageCount is written on the calling thread; the dialog update runs later on the UI
        // thread.
        this.pageCount = currentPage;
        runOnUiThread(new PageProgressRunnable(this, totalPages, currentPage));
    }

    @Override
    public void onProgressUpdate(int current, int total) {
        runOnUiThread(new ProgressUpdateRunnable(this, current, total));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getWindow().setFormat(1);
    }

    // Back is ignored while this screen is open.
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(7);
        // A recreated instance does not resume work: its saved state is cleared and the activity
        // finishes at once.
        if (savedInstanceState != null) {
            savedInstanceState.clear();
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        super.onCreate(savedInstanceState);
        Intent activityIntent = getIntent();
        this.sourceUri = (Uri) activityIntent.getParcelableExtra("params.ORG_PATH");
        this.isCapturing = activityIntent.getBooleanExtra("params.IS_CAPTURING", false);
        this.sourceName = FileUtil.getPath(getContentResolver(), this.sourceUri);
        NfcHelper nfcHelper = new NfcHelper(this);
        this.fileType = 0;
        String extension = FileUtil.getExtension(this.sourceName);
        if (extension != null) {
            // The extension gets a leading dot before lookup, so pdf becomes .pdf. Only types 1 to
            // 4 are kept, and anything else leaves fileType at 0; only type 1 sends the local PDF
            // notification.
            int fileType = AppUtils.getFileType("." + extension);
            switch (fileType) {
                case 1:
                    nfcHelper.createEvent(NotificationType.DocConvLocalPDF, 1).send();
                    this.fileType = fileType;
                    break;
                case 2:
                    this.fileType = fileType;
                    break;
                case 3:
                    this.fileType = fileType;
                    break;
                case 4:
                    this.fileType = fileType;
                    break;
            }
        }
        setHeaderTitle("");
        // openPdf is called whatever fileType was found.
        if (openPdf(null)) {
            showProgressDialog();
            startConversionThread();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A session starts only when the base is not restarting; onStop ends it and drops the
        // reference.
        if (!isRestarting()) {
            this.progressTracker = new ConverterSession();
            this.progressTracker.start(this, "Converter");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.progressTracker != null) {
            this.progressTracker.stop();
            this.progressTracker = null;
        }
    }
}
