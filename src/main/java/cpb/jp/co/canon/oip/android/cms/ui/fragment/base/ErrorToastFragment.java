/*
 * Adds a snackbar message to the progress handling of BaseProgressFragment whenever the progress
 * is stopped for an error or failure. Each error path first lets the parent close the dialogs,
 * then hands a message code to showErrorMessage. There, code 0 is resolved from the current
 * preview method, codes 1 and 2 pick one of two strings, and anything else shows nothing.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

import app.print.PrintRenderManager;
import app.printer.ui.UiUtils;
import app.printpreview2.PrintJobState;

/**
 * Adds a user-visible message on top of the progress-dialog handling. It stays registered as the
 * PrintRenderManager listener from onActivityCreated until beforeSwitchFragment or onDestroy.
 */
public abstract class ErrorToastFragment extends BaseProgressFragment {

    @Override
    public void onErrorResult(int result) {
        // The message code is fixed at 1 whatever the nonzero result was; e.g. result 5 dismisses
        // the progress and shows the code‑1 string.
        super.onErrorResult(result);
        if (result != 0) {
            // エラーが発生しているのでエラーメッセージを取得して表示する
            showErrorMessage(getView(), 1);
        }
    }

    @Override
    public void onErrorDetail(int action, int deviceStatus, int errStsDetail, String errStsText, boolean isError) {
        super.onErrorDetail(action, deviceStatus, errStsDetail, errStsText, isError);
        // Repeats the parent's test, so an unsupported error both stops the progress and shows a
        // message keyed by the action; an action other than 0, 1 or 2 stops the progress silently.
        if (!PrintRenderManager.isSupportedResult(action, errStsDetail)) {
            // 対応エラーコード以外の場合はエラーメッセージを取得して表示する
            showErrorMessage(getView(), action);
        }
    }

    /**
     * The parent is not called; dismissProgress here does what the parent's onFailure would, and
     * then the message is shown.
     */
    @Override
    public void onFailure(int actionId) {
        // 処理を中止し、プログレスダイアログを消す
        dismissProgress();
        // エラーメッセージを取得して表示する
        showErrorMessage(getView(), actionId);
    }

    public static void showErrorMessage(@Nullable View view, int action) {
        // 0 の場合はプレビュー方式からメッセージ種別を決める
        if (action == 0) {
            // "Cloud" maps to 1 and "Genie" to 2; any other method maps to 0, which the switch
            // below leaves without a message.
            String tempUrl = PrintJobState.instance.getPreviewMethod();
            if ("Cloud".equals(tempUrl)) {
                action = 1;
            } else if ("Genie".equals(tempUrl)) {
                action = 2;
            } else {
                action = 0;
            }
        }

        String message = "";

        // With no application context the message stays empty and nothing is posted.
        Context context = MyApplication.getAppContext();
        if (context != null) {
            switch (action) {
                case 1:
                    message = context.getString(R.string.print_preview_controller_source);
                    break;
                case 2:
                    message = context.getString(R.string.print_preview_controller_source_1ef);
                    break;
                default:
                    break;
            }
        }

        // Nothing is shown when the code had no string or the fragment has no view (getView null
        // before the view exists or after it is gone).
        if (!CNMLJCmnUtil.isEmpty(message) && null != view) {
            UiUtils.postSnackbar(view, message);
        }
    }

    @Override
    public final boolean beforeSwitchFragment() {
        super.beforeSwitchFragment();

        // Cleared unconditionally, unlike onDestroy, which clears only its own registration.
        PrintRenderManager.getInstance().setListener(null);

        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CNMLACmnLog.outStaticMethod(3, ErrorToastFragment.class.getName(), "onActivityCreated");

        PrintRenderManager.getInstance().setListener(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        CNMLACmnLog.outObjectInfo(3, this, "onDestroy", "called");
        // Only this fragment's own registration is dropped; a fragment that registered since
        // keeps its own.
        PrintRenderManager manager = PrintRenderManager.getInstance();
        if (manager.listener == this) {
            manager.setListener(null);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        CNMLACmnLog.outObjectInfo(3, this, "onPause", "called");

    }

    @Override
    public void onResume() {
        super.onResume();
        CNMLACmnLog.outObjectInfo(3, this, "onResume", "called");

    }
}
