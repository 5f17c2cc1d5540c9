package callback;

import timeouts.TimeSource;

/**
 * Yes/No dialog callback: the Yes button, which calls unsupported(), runs onPositive().
 */
public abstract class ConfirmCallback extends TimeSource {

    public ConfirmCallback(int instance) {
        super(instance);
    }

    public abstract void onPositive();

    @Override
    public void unsupported() {
        onPositive();
    }
}
