package print.ui;

import app.print.PrintRenderManager;
import app.printpreview.PrintPreviewFragment;
import app.printpreview2.PrintPreviewController;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.BaseProgressFragment;

/**
 * The print preview's status panel as seen from outside the preview screen.
 */
public final class PrintUiState {
    /** Set while a print must go out with the margin forced to "Min". */
    public static boolean useMinimumMargin;

    private PrintUiState() {
    }

    /** The preview screen's running status state still offers its cancel button. */
    public static boolean isCancelEnabled() {
        BaseProgressFragment listener = PrintRenderManager.getInstance().listener;
        if (!(listener instanceof PrintPreviewFragment)) {
            return false;
        }
        PrintPreviewController controller = ((PrintPreviewFragment) listener).mJobController;
        return controller != null && controller.currentState != null && controller.currentState.isRunning();
    }
}
