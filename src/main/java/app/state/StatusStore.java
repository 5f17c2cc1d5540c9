package app.state;

import app.print.model.DeviceDetails;
import app.print.model.PairContent;

/**
 * The details of the printer being set up, shared by the printer view model that publishes them
 * and the status mappers that read them.
 */
public final class StatusStore {
    public static DeviceDetails details;
    public static PairContent pair;

    private static final StatusStore INSTANCE = new StatusStore();

    /** The one store that status contexts are built on. */
    public static StatusStore getInstance() {
        return INSTANCE;
    }
}
