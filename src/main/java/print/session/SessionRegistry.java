package print.session;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterMarker;

/**
 * The session factories, filled by the application at start; the print service asks them in
 * order and takes the session of the first that supports the job.
 */
public final class SessionRegistry {
    public static final ArrayList listeners = new ArrayList();

    public interface SessionCallback {
        boolean isSupported(PrinterDevice device, PrinterMarker settings, JobPayload payload);

        @Nullable
        BaseSession createSession(Context context, PrinterDevice device, PrinterMarker settings, JobPayload payload);
    }
}
