package jp.co.fenrovex.bsd.ad.sdk.extension.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Set;

import jp.co.fenrovex.bsd.ad.sdk.core.encoding.CharsetConstants;
import jp.co.fenrovex.bsd.ad.sdk.core.util.HexUtil;

/**
 * Utility class that provides functionality related to Bluetooth.
 * 
 */
public class BluetoothUtil {

    /**
     * Every static method below reads this field, so setContext must be called first or they throw
     * a NullPointerException.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    /**
     * Set Context Method.<br>
     * <br>
     */
    public static void setContext(Context context) {
        // Replaces any earlier context; the last value set is used by all later calls.
        appContext = context;
    }

    /**
     * Checking Bluetooth Low Energy Method.<br>
     * This method checks ability of Bluetooth Low Energy.<br>
     * ※ If the Bluetooth Low Energy is not supported, it can not supported
     * Gatt connection.<br>
     * 
     * @return If the system can use Bluetooth Low Energy, this method return
     *         "true".
     */
    public static boolean hasBleFeature() {
        // JELLY_BEAN_MR2 is API 18. Below it the answer is false without touching the context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            PackageManager packageManager = appContext.getPackageManager();
            return packageManager != null
                    && packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        } else {
            return false;
        }
    }

    /**
     * Checking Bluetooth status Method.<br>
     * <br>
     * This method checks the status of the Bluetooth.
     * 
     * @return If Bluetooth is enabling, this method return "true".
     */
    public static boolean isBluetoothEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // BluetoothManager exists only from API 18. The adapter is null on hardware without
            // Bluetooth, and that is reported as disabled.
            BluetoothAdapter bluetoothAdapter =
                    ((BluetoothManager) appContext.getSystemService(Context.BLUETOOTH_SERVICE))
                            .getAdapter();
            return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
        } else {
            return false;
        }
    }

    /**
     * Turn on Bluetooth Method.<br>
     * Please call this method to start Bluetooth.<br>
     * <br>
     * 
     * @return "true" is returned if bluetooth is successfully started.
     */
    public static boolean enableBluetooth() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            BluetoothAdapter bluetoothAdapter =
                    ((BluetoothManager) appContext.getSystemService(Context.BLUETOOTH_SERVICE))
                            .getAdapter();
            // enable() only requests the change, so true means the request was accepted, not that
            // the radio is already on.
            return bluetoothAdapter != null && bluetoothAdapter.enable();
        } else {
            return false;
        }
    }

    /**
     * Bluetooth paired device search method.<br>
     * This method is checked whether the specified address is already paired
     * device.
     * 
     * @param address Target Bluetooth Address.
     * @return If address is paired with Android's Bluetooth device, this method
     *         will return "true".
     */
    public static boolean isPairedDevice(@NonNull String address) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return false;
        }

        BluetoothAdapter bluetoothAdapter =
                ((BluetoothManager) appContext.getSystemService(Context.BLUETOOTH_SERVICE))
                        .getAdapter();
        if (bluetoothAdapter == null) {
            return false;
        }

        Set<BluetoothDevice> bluetoothDevices = bluetoothAdapter.getBondedDevices();
        // A null set is treated as having no bonded devices.
        if (bluetoothDevices == null) {
            return false;
        }
        for (BluetoothDevice device : bluetoothDevices) {
            // The comparison ignores case, so upper-case and lower-case hex forms of the same
            // address both match.
            if (device.getAddress().equalsIgnoreCase(address)) {
                return true;
            }
        }
        return false;
    }

    /**
     * This method gets the Bluetooth device name of the own device.
     * 
     * @return Bluetooth device name of the own device.
     */
    public static String getBluetoothName() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return null;
        }

        BluetoothAdapter bluetoothAdapter = ((BluetoothManager) appContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // A missing adapter gives a null name, which truncateName returns unchanged.
        String blName = bluetoothAdapter != null ? bluetoothAdapter.getName() : null;
        // Max data is 63 byte.
        return truncateName(blName);
    }

    /**
     * This method truncates the name to at most 63 bytes.
     * 
     * @param blName Bluetooth device name.
     * @return The truncated bluetooth device name.
     */
    private static String truncateName(String blName) {

        if (blName == null) {
            return null;
        }
        // Max data is 63 byte.
        if (blName.getBytes(CharsetConstants.CHARSET).length <= 63) {
            return blName;
        }

        StringBuffer buf = new StringBuffer();

        // Walks by code point so a surrogate pair is never split. Each code point is encoded alone
        // and appended only while the running total stays within 63 bytes. For example, with 3
        // bytes per code point, 21 fit (63 bytes) and the 22nd ends the loop.
        int charCodePointCount = blName.codePointCount(0, blName.length());
        int getCharCodePointCount = 0;
        int dataSize = 0;
        while (getCharCodePointCount < charCodePointCount) {

            try {
                int startIndex = blName.offsetByCodePoints(0, getCharCodePointCount);
                getCharCodePointCount++;
                int endIndex = blName.offsetByCodePoints(0, getCharCodePointCount);

                String strBuf = blName.substring(startIndex, endIndex);
                byte[] buffer = strBuf.getBytes(CharsetConstants.CHARSET);
                if (dataSize + buffer.length <= 63) {

                    dataSize += buffer.length;
                    buf.append(strBuf);
                } else {
                    // Stops at the first code point that would overflow, even if a later shorter
                    // one would fit, so the result is always a prefix of the name.
                    break;
                }
            } catch (Exception e) {
                // On any failure the prefix collected so far is returned.
                e.printStackTrace();
                break;
            }
        }

        new StringBuilder().append("cut blName : ").append(blName).append("  to  ").append(buf.toString());

        return buf.toString();
    }

    /**
     * Create a hash value for serial number.<br>
     * 
     * @param serialNumber The 9 bytes of the serial number.
     * @return The Hash value for Serial Number is returned.<br>
     *         If failed to generate hash, null is returned.<br>
     */
    @Nullable
    public static byte[] generateSerialHash(byte[] serialNumber) {
        // Null or wrong-length input yields null and never reaches native code.
        if (serialNumber == null) {
            return null;
        }
        // The native hash accepts exactly 9 bytes.
        if (serialNumber.length != 9) {
            new StringBuilder().append("The serial number is invalid: ").append(HexUtil.toHexString(serialNumber));
            return null;
        }

        return jniGenerateSerialHash(serialNumber);
    }

    private static native byte[] jniGenerateSerialHash(@NonNull byte[] serialNumber);
}
