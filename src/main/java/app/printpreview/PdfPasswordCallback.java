/*
 * Drives the PDF password prompt of the print preview. When the prompt opens, onShown finds its
 * text field and empties it. When it closes with button 1, onDismissed checks the entered password
 * against the first job of the first queue in the temporary document store. If the password opens
 * the file, it is stored and cached print images are evicted; otherwise a password error dialog is
 * shown, whose buttons go to AlertCallback. Apart from a null tag, every path ends by passing a
 * clicked flag to the fragment.
 */
package app.printpreview;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.dialog.ConfirmDialog;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import app.printpreview2.PrintJobState;
import print.service.CloudAccessHelper;
import print.job.PrintImageInfo;
import print.job.PrintJobQueue;
import jp.co.fenrovex.android.cnml.print.image.CNMLPrintImageCacheManager;
import w6.PrintSettingHolder;
import pdf.PdfDocumentUtils;

import java.util.ArrayList;

public final class PdfPasswordCallback extends PrintPreviewFragment.NoOpBaseDialogListener {
    public final PrintPreviewFragment owner;
    public final FragmentActivity activity;

    /**
     * Set in onShown and read in onDismissed. If the field was not found, it stays null and the
     * entered password is treated as null.
     */
    public EditText passwordField;

    public PdfPasswordCallback(PrintPreviewFragment fragment, FragmentActivity act) {
        owner = fragment;
        this.activity = act;
        passwordField = null;
    }

    @Override
    public final void onShown(String tag, AlertDialog alertDialog) {
        if(tag == null) {
            return;
        }

        // Only the password prompt is handled, so other tags leave passwordField unchanged.
        if(tag.equals("PRINT_PREVIEW_INPUT_PDF_PASSWORD")) {
            TextView textView;
            passwordField = (EditText) alertDialog.findViewById(R.id.print_preview_input_pdf_password_field);
            textView = passwordField;
            if(textView != null) {
                textView.setText("");
            }
        }
    }

    @Override
    public final void onDismissed(int btn, String tag) {
        if(tag == null) {
            return;
        }

        boolean finished;
        if(tag.equals("PRINT_PREVIEW_INPUT_PDF_PASSWORD")) {
            finished = false;
            if(btn == 1) {
                EditText editText = passwordField;
                String pdfPassword = editText != null && editText.getText() != null ? passwordField.getText().toString() : null;
                PrintJobState state = PrintJobState.instance;
                // The password is tested only when the job state is local and the preview method
                // is "Genie". Otherwise control falls through to the error dialog.
                if(pdfPassword != null && state.isLocal && "Genie".equals(state.getPreviewMethod())) {
                    ArrayList documents = (ArrayList) CloudAccessHelper.getTempDocumentStore().entries;
                    if(documents != null && documents.size() > 0) {
                        PrintJobQueue queue = (PrintJobQueue) documents.get(0);
                        if(queue != null && queue.getJobCount() > 0) {
                            PrintImageInfo imageInfo = queue.getJob(1);
                            // A result of 0 means the password opens the document
                            if(imageInfo != null && PdfDocumentUtils.checkOpenStatus(imageInfo.getPath(), pdfPassword) == 0) {
                                state.setPdfPassword(pdfPassword);
                                PrintSettingHolder.pdfPassword = pdfPassword;
                                CNMLPrintImageCacheManager.getInstance().evictPrint(true);
                                finished = true;
                                // On success the clicked flag is passed as false, and the method
                                // returns before any error dialog is considered.
                                PrintPreviewFragment.assignClickedFlag(owner, !finished);
                                return;
                            }
                        }
                    }
                }

                FragmentManager fragmentManager = owner.getActivityFragmentManager();
                FragmentActivity act = activity;
                // The tag lookup keeps a second error dialog from stacking on one that is already
                // shown.
                if(act != null && fragmentManager != null && fragmentManager.findFragmentByTag("PRINT_PREVIEW_ALERT_PDF_PASSWORD_ERROR") == null) {
                    ConfirmDialog.newWithMessageIds(new AlertCallback(owner, act), R.string.main_msg_3048, R.string.com_btn_close, 0, true).showDialog(fragmentManager, "PRINT_PREVIEW_ALERT_PDF_PASSWORD_ERROR");
                    finished = true;
                }
                // Flips the result. When the error dialog was shown, finished becomes false and
                // the flag is passed as true. When no dialog was shown, for example with a null
                // activity, finished becomes true and the flag is passed as false.
                finished ^= true;
            } else if(btn == 2) {
                // Button 2 leaves finished false, so the clicked flag is passed as true after
                // going back.
                owner.handleBack();
            } else {
                // Any other button sets finished, so the clicked flag is passed as false.
                finished = true;
            }
        } else {
            finished = true;
        }

        PrintPreviewFragment.assignClickedFlag(owner, !finished);
    }
}
