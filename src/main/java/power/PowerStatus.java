package power;

/**
 * The kind of device update that a tracking request of the top screens needs.
 * Request codes: 1 background refresh, 2 scan, 3 print release, 4 provide address, 5 remote
 * connection.
 */
public final class PowerStatus {
    private PowerStatus() {
    }

    /**
     * @param request the tracking request code
     * @return 1 for a scan, whose update also reads the device status and scan support; 0 otherwise
     */
    public static int getPowerState(int request) {
        return request == 2 ? 1 : 0;
    }
}
