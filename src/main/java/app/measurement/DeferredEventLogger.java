/*
 * Defers event logging to a Runnable. When run, it asks the holder's MeasurementApp for its
 * EventManager and builds the event from origin and params with the current wall-clock time. It
 * then hands the event to logEvent together with name.
 */
package app.measurement;

import android.os.Bundle;

import app.crypto3.ListenerHolder;

import common.Preconditions;

/**
 * Builds an event with the "auto" origin and the current time and logs it when run.
 */
public final class DeferredEventLogger implements Runnable {

    public final ListenerHolder holder;
    public final String name;
    public final String origin;
    public final Bundle params;

    public DeferredEventLogger(ListenerHolder holder, String name, String origin, Bundle params) {
        this.holder = holder;
        this.name = name;
        this.origin = origin;
        this.params = params;
    }

    @Override
    public final void run() {
        ListenerHolder holder = this.holder;
        EventManager em = ((MeasurementApp) holder.listener).getEventManager();
        MeasurementApp app = (MeasurementApp) holder.listener;
        long currentTimeMillis = System.currentTimeMillis();
        Event event = em.createEvent(this.origin, this.params, "auto", currentTimeMillis, false);
        // If createEvent returns null, this throws rather than logging.
        Preconditions.checkNotNull(event);
        app.logEvent(event, this.name);
    }
}
