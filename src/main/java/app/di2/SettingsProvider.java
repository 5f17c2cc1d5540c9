package app.di2;

import app.config.MonitoringNotificationApiRetrofit;

/** Supplies a new MonitoringNotificationApiRetrofit. */
public final class SettingsProvider implements I8.a_2 {
    /**
     * Nothing is cached, so each call returns a new repository.
     */
    @Override
    public final Object invoke() {
        return new MonitoringNotificationApiRetrofit();
    }
}
