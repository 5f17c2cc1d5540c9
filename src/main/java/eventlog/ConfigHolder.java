package eventlog;

import android.os.Bundle;

import java.util.Map;

import app.analytics.AnalyticsLogger;
import event.EventParams;
import event.EventType;

/** Records the screen's events in the analytics log; boolean and other values go as text. */
public final class ConfigHolder {

    public void log(EventType type) {
        log(type, null);
    }

    public void log(EventType type, EventParams params) {
        Bundle bundle = new Bundle();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.values.entrySet()) {
                bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        AnalyticsLogger.logEvent(type.eventName, bundle);
    }
}
