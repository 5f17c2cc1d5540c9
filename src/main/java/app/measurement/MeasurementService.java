package app.measurement;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

/** The client side of the measurement service: remoteService stays null until it connects. */
public final class MeasurementService {

    public ConsentClient remoteService;
    /** The consent settings that each request carries. */
    public final Bundle consentSettings = new Bundle();
    /** Elapsed time of the last successful call to the service, 0 before the first. */
    public long lastServiceCall;
    private final ServiceLog log = new ServiceLog();

    public ServiceLog getLog() {
        return log;
    }

    /** A copy of the consent settings; withLastCall adds the time of the last service call. */
    public Bundle buildRequest(boolean withLastCall) {
        Bundle request = new Bundle(consentSettings);
        if (withLastCall) {
            request.putLong("last_service_call", lastServiceCall);
        }
        return request;
    }

    public void recordServiceCall() {
        lastServiceCall = SystemClock.elapsedRealtime();
    }

    /** The service client's log, one channel per level. */
    public static final class ServiceLog {
        public final Channel error = new Channel(Log.ERROR);
    }

    public static final class Channel {
        private final int priority;

        Channel(int priority) {
            this.priority = priority;
        }

        public void log(String message) {
            Log.println(priority, "MeasurementService", message);
        }

        public void logWith(Throwable cause, String message) {
            Log.println(priority, "MeasurementService", message + ": " + cause);
        }
    }
}
