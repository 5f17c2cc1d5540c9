package app.target;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds the application context a job's session is made with; sessionCount counts the session
 * attempts of the process.
 */
public class ContextScanJobBase {
    public static final AtomicInteger sessionCount = new AtomicInteger();

    public final Context context;

    public ContextScanJobBase(Context context) {
        this.context = context;
    }
}
