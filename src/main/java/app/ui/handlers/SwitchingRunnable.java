/*
 * Runs one of two deferred actions picked by mode: mode 0 posts the initial UI of a
 * ViewerActivity, and any other mode starts printing on a PrintController.
 */
package app.ui.handlers;

import app.printpreview2.PrintController;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ViewerActivity;

public final class SwitchingRunnable implements Runnable {
    /**
     * Not final, unlike mode, so the target can be reassigned before the runnable runs, but its
     * type must still match the cast that mode selects.
     */
    public Object target;
    public final int mode;

    public SwitchingRunnable(Object target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    @Override
    public void run() {
        Object targetObj = this.target;
        switch (mode) {
            case 0:
                int tag = ViewerActivity.DEFAULT_TAG;
                ((ViewerActivity) targetObj).postInitialUi();
                break;
            default:
                PrintController controller = (PrintController) targetObj;
                controller.startPrinting();
                break;
        }
    }
}
