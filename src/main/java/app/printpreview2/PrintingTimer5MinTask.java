package app.printpreview2;

import java.util.TimerTask;

/**
 * Aborts a print whose printer has stayed in status 2 for 5 minutes.
 */
public final class PrintingTimer5MinTask extends TimerTask {
    public final PrintController controller;

    public PrintingTimer5MinTask(PrintController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        controller.abortPrinting(false);
    }
}
