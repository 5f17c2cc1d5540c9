/*
 * Drives the status panel of the print preview while a document is turned into a preview image. As
 * a JobEventListener it receives start, page, data-progress and ready callbacks. It turns them
 * into a progress value (0 to 50 for the first data step, 50 to 100 for the second), a status text
 * in normal or error colour, button enablement, and failure analytics for cloud conversions.
 * onPause resets the panel and either starts preview generation at once through handleJobResult or
 * first queues a server-name lookup whose Future is kept in pendingTask. showStatus records in
 * lastMessageType which fixed message is showing, so progress callbacks rewrite the text only when
 * it changes.
 */
package app.printpreview2;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import java.util.concurrent.Future;

import app.analytics.AnalyticsLogger;
import app.valmevex.CloudRenderer;
import app.concurrent.JobEventListener;
import app.country.CountryCodeFetcher;
import app.download.DownloadWorker;
import app.notification2.ServiceNotifier;
import app.preview.PreviewSource;
import app.print.PrintRenderManager;
import app.printing.settings.PrintSettingsBuilder;
import app.printpreview.PrintPreviewFragment;
import progress.Progress;
import app.version.DocumentTypes;
import print.ui.DialogUtils;
import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

public final class PrintStatusController extends JobEventListener {

    /**
     * Cached on the first showStatus call and shared by every instance; used only to classify the
     * message being shown.
     */
    public static String printingMessage;
    public static String completeMessage;
    public final PrintJobState currentState;
    public final StatusViewHolder view;
    public final PrintPreviewFragment host;
    /**
     * Holds the last state applied successfully by setButtonsEnabled, and isRunning reports it.
     */
    public boolean buttonsEnabled;
    public LinearLayout progressLayout;
    /**
     * Set by onPause when the server-name lookup is queued; handleJobResult clears it and stops
     * early if it was cancelled.
     */
    public Future<?> pendingTask;
    /**
     * 0 after the printing message, 1 after the complete message, -1 after any other text.
     */
    public int lastMessageType;

    /**
     * Starts from a fixed state: progress 1, statusProgressFrame shown, controls enabled and the bottom
     * layout hidden. progressLayout must be assigned before onStart runs, because onStart reads
     * it.
     */
    public PrintStatusController(StatusViewHolder statusViewHolder,
                                 PrintPreviewFragment previewFragment) {
        super(11);
        currentState = PrintJobState.instance;
        buttonsEnabled = false;
        lastMessageType = -1;
        pendingTask = null;
        host = previewFragment;
        view = statusViewHolder;
        if (statusViewHolder != null) {
            progressLayout = statusViewHolder.statusPanel;
        }
        setProgress(1);
        setProgressVisible(0);
        setButtonsEnabled(true);
        // Hides progressLayout, which was taken from statusPanel above when a view holder was
        // given.
        onStart();
    }

    /**
     * 0 shows statusProgressFrame and hides statusContentLayout, 1 does the reverse, and any other value changes
     * nothing. Failures are logged, not rethrown.
     */
    public final void setProgressVisible(int visibility) {
        Exception ex;
        try {
            switch (visibility) {
                case 0:
                    view.statusContentLayout.setVisibility(View.GONE);
                    view.statusProgressFrame.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    view.statusProgressFrame.setVisibility(View.GONE);
                    view.statusContentLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            ex = e;
            CNMLACmnLog.out(ex);
        }
    }

    /**
     * A cancelled pending lookup ends here without any UI change. Without a given source the
     * fragment creates one. A CloudRenderer gets a resolution and starts preview generation, and
     * any other source is reported with the error-styled status message.
     */
    public final void handleJobResult(PreviewSource previewSource) {
        if (pendingTask != null && pendingTask.isCancelled()) {
            pendingTask = null;
            return;
        }
        pendingTask = null;
        PrintPreviewFragment fragment = host;
        if (previewSource == null) {
            previewSource = fragment.createPreviewSource();
        }
        if (previewSource instanceof CloudRenderer) {
            CloudRenderer renderer = (CloudRenderer) previewSource;
            // 150 only when both currentState.isLocal and DialogUtils.isNupLimited() hold; every
            // other cloud case renders at 300.
            if (currentState.isLocal && DialogUtils.isNupLimited()) {
                renderer.resolution = 150;
            } else {
                renderer.resolution = 300;
            }
            // The complete message appears only when the fragment reports that generation started.
            if (fragment.startPreviewGeneration()) {
                showMessageRes(R.string.print_status_controller_complete_message, false);
            }
        } else {
            showMessageRes(R.string.print_status_controller_status_message, true);
        }
    }

    /**
     * statusIconFrame and statusFrame may be absent; the other views must exist. buttonsEnabled is
     * updated only after every call succeeds, so an exception leaves the previous value.
     */
    public final void setButtonsEnabled(boolean enabled) {
        StatusViewHolder holder;
        try {
            holder = view;
            holder.statusCancelButton.setEnabled(enabled);
            holder.statusStopButton.setEnabled(enabled);
            holder.statusHelpButton.setEnabled(enabled);
            holder.statusProgressFrame.setEnabled(enabled);
            if (holder.statusIconFrame != null) {
                holder.statusIconFrame.setEnabled(enabled);
            }
            if (holder.statusFrame != null) {
                holder.statusFrame.setEnabled(enabled);
            }
            buttonsEnabled = enabled;
        } catch (Exception e) {
            CNMLACmnLog.out(e);
        }
    }

    /**
     * Resolves the resource through the application context and passes it to showStatus; any
     * throwable, including a missing context, is logged instead of thrown.
     */
    public final void showMessageRes(int id, boolean isError) {
        try {
            showStatus(MyApplication.getAppContext().getString(id), isError);
        } catch (Throwable th) {
            CNMLACmnLog.out(th);
        }
    }

    /**
     * An error message uses the error colour, relabels the cancel button as OK and re-enables the
     * controls, while a normal message restores the Cancel label. Every message also updates
     * notification 1.
     */
    public final void showStatus(String message, boolean isError) {
        StatusViewHolder viewHolder;
        try {
            viewHolder = view;
            int color = isError
                    ? ContextCompat.getColor(MyApplication.getAppContext(), R.color.print_status_error_text)
                    : ContextCompat.getColor(MyApplication.getAppContext(), R.color.print_status_normal_text);
            viewHolder.statusTitleText.setTextColor(color);
            viewHolder.statusTitleText.setText(message);
            if (isError) {
                StatusViewHolder holder = view;
                if (holder != null && holder.statusCancelButton != null) {
                    holder.statusCancelButton.setText(R.string.ok);
                }
            } else {
                StatusViewHolder holder = view;
                if (holder != null && holder.statusCancelButton != null) {
                    holder.statusCancelButton.setText(R.string.cancel);
                }
            }
            if (isError) {
                setButtonsEnabled(true);
            }
            ServiceNotifier.updateNotification(1, message);
            // Resolved once, so the comparison below matches the localised strings that
            // showMessageRes passes in.
            if (printingMessage == null) {
                printingMessage = MyApplication.getAppContext().getString(R.string.print_status_controller_printing_message);
            }
            if (completeMessage == null) {
                completeMessage = MyApplication.getAppContext().getString(R.string.print_status_controller_complete_message);
            }
            // Example: showing the printing message sets 0, so later step-0 ticks in
            // onDataProgress do not show it again.
            if (message.equals(printingMessage)) {
                lastMessageType = 0;
            } else if (message.equals(completeMessage)) {
                lastMessageType = 1;
            } else {
                lastMessageType = -1;
            }
        } catch (Throwable th) {
            CNMLACmnLog.out(th);
        }
    }

    /**
     * 0 is raised to 1, so the animation never receives 0; every other value, negatives included,
     * is passed through unchanged.
     */
    public final void setProgress(int progress) {
        if (progress == 0) {
            progress = 1;
        }
        Progress.setProgressValue(progress, view != null ? view.statusAnimationImages : null);
    }

    @Override
    public final int getStatus() {
        return 101;
    }

    @Override
    public final void onStart() {
        // INVISIBLE hides the layout but keeps its space; onPause makes it visible again.
        LinearLayout progressLayout = this.progressLayout;
        if (progressLayout != null) {
            progressLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final boolean isRunning() {
        return buttonsEnabled;
    }

    @Override
    public final void onPageStart(int statusCode) {
        String msg;
        CNMLDevice defaultDevice;
        PreviewSource currentJob;

        // 805 shows the content layout; every other code, including 0, shows the progress frame.
        if (statusCode == 805) {
            setProgressVisible(1);
        } else {
            setProgressVisible(0);
        }

        // Code 0 stops after choosing the layout, with no message and no analytics.
        if (statusCode == 0) {
            return;
        }

        msg = "";
        Context appContext = MyApplication.getAppContext();
        if (appContext != null && statusCode != 0) {
            if (statusCode == 805) {
                msg = appContext.getString(R.string.print_status_controller_message_1ba);
            } else {
                msg = appContext.getString(R.string.print_status_controller_status_message);
            }
        }

        // Both texts are shown as errors, which also re-enables the buttons.
        if (msg != null && msg.length() > 0) {
            showStatus(msg, true);
        }

        defaultDevice = CNMLDeviceManager.getDefaultDevice();
        currentJob = PrintRenderManager.getInstance().previewSource;

        // Only cloud conversions are logged: documentType 1 counts as a PDF conversion failure,
        // anything else as an Office conversion failure.
        if (currentJob instanceof CloudRenderer) {
            if (((CloudRenderer) currentJob).documentType == 1) {
                AnalyticsLogger.logPdfServerConvert("failure", defaultDevice);
            } else {
                AnalyticsLogger.logOfficeServerConvert("failure", defaultDevice);
            }
        }
    }

    @Override
    public final void onPageProgress(int phase, int pageCount, int statusCode) {
        boolean shouldStop;
        String msg;
        CNMLDevice defaultDevice;
        PreviewSource currentJob;

        // Only phase 1 can succeed; any other phase is forced to code 202 so it falls through to
        // the error lookup below.
        if (phase == 1) {
            shouldStop = (statusCode == 0 && pageCount > 0);
        } else {
            statusCode = 202;
            shouldStop = false;
        }

        if (shouldStop) {
            // On a successful call with more than one page nothing changes; only pageCount 1 fills
            // the bar to 100, closes the progress dialog and shows the preview.
            if (pageCount == 1) {
                setProgress(100);
                DialogUtils.closeProgress();
                PrintPreviewFragment fragment = host;
                if (fragment != null) {
                    fragment.showPreviewImage();
                }
            }
            return;
        }

        // Codes 0, 350 and 450 end here without a message or analytics; in phase 1, code 0 reaches
        // this check only when pageCount is 0 or less.
        if (statusCode == 0
                || statusCode == 350
                || statusCode == 450) {
            return;
        }

        // A null or empty message is not shown, but the failure is still logged below.
        msg = PrintSettingsBuilder.getErrorMessage(statusCode);
        if (msg != null && msg.length() > 0) {
            showStatus(msg, true);
        }

        defaultDevice = CNMLDeviceManager.getDefaultDevice();
        currentJob = PrintRenderManager.getInstance().previewSource;

        if (currentJob instanceof CloudRenderer) {
            if (((CloudRenderer) currentJob).documentType == 1) {
                AnalyticsLogger.logPdfServerConvert("failure", defaultDevice);
            } else {
                AnalyticsLogger.logOfficeServerConvert("failure", defaultDevice);
            }
        }
    }

    @Override
    public final void onPageEnd(int phase, int pageCount, int statusCode) {
        boolean shouldStop;
        String msg;
        CNMLDevice defaultDevice;
        PreviewSource currentJob;

        // Same classification as onPageProgress; here a success moves the bar to its midpoint.
        if (phase == 1) {
            shouldStop = (statusCode == 0 && pageCount > 0);
        } else {
            statusCode = 202;
            shouldStop = false;
        }

        if (shouldStop) {
            // Shows the complete message in normal colour, not as an error.
            setProgress(50);
            showMessageRes(R.string.print_status_controller_complete_message, false);
            return;
        }

        if (statusCode == 0
                || statusCode == 350
                || statusCode == 450) {
            return;
        }

        msg = PrintSettingsBuilder.getErrorMessage(statusCode);
        if (msg != null && msg.length() > 0) {
            showStatus(msg, true);
        }

        defaultDevice = CNMLDeviceManager.getDefaultDevice();
        currentJob = PrintRenderManager.getInstance().previewSource;

        if (currentJob instanceof CloudRenderer) {
            if (((CloudRenderer) currentJob).documentType == 1) {
                AnalyticsLogger.logPdfServerConvert("failure", defaultDevice);
            } else {
                AnalyticsLogger.logOfficeServerConvert("failure", defaultDevice);
            }
        }
    }

    @Override
    public final void onFinish() {
        // empty override
    }

    @Override
    public final void onDataProgress(int phase, int step, long total, long current) {
        int percent;
        int progress;

        // Only phase 1 moves the bar.
        if (phase != 1) {
            return;
        }

        if (step == 0) {
            // A total of 0 or less is skipped, which avoids dividing by zero.
            if (total <= 0) {
                return;
            }
            // Maps step 0 onto 0 to 50: current 30 of total 60 gives 0.5 * 100 / 2 = 25.
            progress = (int) ((((double) current / total) * 100.0) / 2.0);
            // Values outside the first half are dropped; for example current 90 of 60 gives 75 and
            // is ignored.
            if (progress >= 0 && progress <= 50) {
                setProgress(progress);
                // The printing message is shown once, because lastMessageType stays 0 after the
                // first time.
                if (lastMessageType != 0) {
                    showMessageRes(R.string.print_status_controller_printing_message, false);
                }
            }
        } else if (step == 1) {
            if (total <= 0) {
                return;
            }
            // second half of the progress bar
            percent = (int) ((((double) current / total) * 100.0) / 2.0)
                    + 50;
            // Step 1 is offset by 50: current 30 of 60 gives 25 + 50 = 75; a result outside 50 to
            // 100 is ignored.
            if (percent >= 50 && percent <= 100) {
                setProgress(percent);
                // The complete message is shown once, because lastMessageType stays 1 afterwards.
                if (lastMessageType != 1) {
                    showMessageRes(R.string.print_status_controller_complete_message, false);
                }
            }
        }
    }

    @Override
    public final void onCancel() {
        // empty override
    }

    @Override
    public final void onReady(int state) {
        // Any state other than 1 is ignored; state 1 shows an error-styled message.
        if (state != 1) {
            return;
        }
        showMessageRes(R.string.print_status_controller_message_1b9, true);
    }

    /**
     * Restarts preview preparation: it resets the bar, shows the progress frame, enables the
     * controls and reveals progressLayout before checking the host and the document type.
     */
    @Override
    public final void onPause() {
        setProgress(1);
        setProgressVisible(0);
        setButtonsEnabled(true);

        LinearLayout layout = this.progressLayout;
        if (layout != null) {
            layout.setVisibility(View.VISIBLE);
        }

        PrintPreviewFragment fragment = host;
        if (fragment == null) {
            showMessageRes(R.string.print_status_controller_status_message, true);
            return;
        }

        // Printing is disabled before any preview work starts; nothing in this class enables it
        // again.
        fragment.setPrintButtonEnabled(false);

        if (!DocumentTypes.isSupported(DocumentTypes.getCurrent())) {
            showMessageRes(R.string.print_preview_fragment_message, true);
            return;
        }

        showMessageRes(R.string.print_status_controller_message, false);

        PreviewSource previewSource = PrintRenderManager.getInstance().previewSource;
        // Only a CloudRenderer is reused; any other source is cleared so that handleJobResult asks
        // the fragment for a new one.
        if (previewSource != null && !(previewSource instanceof CloudRenderer)) {
            fragment.clearPreviewSource();
            previewSource = null;
        }

        // When CloudRenderer.serverName and DownloadWorker's clientId and clientSecret are all
        // non-empty, generation starts at once.
        if (!CNMLJCmnUtil.isEmpty(CloudRenderer.serverName)
                && !CNMLJCmnUtil.isEmpty(DownloadWorker.clientId)
                && !CNMLJCmnUtil.isEmpty(DownloadWorker.clientSecret)) {
            handleJobResult(previewSource);
            return;
        }

        // Otherwise a CountryCodeFetcher with this controller as listener is queued under
        // CloudGetCloudServerName, and the returned Future is kept so handleJobResult can detect a
        // cancelled lookup.
        CountryCodeFetcher fetcher = new CountryCodeFetcher();
        fetcher.listener = null;
        fetcher.status = 1;
        fetcher.country = null;
        fetcher.listener = this;
        pendingTask = CNMLOperationManager.addOperation("CloudGetCloudServerName", fetcher);
    }
}
