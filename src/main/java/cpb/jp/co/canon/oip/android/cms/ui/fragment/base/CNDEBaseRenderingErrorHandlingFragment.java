package cpb.jp.co.canon.oip.android.cms.ui.fragment.base;

import android.os.Bundle;
import android.widget.Toast;

import errorcode.ErrorCodeUtil;

import toast.ToastUtil;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

import preview.PreviewManager;

import app.printpreview2.PrintJobState;

/**
 * Base fragment that shows a toast when rendering fails.
 *
 */
public abstract class CNDEBaseRenderingErrorHandlingFragment
        extends CNDEBaseRenderingFragment {

    /**
     * Shows the error message for an error code as a toast.
     * <p>When the code is 0, the code is taken from the global error source.
     * Nothing is shown when no message exists for the code.</p>
     *
     * @param errorCode error code
     */
    public static void showErrorToast(int errorCode) {
        int errCode = errorCode;
        if (errCode == 0) {
            // A code of 0 is replaced by the code derived from the global error source before the
            // message lookup.
            errCode = ErrorCodeUtil.toErrorCode(PrintJobState.instance.getPreviewMethod());
        }
        final String message = ErrorCodeUtil.getMessage(errCode);
        if (!CNMLJCmnUtil.isEmpty(message)) {
            ToastUtil.show(message, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onJobResult(int jobType, int status, String filePath, int width, boolean forMainThread) {
        // The superclass has already reset the state and notified the activity before any toast is
        // shown.
        super.onJobResult(jobType, status, filePath, width, forMainThread);
        if (!PreviewManager.isIgnorable(jobType, width)) {
            showErrorToast(jobType);
        }
    }

    @Override
    public void onJobFailed(int jobType) {
        // The superclass resets the state unconditionally, and then the toast is shown.
        super.onJobFailed(jobType);
        showErrorToast(jobType);
    }

    @Override
    public boolean beforeSwitchFragment() {
        // The superclass result is ignored, and this always returns true.
        super.beforeSwitchFragment();

        // Release the listener
        final PreviewManager previewManager = PreviewManager.getInstance();
        // Clearing the listener stops preview callbacks from reaching this fragment after the
        // switch.
        previewManager.setListener(null);
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        CNMLACmnLog.outStaticMethod(
                3,
                CNDEBaseRenderingErrorHandlingFragment.class.getName(), "onActivityCreated");

        // Register this fragment as the listener again
        final PreviewManager previewManager = PreviewManager.getInstance();
        // The assignment holds the PreviewManager monitor, so it is ordered against other code
        // that synchronizes on the same instance.
        synchronized (previewManager) {
            previewManager.listener = this;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        CNMLACmnLog.outObjectInfo(
                3, this, "onDestroy", "called");
    }

    @Override
    public void onPause() {
        super.onPause();

        CNMLACmnLog.outObjectInfo(
                3, this, "onPause", "called");
    }

    @Override
    public void onResume() {
        super.onResume();
        CNMLACmnLog.outObjectInfo(
                3, this, "onResume", "called");
    }

    @Override
    public void onStatusChanged(final int status) {
        super.onStatusChanged(status);

        // A non-zero result from hasError means the status carries an error.
        if (ErrorCodeUtil.hasError(status) != 0) {
            showErrorToast(1);
        }
    }
}
