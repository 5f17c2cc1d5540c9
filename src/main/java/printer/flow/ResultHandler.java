/*
 * Serves as an activity result callback that starts a feature eligibility check, and as an Rx
 * action that restores a saved thread tag. The constructor's target must match the entry point
 * used, or the cast throws ClassCastException.
 */
package printer.flow;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.agreement.AgreementState;
import app.agreement.AgreementManager;
import printer.Printer;
import app.util.ThreadTag;

import java.util.concurrent.atomic.AtomicInteger;

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ViewerActivity;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

/**
 * Which target type is expected depends on the entry point: ViewerActivity for onActivityResult,
 * AtomicInteger for run.
 */
public final class ResultHandler implements io.reactivex.functions.Action, ActivityResultCallback {
    public final Object target;

    public ResultHandler(Object target) {
        this.target = target;
    }

    @Override
    public void onActivityResult(Object obj) {
        ActivityResult activityResult = (ActivityResult) obj;
        int i = ViewerActivity.DEFAULT_TAG;
        ViewerActivity viewerActivity = (ViewerActivity) this.target;
        viewerActivity.getClass();
        // -1 is Activity.RESULT_OK; cancelled or other results do nothing.
        if (activityResult.getResultCode() != -1) {
            return;
        }
        // The check starts only with an agreed service agreement and a current printer that is an
        // IjCsPrinterExtension.
        if (AgreementManager.INSTANCE.getServiceAgreement() == AgreementState.AGREE) {
            Printer printer = viewerActivity.printerManager.getCurrentPrinter();
            if (printer instanceof IjCsPrinterExtension) {
                IjCsPrinterExtension ijCsPrinterExtension = (IjCsPrinterExtension) printer;
                viewerActivity.viewModel.checkCvFeatureEligibilityAsync(ijCsPrinterExtension);
                return;
            }
            return;
        }
    }

    @Override
    public void run() {
        // Restores the tag stored in the shared AtomicInteger, such as the one ConsumerAction kind
        // 0 saves with ThreadTag.current().
        ThreadTag.restore(((AtomicInteger) this.target).get());
    }
}
