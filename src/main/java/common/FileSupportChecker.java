package common;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.List;

import conversion.ConvertUriOperation;
import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;
import l7.ScreenRouter;
import mainflow.MultiDocumentConvertCallback;

/**
 * Takes the documents that the top screen accepted to print: they are copied into the app's print
 * folder and then shown in the print preview.
 */
public final class FileSupportChecker {

    /** The screen that hands the documents on; a fragment of the main activity. */
    public interface CheckListener {
    }

    @Nullable
    public static CheckListener listener;

    private FileSupportChecker() {
    }

    /**
     * @return 0 when the documents are being taken in, 1 when they cannot be
     */
    public static int check(@Nullable List<Uri> uris) {
        Activity activity = (listener instanceof Fragment) ? ((Fragment) listener).getActivity() : null;
        if (!(activity instanceof MainActivity) || uris == null || uris.isEmpty()) {
            return 1;
        }
        MainActivity mainActivity = (MainActivity) activity;
        mainActivity.setWaitVisibility(View.VISIBLE);
        ConvertUriOperation operation = new ConvertUriOperation(uris, false);
        operation.listener = new MultiDocumentConvertCallback(mainActivity, ScreenRouter.ScreenType.MAIN_PREVIEW_VIEW);
        if (CNMLOperationManager.addOperation("ConvertUriIntoDocument", operation) == null) {
            mainActivity.setWaitVisibility(View.GONE);
            return 1;
        }
        return 0;
    }
}
