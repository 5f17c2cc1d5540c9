/*
 * Runs a native pairing exchange over a GATT handle using this device's Bluetooth name, and lets
 * another thread cancel it. The working flag, guarded by lock, is true only while start() runs, so
 * cancelPairing() calls cancel() at most once per pairing.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.bluetooth;

public class PairingSequence {
    static private final Object lock = new Object();
    static private boolean working;

    public static int pair(GattIo gatt) {
        final String bluetoothName = BluetoothUtil.getBluetoothName();
        if (bluetoothName != null) {
            synchronized (lock) {
                working = true;
            }
            // lock is not held here, so cancelPairing() can run while start() blocks.
            final int result = start(gatt.nativeHandle, bluetoothName);
            synchronized (lock) {
                working = false;
                close();
                return result;
            }
        }
        else {
            return -1;
        }
    }

    public static void cancelPairing() {
        synchronized (lock) {
            if (working) {
                working = false;
                cancel();
            }
        }
   }

    private static native int start(int fd, String deviceName);

    private static native void close();

    private static native void cancel();
}
