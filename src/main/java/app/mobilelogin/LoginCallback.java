package app.mobilelogin;

/**
 * Adds no methods; implementers receive only LoginStateListener's error and success calls.
 */
public interface LoginCallback extends LoginStateListener {}
