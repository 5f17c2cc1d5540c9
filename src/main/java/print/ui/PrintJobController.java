package print.ui;

/**
 * Hands the user's answer in a confirmation dialog to the listener that waits for it.
 */
public final class PrintJobController {

    /** Told whether the request was accepted. */
    public interface ButtonStateListener {
        void setSending(boolean accepted);
    }

    public final ButtonStateListener listener;

    public PrintJobController(ButtonStateListener listener) {
        this.listener = listener;
    }

    public void notifyListener(boolean accepted) {
        listener.setSending(accepted);
    }
}
