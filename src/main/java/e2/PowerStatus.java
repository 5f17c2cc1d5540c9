package e2;

import androidx.annotation.Nullable;

/**
 * Tags of the dialogs that the screens show, by dialog id.
 */
public final class PowerStatus {
    private PowerStatus() {
    }

    /** The tag that the dialog with this id is shown and found under; null for an unknown id. */
    @Nullable
    public static String getDialogTag(int id) {
        switch (id) {
            case 56:
                return "SCN024_CONNECTION_FAILED_TAG";
            case 57:
                return "SCN024_CHECK_MEAP_SETTING_TAG";
            case 234:
                return "VNC_VIEWER_CONNECTION_ERROR_TAG";
            case 235:
                return "VNC_VIEWER_DISCONNECTED_ERROR_TAG";
            case 237:
                return "VNC_VIEWER_CHECK_LOGOUT_TAG";
            case 238:
                return "VNC_VIEWER_TIMEOUT_ERROR_TAG";
            case 240:
                return "VNC_VIEWER_AUTH_ERROR_TAG";
            case 241:
                return "VNC_VIEWER_OTHER_CLIENT_CONNECTING_TAG";
            default:
                return null;
        }
    }
}
