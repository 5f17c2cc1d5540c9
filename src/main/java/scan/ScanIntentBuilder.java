package scan;

import android.app.Activity;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

/**
 * Settings of a barcode scanner launch: the activity that starts it, the formats to read, the
 * intent extras and the capture activity class.
 */
public final class ScanIntentBuilder {
    /** A Set, the launching code casts it. */
    public static final Collection<String> DEFAULT_FORMATS = Collections.singleton("QR_CODE");

    public final Activity activity;
    public Set<String> formats;
    public final HashMap<String, Object> extras = new HashMap<>();
    public Class<?> captureActivity;

    public ScanIntentBuilder(Activity activity) {
        this.activity = activity;
    }
}
