package app.di2;

import app.config.MonitoringNotificationRepository;

/** Supplies a new MonitoringNotificationRepository. */
public final class SettingsProvider implements I8.a_2 {
    /**
     * Nothing is cached, so each call returns a new repository.
     */
    @Override
    public final Object invoke() {
        return new MonitoringNotificationRepository();
    }
}
