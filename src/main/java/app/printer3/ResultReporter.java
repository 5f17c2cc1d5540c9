/*
 * Static helpers: one restores a draw canvas and writes a packed size back into the draw context;
 * the other records a restore outcome in the printer history.
 */
package app.printer3;

import androidx.compose.ui.graphics.drawscope.DrawContext;

import app.printer.notify.PrinterSettings;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;

public final class ResultReporter {
    public static void restoreCanvas(DrawContext drawContext, long size) {
        drawContext.getCanvas().restore();
        DrawSizes.setPackedSize(drawContext, size);
    }

    /**
     * Adds a history entry of kind i under the printer's display name, then calls initStorage;
     * every call from the restore flow passes 1.
     */
    public static void reportResult(PrinterDevice printerDevice, PrinterSettings printerSettings, String str, int i) {
        printerSettings.addHistory(i, str, PrinterSettings.getModelDisplayName(printerDevice));
        printerSettings.initStorage();
    }
}
