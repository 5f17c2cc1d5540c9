package app.printer.discovery2;

/**
 * The Wi-Fi device search's listeners.
 */
public final class DeviceSearch {
    /** Told once when a search thread has ended. */
    public interface FinishListener {
        void onFinish();
    }

    private DeviceSearch() {
    }
}
