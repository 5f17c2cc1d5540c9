package app.target;

/**
 * Callback that an image target takes in getSize and removeCallback.
 */
public interface SizeCallback {
}
