package print.ui;

import settings.PrefStore;

/**
 * The administrator setting (R.string.preference_administrator) that gates the cloud functions of
 * EP printers, kept in the app's settings (PrefStore). No screen of the program writes it yet, so it
 * reads false until one does.
 */
public final class AdminUtils {

    /** Settings key of the setting. */
    public static final String KEY_ADMIN_REQUIRED = "admin_required";

    private AdminUtils() {
    }

    /** True when the administrator has to carry out the procedure before the function runs. */
    public static boolean isAdminRequired() {
        return PrefStore.prefs.getBoolean(KEY_ADMIN_REQUIRED, false);
    }
}
