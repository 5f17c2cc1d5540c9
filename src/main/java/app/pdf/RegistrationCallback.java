/*
 * Carries the session from device registration into the token step, where TokenCallback wraps it.
 */
package app.pdf;

public final class RegistrationCallback extends DeviceRegistrationTask.RegistrationCallbackBase {
    public final ConversionSession session;

    public RegistrationCallback(ConversionSession session) {
        this.session = session;
    }
}
