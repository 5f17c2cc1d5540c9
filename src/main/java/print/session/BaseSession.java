package print.session;

import androidx.annotation.Nullable;

import print.service.PrintServiceNotifier;

/**
 * A print job made by a SessionRegistry.SessionCallback; start may be called once.
 */
public abstract class BaseSession {
    public abstract int getState();

    public abstract int getStatus();

    @Nullable
    public abstract String getDescription();

    public abstract int start(PrintServiceNotifier notifier);

    public abstract int cancel();
}
