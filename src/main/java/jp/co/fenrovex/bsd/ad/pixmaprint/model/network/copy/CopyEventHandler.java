/*
 * Receives the callbacks of a PrinterConnectTask and turns them into dialog changes on
 * IJCopyActivity or into a result for CopyService. Most UI callbacks post a Runnable to
 * service.mainHandler, so the activity's dialog fields are read and replaced on the main thread,
 * and each first dismisses any same-field dialog still showing. hasPendingPassword and onFailed
 * instead run on the calling thread: they call CopyService's network methods, set
 * service.resultCode and count down service.completionLatch so a thread waiting on it can read the
 * outcome. Dialog buttons reach back into service.controller to stop the worker, cancel everything
 * or resume a waiting worker.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.model.network.copy;

import app.dialog3.DialogUtils;
import app.webarchive.PrinterConnectTask;
import print.xmlresponse.XmlResponseParser;
import app.printer.notify.PrinterSettings;

import app.dialog.AlertDialogBuilder;
import app.widget.AlertDialogHelper;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.IJCopyActivity;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

// Relays remote copy task events to IJCopyActivity on the main thread.
public final class CopyEventHandler implements PrinterConnectTask.PrinterConnectListener {

    /**
     * Supplies mainHandler, controller, the printer address and the resultCode/completionLatch
     * pair shared with whatever waits for the authentication outcome.
     */
    public final CopyService service;
    /**
     * Used only to look up the model display name written into the history entry.
     */
    public final IjCsPrinterExtension printer;
    /**
     * Read when each posted Runnable runs on the main thread, not when the callback arrives.
     */
    public final IJCopyActivity activity;

    public CopyEventHandler(CopyService service, IjCsPrinterExtension printer, IJCopyActivity activity) {
        this.service = service;
        this.printer = printer;
        this.activity = activity;
    }

    @Override
    public void onStart() {
        // The status dialog field is set to null even when the dialog was already hidden, so the
        // next onStopped builds a new one.
        service.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IJCopyActivity a2 = activity;
                Dialog dialog = a2.statusDialog;
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        a2.statusDialog.dismiss();
                    }
                    a2.statusDialog = null;
                }
            }
        });
    }

    @Override
    public void onProgress(int errorCode) {
        // The error code travels inside ShowErrorRunnable, which builds the matching dialog once
        // the main thread runs it.
        service.mainHandler.post(new ShowErrorRunnable(this, errorCode));
    }

    @Override
    public void onConnected() {
        service.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IJCopyActivity a2 = activity;
                // OK on this dialog stops the controller's worker rather than only closing the
                // dialog.
                DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        service.controller.stopWorker();
                    }
                };
                // Dismissing a connection dialog that is still showing keeps repeated callbacks
                // from stacking several on screen.
                Dialog dialog2 = a2.connectionDialog;
                if (dialog2 != null && dialog2.isShowing()) {
                    a2.connectionDialog.dismiss();
                }
                a2.connectionDialog = new AlertDialogBuilder(a2).setMessage(R.string.printer_dialogs_message_478).setPositiveButton(R.string.dialog_ok, cancelListener).create();
                a2.connectionDialog.show();
            }
        });
    }

    @Override
    public void onDisconnected() {
        service.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IJCopyActivity a2 = activity;
                a2.dismissCallback.dismiss(null);
            }
        });
    }

    @Override
    public void onStopped() {
        service.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IJCopyActivity a2 = activity;
                DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel here cancels all of the controller's work, whereas the OK buttons
                        // of the connection and cancel dialogs only stop the worker.
                        service.controller.cancelAll();
                    }
                };
                Dialog dialog = a2.statusDialog;
                if (dialog != null && dialog.isShowing()) {
                    a2.statusDialog.dismiss();
                }
                // The -2 passed to setButton is DialogInterface.BUTTON_NEGATIVE, so Cancel sits in
                // the negative button slot.
                a2.statusDialog = new AlertDialogHelper(a2);
                a2.statusDialog.setMessage(a2.getString(R.string.printer_dialogs_message_485));
                a2.statusDialog.setButton(-2, a2.getString(R.string.dialog_cancel), cancelListener);
                a2.statusDialog.show();
            }
        });
    }

    @Override
    public void onWaitingPassword() {
        // Shows the three-option dialog; each choice is handed to the waiting worker.
        service.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The activity is notified before the choice dialog is built and shown.
                activity.onPasswordRequested();
                // Each choice listener writes its own code into the worker's resultCode (2 for
                // set, 1 for no, 3 for cancel) and then calls release(), all while holding the
                // controller's monitor; a null controller or worker makes the click only close the
                // dialog.
                View.OnClickListener onSet = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.dismissPasswordDialog();
                        PrinterConnectTask t = service.controller;
                        if (t != null) {
                            synchronized (t) {
                                PrinterConnectTask.PrinterConnectRunnable r = t.worker;
                                if (r != null) {
                                    r.resultCode = 2;
                                    r.release();
                                }
                            }
                        }
                    }
                };
                View.OnClickListener onNo = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.dismissPasswordDialog();
                        PrinterConnectTask t = service.controller;
                        if (t != null) {
                            synchronized (t) {
                                PrinterConnectTask.PrinterConnectRunnable r = t.worker;
                                if (r != null) {
                                    r.resultCode = 1;
                                    r.release();
                                }
                            }
                        }
                    }
                };
                View.OnClickListener onCancel = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.dismissPasswordDialog();
                        PrinterConnectTask t = service.controller;
                        if (t != null) {
                            synchronized (t) {
                                PrinterConnectTask.PrinterConnectRunnable r = t.worker;
                                if (r != null) {
                                    r.resultCode = 3;
                                    r.release();
                                }
                            }
                        }
                    }
                };
                // A choice dialog left from an earlier request is dismissed first, so only the
                // newest one can answer the worker.
                Dialog dialog = activity.passwordDialog;
                if (dialog != null && dialog.isShowing()) {
                    activity.passwordDialog.dismiss();
                }
                activity.passwordDialog = DialogUtils.createChoiceDialog(activity, onSet, onNo, onCancel);
                activity.passwordDialog.show();
            }
        });
    }

    @Override
    public boolean hasPendingPassword(String name) {
        // Submits the password-change request; on success the skip event is recorded and the waiting caller is released.
        CopyService copyService = service;
        // Uri.Builder percent-encodes the values, so a name of a b yields the body
        // NAMAE=a%20b&PERSON=TPWF.
        String encodedQuery = new Uri.Builder().appendQueryParameter("NAMAE", name).appendQueryParameter("PERSON", "TPWF")
                .build().getEncodedQuery();
        int result;
        try {
            // The CGI sits at the printer root, not under /rctrl; cookies are saved, so Set-Cookie
            // headers in the reply replace the stored ones.
            XmlResponseParser.IdCodeResult response = XmlResponseParser.parseIdCode(
                    copyService.postRequest(0, "https://" + copyService.request.ipAddress + "/rswfchg.cgi", encodedQuery, true));
            if (!response.result.equals("MFP_OK")) {
                result = -1;
            } else {
                // The reply's id code is kept as remoteToken, the same field requestRemoteStart
                // fills.
                copyService.remoteToken = response.idCode;
                result = 0;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            Log.getStackTraceString(e);
            result = -4;
        }
        // On success a history entry is added and storage initialised, then resultCode is written
        // before the latch is counted down, so a thread returning from await sees 0.
        if (result == 0) {
            PrinterSettings tracker = PrinterSettings.getInstance();
            tracker.addHistory(1, "WiFiRemoteCopyPasswordSkip", PrinterSettings.getModelDisplayName(printer));
            tracker.initStorage();
            copyService.resultCode = 0;
            copyService.completionLatch.countDown();
            return true;
        }
        if (result == 1) {
            copyService.resultCode = -7;
            copyService.completionLatch.countDown();
            return true;
        }
        // Returns false for -1 and -4, leaving resultCode as it was and the latch not counted
        // down.
        return false;
    }

    @Override
    public void onSuccess() {
        service.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Ends the copy screen on the main thread.
                activity.finishCopy();
            }
        });
    }

    @Override
    public void onCanceled() {
        service.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IJCopyActivity a2 = activity;
                // As in onConnected, OK stops the worker; this dialog lives in its own field, so
                // it does not replace a connection dialog.
                DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        service.controller.stopWorker();
                    }
                };
                Dialog dialog2 = a2.cancelDialog;
                if (dialog2 != null && dialog2.isShowing()) {
                    a2.cancelDialog.dismiss();
                }
                a2.cancelDialog = new AlertDialogBuilder(a2).setMessage(R.string.printer_dialogs_message).setPositiveButton(R.string.dialog_ok, cancelListener).create();
                a2.cancelDialog.show();
            }
        });
    }

    @Override
    public void onFailed(int factor) {
        // Maps the failure factor to the service result and releases the waiting caller.
        CopyService copyService = service;
        // Factor 0 re-reads the remote mode, 3 and 4 map to fixed codes, and any other value
        // throws.
        switch (factor) {
            case 0:
                // The listener sends message 19 to the activity's messageHandler before the mode
                // request goes out.
                int mode = copyService.queryRemoteMode(() -> activity.messageHandler.sendEmptyMessage(19));
                // Modes -4 and -2 pass through as they are and 2 becomes -3; mode 1 sets nothing,
                // so resultCode keeps its previous value, which starts at -6.
                if (mode == -4) {
                    copyService.resultCode = -4;
                } else if (mode == -2) {
                    copyService.resultCode = -2;
                } else if (mode == 2) {
                    copyService.resultCode = -3;
                }
                break;

            case 3:
                copyService.resultCode = -7;
                break;

            case 4:
                copyService.resultCode = -9;
                break;

            default:
                throw new IllegalStateException("onAuthFailure factor:" + factor);
        }
        // Reached for factors 0, 3 and 4 only; the default case throws before this line, leaving
        // the latch untouched.
        copyService.completionLatch.countDown();
    }

    @Override
    public void onCleanup() {
        service.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Cleanup only closes the password dialog; other dialogs stay as they are.
                activity.dismissPasswordDialog();
            }
        });
    }
}
