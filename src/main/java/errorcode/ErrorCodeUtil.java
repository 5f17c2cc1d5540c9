package errorcode;

import android.content.Context;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

/**
 * Error codes of the preview screens: 1 cloud preview failure, 2 device preview failure.
 */
public final class ErrorCodeUtil {

    private ErrorCodeUtil() {
    }

    /** 1 when the status carries an error, else 0. */
    public static int hasError(int status) {
        return status != 0 ? 1 : 0;
    }

    /** The error code of a preview method: "Cloud" 1, "Genie" 2, any other 0. */
    public static int toErrorCode(String previewMethod) {
        if ("Cloud".equals(previewMethod)) {
            return 1;
        }
        return "Genie".equals(previewMethod) ? 2 : 0;
    }

    /** The message of an error code, or "" when it has none. */
    public static String getMessage(int errorCode) {
        Context context = MyApplication.getAppContext();
        if (context == null) {
            return "";
        }
        switch (errorCode) {
            case 1:
                return context.getString(R.string.print_preview_controller_source);
            case 2:
                return context.getString(R.string.print_preview_controller_source_1ef);
            default:
                return "";
        }
    }
}
