package app.lifecycle;

/**
 * Listener of a host's lifecycle that an image target is.
 */
public interface LifecycleListener {
}
