package wifi;

/**
 * The state one connection flow of the business-printer module hands from screen to screen.
 */
public final class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();

    /** A print preview is waiting for the device the BLE search picks. */
    public boolean previewActive = false;

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return INSTANCE;
    }
}
