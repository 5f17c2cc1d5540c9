package wifi;

/**
 * Where a screen's switch of the phone to the printer's Wi-Fi stands: FINISH when none is under
 * way, REQUEST once asked, CONNECTING while it joins, STOP when interrupted, OPEN_PANEL while the
 * system Wi-Fi panel is open.
 */
public enum WifiChangeState {
    FINISH,
    REQUEST,
    CONNECTING,
    STOP,
    OPEN_PANEL
}
