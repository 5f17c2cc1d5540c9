package app.printpreview2;

import androidx.lifecycle.Observer;

/** No rating prompt is due after the job: the preview goes back to the job's mode. */
public final class CloseObserver implements Observer<Void> {
    public final PrintPreviewController controller;

    public CloseObserver(PrintPreviewController controller) {
        this.controller = controller;
    }

    @Override
    public final void onChanged(Void ignored) {
        controller.updateConnectionStatus();
    }
}
