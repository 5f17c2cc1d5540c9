package eventservice;

import android.app.Application;

import eventlog.ConfigHolder;

/** Builds the event log of a screen of the given application. */
public final class ServiceBuilder {
    public final Application application;

    public ServiceBuilder(Application application) {
        this.application = application;
    }

    public ConfigHolder build() {
        return new ConfigHolder();
    }
}
