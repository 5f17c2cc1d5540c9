package app.printpreview2;

import androidx.lifecycle.Observer;

/** The rating prompt was closed: the preview goes back to the job's mode. */
public final class DismissObserver implements Observer<Void> {
    public final PrintPreviewController controller;

    public DismissObserver(PrintPreviewController controller) {
        this.controller = controller;
    }

    @Override
    public final void onChanged(Void ignored) {
        controller.updateConnectionStatus();
    }
}
