/*
 * Takes a document URI from the launching intent and, once a printer is selected and the user
 * confirms, sends the file to a cloud conversion server. Each step is a managed dialog built in
 * onCreateDialog by numeric id: 0 asks for confirmation, 1 shows the agreement, 2 and 3 show terms
 * pages that return to 1, 4 reports that no printer is selected, and 5 reports a browser failure.
 * Accepting the agreement is stored in shared preferences, so later runs go straight from dialog 0
 * to startConversion. startConversion checks the printer and file size, then runs a ConvertTask on
 * its own thread. onDestroy cancels the ConversionSession's work on a background thread.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.oip.android.cnps.dc.CNPSDocumentConverter;

import handlers.DialogNegativeListener;
import handlers.DialogPositiveListener;
import handlers.ErrorMessageTask;
import handlers.ConvertTask;

import common.ActivityHelper;
import common.DialogFactory;

import widgets.LayoutHelper;

import callbacks.DialogCallback;

import analytics.AnalyticsTracker;
import printer.Printer;
import params.PrintParams;
import app.dialog.AlertDialogBuilder;
import conversion.ConversionSession;
import tracking.AnalyticsEvent;
import tracking.AppInfo;
import tracking.ScreenTracker;
import storage.PrinterInfoLoader;
import usage.WifiDirectTracker;
import app.ApplicationSession;
import app.ErrorCodes;
import util.DeviceChecker;
import util.DocumentUtil;

/**
 * Exits with a cancelled result by default and refuses to run again from a saved instance state,
 * so each conversion starts from a fresh intent.
 */
public class RemoteFileConverterActivity extends BaseActivity {
    /**
     * Created lazily by showPrinterSelectionIfNeeded and reused, so repeated checks never stack
     * several copies of the same dialog.
     */
    public AlertDialog printerDialog;
    /**
     * Set in onCreate from the document's file type: 1 for PDF, 2 to 4 for office types, and 0 for
     * anything else; logConversionResult picks its event name from it.
     */
    public int serverType;
    public ConversionSession session;
    public Timer timer;
    public Uri uri;
    /**
     * Created with the activity, so it posts to the thread the activity was built on; showMessage
     * relies on it for every message it shows.
     */
    public Handler handler = new Handler();
    public ActivityHelper helper;
    public boolean isCloudPrint;
    public String selectedServiceId;

    /**
     * Returns false when there is no URI or session, no selected printer or model name, the stream
     * cannot be read, or the client id is missing; every caller then shows the generic app error.
     * Returns true both when the conversion thread starts and when the file is rejected as too
     * large, because that case has already shown its own message.
     */
    public static boolean startConversion(RemoteFileConverterActivity remoteFileConverterActivity, Uri uri) {
        Printer printer;
        InputStream inputStream = null;
        boolean tooLarge;
        if (uri == null || remoteFileConverterActivity.session == null) {
            return false;
        }
        printer = new PrinterInfoLoader(remoteFileConverterActivity).getSelectedPrinter();
        if (printer == null) {
            int errorCode = ErrorCodes.code;
            return false;
        }
        String modelName = printer.getModelName();
        if (modelName == null) {
            int errorCode = ErrorCodes.code;
            return false;
        }
        try {
            inputStream = remoteFileConverterActivity.getContentResolver().openInputStream(uri);
            // 20971520 is 20 × 1024 × 1024 bytes, which matches the 20 passed into the message.
            // The stream is only read to count bytes and is closed below; ConvertTask receives the
            // URI rather than this stream.
            tooLarge = exceedsBytes(inputStream, 20971520L);
            if (tooLarge) {
                remoteFileConverterActivity.showMessage(0, String.format(remoteFileConverterActivity.getString(R.string.n66_6_clouderr_max_bytes), 20L));
            }
        } catch (Exception e) {
            // Any exception while opening or counting, including a null stream failing on its
            // first read, closes what was opened and reports failure rather than throwing.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeError) {
                    closeError.toString();
                    int errorCode = ErrorCodes.code;
                }
            }
            return false;
        } catch (Throwable th) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeError) {
                    closeError.toString();
                    int errorCode = ErrorCodes.code;
                }
            }
            throw th;
        }
        // This is reached only after the size check succeeded, so the stream is non-null here.
        try {
            inputStream.close();
        } catch (IOException closeError) {
            closeError.toString();
            int errorCode = ErrorCodes.code;
        }
        if (tooLarge) {
            // An oversized file counts as handled: its error message is already shown.
            return true;
        }
        remoteFileConverterActivity.showMessage(0, "");
        ScreenTracker.trackScreen("Correcting");
        AnalyticsTracker.setScreen("Correcting");
        // The size check has already run when this aborts, so an oversized file is reported even
        // when the client id is missing.
        if (AppInfo.getClientId() == null || AppInfo.getClientId().equals("")) {
            return false;
        }
        // Conversion runs off the calling thread; ConvertTask gets the activity, the URI, the
        // model name and the printer.
        new Thread(new ConvertTask(remoteFileConverterActivity, uri, modelName, printer)).start();
        return true;
    }

    /**
     * Counts bytes in 8 KiB chunks and returns as soon as the running total passes the limit, so
     * it reads at most one buffer past the limit. With a limit of 20971520, a file of exactly
     * 20971520 bytes gives false and one of 20971521 gives true; an empty stream gives false. It
     * never closes the stream.
     */
    static boolean exceedsBytes(InputStream in, long limit) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            total += n;
            if (total > limit) {
                return true;
            }
        }
        return false;
    }

    /**
     * The printer must be non-null because its model name is read first. A serverType of 0, or any
     * value outside 1 to 4, builds the bundle but logs no event.
     */
    public static void logConversionResult(RemoteFileConverterActivity activity, Printer printer, boolean z) {
        Bundle bundle = new Bundle();
        bundle.putString("printer_name", printer.getModelName());
        if (z) {
            bundle.putString("result", "success");
        } else {
            bundle.putString("result", "failure");
        }
        int i = activity.serverType;
        if (i == 1) {
            AnalyticsTracker.logEvent("pdf_server_convert", bundle);
        } else if (i == 2 || i == 3 || i == 4) {
            AnalyticsTracker.logEvent("office_server_convert", bundle);
        }
    }

    /**
     * Messages go through the handler as an ErrorMessageTask, so a caller on any thread hands the
     * work to the handler's thread. A null message or null handler shows nothing.
     */
    public final void showMessage(int i, String str) {
        Handler handler = this.handler;
        if (handler != null && str != null) {
            handler.post(new ErrorMessageTask(this, str, i, false));
        } else {
            int errorCode = ErrorCodes.code;
        }
    }

    /**
     * Returns false only when a printer is already selected. Otherwise it shows either the cached
     * yes/no dialog or managed dialog 4, depending on useAlertDialog, and returns true so callers
     * skip the conversion prompt.
     */
    public final boolean showPrinterSelectionIfNeeded() {
        if (new PrinterInfoLoader(this).getSelectedPrinter() != null) {
            return false;
        }
        if (useAlertDialog) {
            if (this.printerDialog == null) {
                this.printerDialog = new AlertDialogBuilder(this).setTitle(R.string.n11_3_select_printer).setMessage(R.string.n11_4_msg_not_select).setPositiveButton(R.string.n69_28_yes, new DialogPositiveListener(this)).setNegativeButton(R.string.n69_29_no, new DialogNegativeListener(this)).create();
            }
            if (!this.printerDialog.isShowing()) {
                this.printerDialog.show();
            }
        } else {
            showDialog(4);
        }
        return true;
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        if (i == 1) {
            if (showPrinterSelectionIfNeeded()) {
                return;
            }
            showDialog(0);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Format 1 is PixelFormat.RGBA_8888.
        getWindow().setFormat(1);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Result code 0 is RESULT_CANCELED. When a saved state exists it is cleared and the
        // activity finishes, so a recreated instance never resumes a conversion half-way.
        setResult(0);
        if (bundle != null) {
            bundle.clear();
            super.onCreate(bundle);
            finish();
            return;
        }
        super.onCreate(null);
        Intent intent = getIntent();
        Parcelable parcelableExtra = intent.getParcelableExtra("params.PRINT");
        // A missing extra, or one of another type, falls back to a default PrintParams, so uri
        // takes whatever that default holds.
        this.uri = (parcelableExtra instanceof PrintParams ? (PrintParams) parcelableExtra : new PrintParams()).uri;
        // The assignment inside the condition stores the flag, and the service id is read only
        // when the flag is true.
        if (this.isCloudPrint = intent.getBooleanExtra("is.cloud.print", false)) {
            this.selectedServiceId = intent.getStringExtra("selected.service.id");
        }
        AnalyticsEvent g = AnalyticsEvent.getInstance();
        this.serverType = 0;
        // Only file types 1 to 4 change serverType and add to a counter before saving it; other
        // types leave serverType at 0 and count nothing.
        int i = DeviceChecker.getFileType(DocumentUtil.getMimeType(getContentResolver(), this.uri));
        if (i == 1) {
            this.serverType = i;
            g.count("DocConvServerPDF", AnalyticsEvent.printerKey(new PrinterInfoLoader(this).getSelectedPrinter()), 1);
            g.save();
        } else if (i == 2 || i == 3 || i == 4) {
            this.serverType = i;
            g.count("DocConvServerOffice", AnalyticsEvent.printerKey(new PrinterInfoLoader(this).getSelectedPrinter()), 1);
            g.save();
        }
        // The session must exist before any dialog can call startConversion, which returns false
        // when it is null.
        this.session = new ConversionSession();
        this.helper = new ActivityHelper(this);
        setContentView(R.layout.activity_blank);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.n26_9_viewer_doc);
        setSupportActionBar(toolbar);
        // With a printer selected, the confirmation dialog 0 opens at once; otherwise the printer
        // prompt is shown instead.
        if (!showPrinterSelectionIfNeeded()) {
            showDialog(0);
        }
        System.gc();
    }

    @Override
    public Dialog onCreateDialog(int i) {
        Dialog dialog = super.onCreateDialog(i);
        if (i != 0) {
            if (i == 1) {
                // Agreement dialog: agreeing stores the acceptance flag with commit, a synchronous
                // write, before conversion starts, so dialog 0 can skip this dialog next time.
                // Declining finishes the activity.
                AlertDialog n = DialogFactory.createAgreementDialog(this, R.string.n64_9_cloudconv_agree, R.string.n64_8_cloudconv_notagree, R.string.n64_13_cloudconv_agreement_title, -1, new DialogCallback() {
                    @Override
                    public void onNegative() {
                        RemoteFileConverterActivity.this.finish();
                    }

                    @Override
                    public void onPositive() {
                        RemoteFileConverterActivity.this.getSharedPreferences("docconvert", 0).edit().putBoolean("docconvert.accepted.v230", true).commit();
                        if (RemoteFileConverterActivity.startConversion(RemoteFileConverterActivity.this, RemoteFileConverterActivity.this.uri)) {
                            return;
                        }
                        int errorCode = ErrorCodes.code;
                        RemoteFileConverterActivity.this.showMessage(0, RemoteFileConverterActivity.this.getString(R.string.n17_11_msg_app_error));
                    }
                });
                // The custom view adds two buttons that each dismiss this dialog before opening a
                // terms page (2 or 3); closing either page reopens dialog 1.
                View inflate = ((LayoutInflater) getSystemService("layout_inflater")).inflate(R.layout.dialog_cloud_conv_agreement, null);
                ((TextView) inflate.findViewById(R.id.msg)).setText(String.format(getString(R.string.n90_17_cloudsevice_agreement_msg), getString(R.string.n65_3_cloudserver)));
                LayoutHelper.setupButton((LinearLayout) inflate.findViewById(R.id.btnUse), -1, R.drawable.id1001_04_1, R.string.n64_6_cloudconv_use_title, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RemoteFileConverterActivity.this.dismissDialog(1);
                        RemoteFileConverterActivity.this.showDialog(2);
                    }
                });
                LayoutHelper.setupButton((LinearLayout) inflate.findViewById(R.id.btnPrivacy), -1, R.drawable.id1001_04_1, R.string.n64_7_cloudconv_privacy_title, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RemoteFileConverterActivity.this.dismissDialog(1);
                        RemoteFileConverterActivity.this.showDialog(3);
                    }
                });
                // The view is set with zero spacing on all sides, replacing the factory dialog's
                // content area.
                n.setView(inflate, 0, 0, 0, 0);
                return n;
            } else if (i == 2) {
                return DialogFactory.createTermsDialog(this, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        RemoteFileConverterActivity.this.showDialog(1);
                    }
                });
            } else if (i == 3) {
                return DialogFactory.createTermsDialog(this, 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        RemoteFileConverterActivity.this.showDialog(1);
                    }
                });
            } else if (i == 4) {
                // Dismissing this dialog in any way finishes the activity, because conversion
                // cannot go ahead without a printer.
                Dialog l = DialogFactory.createMessageDialog(this, null, getString(R.string.n66_9_msg_no_printer_conv));
                l.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        RemoteFileConverterActivity.this.finish();
                    }
                });
                return l;
            } else if (i != 5) {
                return dialog;
            } else {
                // Confirming this message finishes the activity.
                return new AlertDialogBuilder(this).setMessage(R.string.n22_21_msg_cant_open_web_browser).setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        RemoteFileConverterActivity.this.finish();
                    }
                }).create();
            }
        } else {
            // On confirmation, an accepted agreement leads straight to startConversion; otherwise
            // the terms screen is tracked and agreement dialog 1 opens. Cancelling finishes the
            // activity.
            return DialogFactory.createConfirmDialog(this, getString(R.string.n7_18_ok), getString(R.string.n6_3_cancel), getString(R.string.n65_3_cloudserver), String.format(getString(R.string.n64_20_cloudconv_msg), getString(R.string.n65_3_cloudserver)), new DialogCallback() {
                @Override
                public void onNegative() {
                    RemoteFileConverterActivity.this.finish();
                }

                @Override
                public void onPositive() {
                    if (RemoteFileConverterActivity.this.getSharedPreferences("docconvert", 0).getBoolean("docconvert.accepted.v230", false)) {
                        if (RemoteFileConverterActivity.startConversion(RemoteFileConverterActivity.this, RemoteFileConverterActivity.this.uri)) {
                            return;
                        }
                        int errorCode = ErrorCodes.code;
                        RemoteFileConverterActivity.this.showMessage(0, RemoteFileConverterActivity.this.getString(R.string.n17_11_msg_app_error));
                        return;
                    }
                    ScreenTracker.trackScreen("TOSConfirmation");
                    AnalyticsTracker.setScreen("TOSConfirmation");
                    RemoteFileConverterActivity.this.showDialog(1);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Teardown runs on a background thread at priority 10, THREAD_PRIORITY_BACKGROUND, so it
        // can finish after onDestroy returns. It reads the session field when it runs rather than
        // when it was started.
        new Thread(new Runnable() {
            @Override
            public void run() {
                android.os.Process.setThreadPriority(10);
                if (RemoteFileConverterActivity.this.session != null) {
                    int i = 1;
                    // With isDeleteOnly set, only the converted document is deleted; no transfers
                    // are cancelled.
                    if (RemoteFileConverterActivity.this.isDeleteOnly) {
                        CNPSDocumentConverter converter = RemoteFileConverterActivity.this.session.converter;
                        if (converter != null) {
                            converter.deleteDocument();
                        }
                    } else {
                        // The session is marked cancelled before its timer and job are stopped.
                        RemoteFileConverterActivity.this.session.isCancelled = true;
                        if (RemoteFileConverterActivity.this.session.timer != null) {
                            RemoteFileConverterActivity.this.session.timer.cancel();
                            RemoteFileConverterActivity.this.session.timer = null;
                        }
                        if (RemoteFileConverterActivity.this.session.converter != null) {
                            if (RemoteFileConverterActivity.this.session.job != null) {
                                RemoteFileConverterActivity.this.session.job.cancel();
                                RemoteFileConverterActivity.this.session.job = null;
                            }
                            // An upload is cancelled only while uploadState is 0.
                            if (RemoteFileConverterActivity.this.session.uploadState == 0) {
                                RemoteFileConverterActivity.this.session.converter.cancelUpload();
                            }
                            // Download slots are numbered from 1, so a downloadCount of 3 cancels
                            // slots 1, 2 and 3, and a count of 0 cancels none. terminate follows
                            // after all cancels.
                            while (i <= RemoteFileConverterActivity.this.session.downloadCount) {
                                RemoteFileConverterActivity.this.session.converter.cancelDownload(i);
                                i++;
                            }
                            RemoteFileConverterActivity.this.session.converter.terminate();
                        }
                    }
                    RemoteFileConverterActivity.this.session = null;
                }
                WifiDirectTracker wifiDirectTracker = WifiDirectTracker.INSTANCE;
                // The tracker is ended whether or not a session existed.
                WifiDirectTracker.end("document_conversion_via_internet");
            }
        }).start();
        // The activity's own timer is separate from the session's timer and is cancelled here on
        // the calling thread.
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the helper and stopping the shared application session mirror the resume and
        // start in onResume.
        this.helper.pause();
        ApplicationSession.getInstance(getApplicationContext()).stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The device check runs before the helper resumes and before the application session
        // restarts.
        DeviceChecker.check(this);
        this.helper.resume();
        ApplicationSession.getInstance(getApplicationContext()).start();
    }
}
