package perflog;

import android.os.SystemClock;

import java.util.HashMap;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * Times named phases: begin records the start, end logs the elapsed milliseconds once.
 */
public final class PerformanceLog {
    private static final HashMap<String, Long> sStartTimes = new HashMap<>();

    private PerformanceLog() {
    }

    public static synchronized void begin(String name) {
        sStartTimes.put(name, SystemClock.elapsedRealtime());
    }

    /**
     * An end without a begin logs nothing.
     */
    public static synchronized void end(String name) {
        Long start = sStartTimes.remove(name);
        if (start != null) {
            CNMLACmnLog.outStaticInfo(3, PerformanceLog.class.getName(), "end",
                    name + ": " + (SystemClock.elapsedRealtime() - start) + "ms");
        }
    }
}
