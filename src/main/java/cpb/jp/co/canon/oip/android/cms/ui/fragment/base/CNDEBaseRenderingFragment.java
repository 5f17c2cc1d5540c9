/*
 * Base fragment for screens that render preview images through the PreviewManager singleton,
 * implementing its RenderingListener callbacks. Job updates, results, failures and error statuses
 * call resetState, which closes the progress display when isCleanupRequired allows it and always
 * closes dialog 1. Lifecycle hooks keep the preview running. onResume always calls startPreview,
 * while onActivityCreated and onDestroy start it only when the manager is not ready. onPause
 * starts a release timer on the manager while preview data is active. postJobResult hands results
 * from other threads to onJobResult on the main looper.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import print.ui.DialogUtils;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

import previewdata.PreviewData;

import preview.PreviewManager;
import preview.RenderingTimer;

import errorcode.ErrorCodeUtil;

/**
 * Base fragment that locks and unlocks the UI while images are rendered.
 *
 */
public abstract class CNDEBaseRenderingFragment
        extends CNDEBaseFragment
        implements PreviewManager.RenderingListener {

    /** Handler that runs work on the main thread. */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void onJobUpdate(final int jobType, final int width, final int height) {
        // Updates that PreviewManager.isIgnorable accepts for this job type leave the UI as it is.
        if (!PreviewManager.isIgnorable ( jobType, height )) {
            resetState();
        }
    }

    public void onJobResult(int jobType, int status, String filePath, int width, boolean forMainThread) {
        if (!PreviewManager.isIgnorable ( jobType, width )) {
            resetState();
        }

        // When forMainThread is true, dialog 1 is closed even for an ignorable job that skipped
        // resetState.
        if (forMainThread) {
            DialogUtils.closeDialog(1, getActivity());
        }
    }

    public void onJobFailed(int jobType) {
        resetState();
    }

    /**
     * Clears the view if required and notifies the activity.
     */
    public final void resetState() {
        // Closing the progress display depends on the overridable flag, but dialog 1 is closed on
        // every call.
        if (isCleanupRequired()) {
            DialogUtils.closeProgress();
        }
        DialogUtils.closeDialog(1, getActivity());
    }

    /**
     * Whether {@link #resetState()} also clears the view.<br>
     * Child classes can override it.<br>
     * @return "false" -> Don't clean views<br>
     * "true" -> Clean views [default]
     */
    public boolean isCleanupRequired() {
        return true;
    }

    public void onProgress(final int jobType, final int status, final long width, final long height) {
        // NOP
    }

    /**
     * Runs {@link #onJobResult} on the main thread.
     */
    public void postJobResult(final int jobType, final int status, final String filePath, final int width, final boolean forMainThread) {
        // onJobResult runs later on the UI thread, in posting order, with the argument values
        // captured at call time.
        mainHandler.post(new Runnable() {
                             @Override
                             public void run() {
                                 onJobResult(jobType, status, filePath, width, forMainThread);
                             }
                         });
    }

    @Override
    public boolean beforeSwitchFragment() {
        super.beforeSwitchFragment();

        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CNMLACmnLog.outObjectInfo(
                3, this, "onActivityCreated", "called");

        final PreviewManager manager = PreviewManager.getInstance();
        if (!manager.isReady()) {
            PreviewManager.getInstance().startPreview();
            DialogUtils.closeDialog(1, getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CNMLACmnLog.outObjectInfo(
                3, this, "onDestroy", "called");

        final PreviewManager manager = PreviewManager.getInstance();
        if (!manager.isReady()) {
            PreviewManager.getInstance().startPreview();
            DialogUtils.closeDialog(1, getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        CNMLACmnLog.outObjectInfo(
                3, this, "onPause", "called");

        // Start the preview release timer process.
        PreviewManager manager = PreviewManager.getInstance();
        PreviewData previewData = manager.previewData;
        // A timer is created only when none is stored on the manager, so repeated pauses do not
        // stack timers; storing it in manager.timer before scheduling marks one as pending.
        if (previewData != null && previewData.isActive() && manager.timer == null) {
            RenderingTimer timer = new RenderingTimer(manager);
            manager.timer = timer;
            CNMLACmnLog.outObjectInfo(2, timer, "start", "Timer start");
            timer.schedule(timer.task, 600000L);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CNMLACmnLog.outObjectInfo(
                3, this, "onResume", "called");

        // Called on every resume regardless of isReady, unlike the ready check in
        // onActivityCreated and onDestroy.
        PreviewManager.getInstance().startPreview();
    }

    public void onStatusChanged(final int status) {
        // Any status for which ErrorCodeUtil.hasError returns nonzero resets the UI; zero leaves
        // it untouched.
        if (ErrorCodeUtil.hasError(status) != 0) {
            resetState();
        }
    }
}
