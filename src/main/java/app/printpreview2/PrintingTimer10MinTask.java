package app.printpreview2;

import java.util.TimerTask;

/**
 * Aborts a print that has not ended 10 minutes after its data was sent.
 */
public final class PrintingTimer10MinTask extends TimerTask {
    public final PrintController controller;

    public PrintingTimer10MinTask(PrintController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        controller.abortPrinting(false);
    }
}
