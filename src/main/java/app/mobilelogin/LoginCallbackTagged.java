package app.mobilelogin;

/**
 * Adds no methods; implementers receive LoginCallbackMarker's error (code and message) and success calls.
 */
public interface LoginCallbackTagged extends LoginCallbackMarker {}
