/*
 * Supplies a new MonitoringNotificationApiRetrofit on every invoke call, with no caching between
 * calls.
 */
package app.di2;

import app.config.MonitoringNotificationApiRetrofit;
import kotlin.jvm.functions.Function0;

/** Supplies a new MonitoringNotificationApiRetrofit. */
public final class SettingsProvider implements Function0<Object> {
    @Override
    public final Object invoke() {
        return new MonitoringNotificationApiRetrofit();
    }
}
