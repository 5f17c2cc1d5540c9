package r5;

/**
 * Settings of this run of the business module's printer selection.
 */
public final class SessionInfo {

    private static final SessionInfo INSTANCE = new SessionInfo();

    /** The wireless LAN setup assistant is not offered on the auto search screen. */
    public static boolean hideWirelessSetting = false;

    private SessionInfo() {
    }

    public static SessionInfo getInstance() {
        return INSTANCE;
    }
}
