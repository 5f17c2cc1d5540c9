package print.ui;

import android.content.Context;

import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

/**
 * The administrator setting (R.string.preference_administrator) that gates the cloud functions of
 * EP printers. No screen of the program writes it yet, so it reads false until one does.
 */
public final class AdminUtils {

    /** Preferences file and key of the setting. */
    public static final String PREFS_NAME = "administrator";
    public static final String KEY_ADMIN_REQUIRED = "admin_required";

    private AdminUtils() {
    }

    /** True when the administrator has to carry out the procedure before the function runs. */
    public static boolean isAdminRequired() {
        return MyApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_ADMIN_REQUIRED, false);
    }
}
