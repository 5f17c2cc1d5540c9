/*
 * Static helpers for UI code: logging an int after a prefix, computing a child's vertical offset,
 * drawing a two-segment path, recording printer history, and closing composer groups while
 * reporting whether tracing is active. The methods share no state and can be called in any order.
 */
package app.compose.util;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.graphics.vector.PathBuilder;
import androidx.compose.ui.layout.Placeable;

import printer.Printer;
import app.printer.notify.PrinterSettings;

import jp.co.fenrovex.oip.android.cnps.dc.utility.log.CbioLog;

public final class ComposeUtil {
    public static void logInfo(int value, int level, String prefix, String tag, String method) {
        CbioLog.outStaticInfo(level, tag, method, prefix + value);
    }

    /**
     * Integer division of the free space: container 100, child 40, divisor 2 gives 30. A child
     * taller than the container gives a negative offset, and divisor 0 throws ArithmeticException.
     */
    public static int verticalOffset(Placeable placeable, int containerHeight, int divisor) {
        return (containerHeight - placeable.getHeight()) / divisor;
    }

    public static void drawStepPath(PathBuilder builder, float startX, float startY, float dx, float dy) {
        builder.moveTo(startX, startY);
        builder.horizontalLineToRelative(dx);
        builder.verticalLineToRelative(dy);
    }

    public static void submitWithStatus(Printer printer, PrinterSettings settings, String tag, int statusCode) {
        String name = PrinterSettings.getModelDisplayName(printer);
        settings.addHistory(statusCode, tag, name);
        settings.initStorage();
    }

    public static boolean endGroupAndCheckTrace(Composer composer) {
        composer.endReplaceGroup();
        composer.endNode();
        return ComposerKt.isTraceInProgress();
    }
}
