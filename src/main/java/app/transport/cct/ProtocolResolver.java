package app.transport.cct;

import app.net.NetUtils;

/**
 * Tells from a printer's IEEE 1284 device ID which command transport it speaks.
 */
public final class ProtocolResolver {

    private ProtocolResolver() {
    }

    /**
     * @return 2 when the command sets (CMD) list CHMP, the command protocol over HTTP; 1 otherwise
     */
    public static int resolveProtocol(String deviceId) {
        return NetUtils.containsValue(deviceId, "CMD", "CHMP") ? 2 : 1;
    }
}
