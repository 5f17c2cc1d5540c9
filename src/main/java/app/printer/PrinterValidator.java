package app.printer;

import app.preview.PreviewSource;
import app.print.PrintRenderManager;
import app.printpreview2.PrintStatusController;
import app.valmevex.CloudRenderer;

/**
 * Posted to the main thread once the cloud server is known. Mode 2 goes on with the print of a
 * PrintStatusController, as its own start does when the server was known already: a cloud job is
 * kept, any other source is left for handleJobResult to build anew.
 */
public final class PrinterValidator implements Runnable {
    public final Object target;
    public final int mode;

    public PrinterValidator(Object target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (this.mode == 2) {
            PreviewSource source = PrintRenderManager.getInstance().previewSource;
            ((PrintStatusController) this.target).handleJobResult(source instanceof CloudRenderer ? source : null);
        }
    }
}
