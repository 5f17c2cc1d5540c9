package app.util;

import android.net.TrafficStats;

/**
 * The network traffic tag of the current thread: a stream saves it when it is subscribed and puts
 * it back when it ends.
 */
public final class ThreadTag {
    private ThreadTag() {
    }

    public static int current() {
        return TrafficStats.getThreadStatsTag();
    }

    public static void restore(int tag) {
        TrafficStats.setThreadStatsTag(tag);
    }
}
