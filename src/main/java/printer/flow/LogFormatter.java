package printer.flow;

import jp.co.fenrovex.oip.android.cnps.dc.utility.log.CbioLog;

/** Logs a text value after its label. */
public final class LogFormatter {
    private LogFormatter() {
    }

    public static void logValue(int level, String label, String value, String className, String method) {
        CbioLog.outStaticInfo(level, className, method, label + value);
    }
}
