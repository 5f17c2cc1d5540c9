package feature;

import android.content.Context;

/**
 * Function restrictions of the business-printer screens, by function number (1 capture, 4 send
 * settings, 5 print release, 9 direct connection, 10 remote connection ...).
 */
public final class FeatureUtil {

    private FeatureUtil() {
    }

    /**
     * Whether the function is restricted in this build. No function is restricted here, so
     * every screen offers all of its functions.
     */
    public static boolean isFeatureAvailable(int feature, Context context) {
        return false;
    }
}
