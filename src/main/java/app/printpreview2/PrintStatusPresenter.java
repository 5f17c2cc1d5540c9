package app.printpreview2;

import android.view.View;

import androidx.core.content.ContextCompat;

import app.concurrent.JobEventListener;
import app.notification2.ServiceNotifier;
import app.preview.PreviewSource;
import app.print.PrintRenderManager;
import app.printing.settings.PrintSettingsBuilder;
import app.printpreview.PrintPreviewFragment;
import app.version.DocumentTypes;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import pdf.render.PdfRenderSession;
import print.ui.DialogUtils;
import progress.Progress;

/**
 * State 102: the status panel while the phone renders the document itself ("Genie") before the
 * print. The render job reports as kind 2; PrintStatusController does the same for the cloud.
 */
public final class PrintStatusPresenter extends JobEventListener {
    public final StatusViewHolder views;
    public final PrintPreviewFragment printFragment;
    public boolean buttonEnabled;

    public PrintStatusPresenter(StatusViewHolder views, PrintPreviewFragment printFragment) {
        super(11);
        this.views = views;
        this.printFragment = printFragment;
        setProgress(1);
        setButtonEnabled(true);
        onStart();
    }

    public final void setProgress(int progress) {
        Progress.setProgressValue(Math.max(progress, 1), views != null ? views.statusAnimationImages : null);
    }

    public final void setButtonEnabled(boolean enabled) {
        try {
            views.statusCancelButton.setEnabled(enabled);
            views.statusStopButton.setEnabled(enabled);
            views.statusHelpButton.setEnabled(enabled);
            buttonEnabled = enabled;
        } catch (Exception e) {
            CNMLACmnLog.out(e);
        }
    }

    public final void setCancelButtonEnabled(boolean enabled) {
        try {
            views.statusCancelButton.setEnabled(enabled);
        } catch (Exception e) {
            CNMLACmnLog.out(e);
        }
    }

    public final void showMessageResource(int id, boolean isError) {
        try {
            showStatus(MyApplication.getAppContext().getString(id), isError);
        } catch (Throwable th) {
            CNMLACmnLog.out(th);
        }
    }

    /** An error turns the cancel button into OK and enables the buttons again. */
    public final void showStatus(String message, boolean isError) {
        try {
            views.statusTitleText.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(),
                    isError ? R.color.print_status_error_text : R.color.print_status_normal_text));
            views.statusTitleText.setText(message);
            views.statusCancelButton.setText(isError ? R.string.ok : R.string.cancel);
            if (isError) {
                setButtonEnabled(true);
            }
            ServiceNotifier.updateNotification(1, message);
        } catch (Throwable th) {
            CNMLACmnLog.out(th);
        }
    }

    @Override
    public final int getStatus() {
        return 102;
    }

    @Override
    public final boolean isRunning() {
        return buttonEnabled;
    }

    @Override
    public final void onStart() {
        if (views != null && views.statusPanel != null) {
            views.statusPanel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the panel and starts the phone's render of the document; a render job of another kind
     * is dropped first.
     */
    @Override
    public final void onPause() {
        setProgress(1);
        setButtonEnabled(true);
        if (views != null && views.statusPanel != null) {
            views.statusPanel.setVisibility(View.VISIBLE);
        }
        if (printFragment == null) {
            showMessageResource(R.string.print_status_controller_status_message, true);
            return;
        }
        printFragment.setPrintButtonEnabled(false);
        if (!DocumentTypes.isSupported(DocumentTypes.getCurrent())) {
            showMessageResource(R.string.print_preview_fragment_message, true);
            return;
        }
        showMessageResource(R.string.print_status_controller_message, false);
        PreviewSource source = PrintRenderManager.getInstance().previewSource;
        if (source != null && !(source instanceof PdfRenderSession)) {
            printFragment.clearPreviewSource();
            source = null;
        }
        if (source == null) {
            printFragment.createPreviewSource();
        }
        printFragment.startPreviewGeneration();
    }

    /** A render that could not start shows the generic failure. */
    @Override
    public final void onPageStart(int result) {
        if (result != 0) {
            showMessageResource(R.string.print_status_controller_status_message, true);
        }
    }

    /** The page count of the render (kind 2): a failure shows its message. */
    @Override
    public final void onPageEnd(int jobType, int pageCount, int result) {
        if (jobType == 2 && result == 0 && pageCount > 0) {
            setProgress(50);
            return;
        }
        showError(jobType == 2 ? result : 202);
    }

    /** A rendered page: page 1 completes the progress and shows the preview. */
    @Override
    public final void onPageProgress(int jobType, int page, int result) {
        if (jobType == 2 && result == 0 && page > 0) {
            if (page == 1) {
                setProgress(100);
                DialogUtils.closeProgress();
                if (printFragment != null) {
                    printFragment.showPreviewImage();
                }
            }
            return;
        }
        showError(jobType == 2 ? result : 202);
    }

    private void showError(int result) {
        if (result == 0 || result == 2) {
            return;
        }
        String message = PrintSettingsBuilder.getErrorMessage(result);
        if (message != null && message.length() > 0) {
            showStatus(message, true);
        }
    }
}
