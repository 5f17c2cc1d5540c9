/*
 * Drives a printer network setup over BLE by handing each step to native code and collecting what
 * the native side passes back through addAccessPoint() and setPrinterApInfo(). The constructor
 * creates the native objects and fetchApInfoList() gathers access points. sendApInfo() or
 * executeDirectSetup() then finishes the setup and, on success, releases the native objects
 * through deleteObjectsIfNeeded(). The class-wide LOCK keeps native calls from separate instances
 * from overlapping, and a nonzero native code becomes a SetupException.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.command.setup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;

class SetupExecutorBle extends SetupExecutor {

    @VisibleForTesting
    public static final int AUTH_NONE      = 0x00;
    @VisibleForTesting
    public static final int AUTH_OPEN      = 0x01;
    @VisibleForTesting
    public static final int AUTH_SHARED    = 0x02;
    @VisibleForTesting
    public static final int AUTH_WEP_AUTO  = 0x04;
    @VisibleForTesting
    public static final int AUTH_WPA       = 0x08;
    @VisibleForTesting
    public static final int AUTH_WPA2      = 0x10;
    @VisibleForTesting
    public static final int AUTH_MIX       = 0x20;

    /**
     * Static, so it serializes native calls across all instances, not just within one.
     */
    private static final Object LOCK = new Object();
    private static boolean sWorking = false;
    private ArrayList<ApInfo> mApInfoList = null;
    private PrinterApInfo mPrinterAP = null;

    SetupExecutorBle(@NonNull final String name, @NonNull final String bleId,
            @Nullable final String extra, @Nullable final byte[] printerHardwareVersion) {
        super(-1);
        synchronized (LOCK) {
            initializeObjects(name, bleId, extra, printerHardwareVersion);
        }
    }

    @Override
    public ApInfo[] fetchApInfoList() throws SetupException {
        // Replaced on each call so the native callbacks append into a fresh list.
        mApInfoList = new ArrayList<ApInfo>();
        final int result;
        synchronized (LOCK) {
            result = fetchAccessPoints();
        }
        // The partial list is emptied and the native code travels in the exception.
        if (result != 0) {
            mApInfoList.clear();
            throw new SetupException(result);
        }
        return mApInfoList.toArray(new ApInfo[mApInfoList.size()]);
    }

    @Override
    public void sendApInfo(final ApInfo apInfo) throws SetupException {
        synchronized (LOCK) {
            // ApInfo holds no BSSID; the list from addAccessPoint() has none either.
            final int result = requestConnection(apInfo.ssid, "",
                    apInfo.channel, toProtocolAuth(apInfo.auth), apInfo.signalLevel);
            // On failure the exception leaves before deleteObjectsIfNeeded(), so the native
            // objects stay until cancel() or a later successful call.
            if (result != 0) {
                throw new SetupException(result);
            }
            deleteObjectsIfNeeded();
        }
    }

    @Override
    @Nullable
    public byte[] fetchSerialId() {
        // Always returns null here.
        return null;
    }

    @Override
    public PrinterApInfo executeDirectSetup(final boolean disconnect)
            throws SetupException {
        synchronized (LOCK) {
            // Cleared so that an access point from an earlier run cannot be returned. The native
            // call sets it through setPrinterApInfo().
            mPrinterAP = null;
            final int result = executeDirectSetup();
            // A zero code with no access point set also fails, throwing SetupException(0).
            if (result != 0 || mPrinterAP == null) {
                throw new SetupException(result);
            }
            deleteObjectsIfNeeded();
            return mPrinterAP;
        }
    }

    @Override
    public void cancel(final boolean disconnect) throws SetupException {
        // Called outside LOCK, so another setup call holding LOCK does not block it; cleanup still
        // runs when exitSetup() fails, and only then is the error thrown.
        final int result = exitSetup();
        synchronized (LOCK) {
            deleteObjectsIfNeeded();
        }
        if (result != 0) {
            throw new SetupException(result);
        }
    }

    /* called from jni */
    private void addAccessPoint(final String ssid, final int channel,
            final int authType, final int signalStrength) {
        // Valid only during fetchAccessPoints(), after fetchApInfoList() has set mApInfoList. The
        // BSSID is not kept.
        final ApInfo apInfo = new ApInfo();
        apInfo.ssid = ssid;
        apInfo.channel = channel;
        apInfo.auth = toAppAuth(authType);
        apInfo.signalLevel = signalStrength;
        mApInfoList.add(apInfo);
    }

    /* called from jni */
    private void setPrinterApInfo(final String ssid, final String passphrase,
            final int authType) {
        mPrinterAP = new PrinterApInfo();
        mPrinterAP.setValues("","", ssid, "", toAppAuth(authType), passphrase);
    }

    /**
     * Maps app auth values to protocol flags; 2 and unknown values give AUTH_NONE. Example: 64
     * gives AUTH_WPA2 (0x10).
     */
    @VisibleForTesting
    public static int toProtocolAuth(final int authType) {
        switch (authType) {
        case 4: return AUTH_OPEN;
        case 8: return AUTH_SHARED;
        case 16: return AUTH_WEP_AUTO;
        case 32: return AUTH_WPA;
        case 64: return AUTH_WPA2;
        case 512: return AUTH_MIX;
        case 2:
        default:
            break;
        }
        return AUTH_NONE;
    }

    /**
     * Inverse of toProtocolAuth(): unknown flags and AUTH_NONE give 2, so
     * toAppAuth(toProtocolAuth(x)) returns x for each value listed there.
     */
    @VisibleForTesting
    public static int toAppAuth(final int authType) {
        switch (authType) {
        case AUTH_OPEN: return 4;
        case AUTH_SHARED: return 8;
        case AUTH_WEP_AUTO: return 16;
        case AUTH_WPA: return 32;
        case AUTH_WPA2: return 64;
        case AUTH_MIX: return 512;
        case AUTH_NONE:
        default:
            break;
        }
        return 2;
    }

    /**
     * Receives the constructor's extra argument as authPassword.
     */
    private native int initializeObjects(String name, String bleId,
            @Nullable String authPassword, @Nullable byte[] printerHardwareVersion);

    private native int fetchAccessPoints();

    private native int requestConnection(String ssid, String bssid,
                int channel, int authType, int productId);

    private native int executeDirectSetup();

    private native int exitSetup();

    private native int deleteObjectsIfNeeded();
}
