package jp.co.fenrovex.bsd.ad.sdk.extension.bluetooth;

import android.util.Log;

import androidx.annotation.Nullable;

/**
 * Gatt(Generic Attribute) communication command class.<br>
 * This class has the ability to read and write commands of Gatt.<br>
 * <br>
 * <b>Notes:</b>
 * <ul>
 * <li>Please call terminate method after you finished using.
 * </ul>
 * 
 */
public class GattIo {

    /**
     * Identifies this instance in every native call. It is taken from hashCode and fixed for the
     * object's lifetime.
     */
    public final int nativeHandle;
    @SuppressWarnings("FieldCanBeLocal")
    private final String address;

    /**
     * Constructor.
     * 
     * @param bluetoothAddress The bluetooth address of the GATT connection destination(LE).
     */
    public GattIo(String bluetoothAddress) {
        // Null is rejected before any native state is created.
        if (bluetoothAddress == null) {
            throw new IllegalArgumentException("bluetoothAddress cannot be null");
        }

        address = bluetoothAddress;
        // The handle must be set before jniInstantiate, which registers the native state for this
        // handle and address.
        nativeHandle = this.hashCode();

        // All later calls pass this handle; terminate is meant to end its use.
        jniInstantiate(nativeHandle, address);
    }

    /**
     * Sets the GATT version information that received from the scan.
     * 
     * @param gattVersion The GATT version information.
     */
    public final void setGattVersion(@Nullable String gattVersion) {
        // Null is passed straight through to native code.
        jniSetGattVersion(nativeHandle, gattVersion);
    }

    /**
     * Sets the obfuscated seed value.
     * 
     * @param seed Value of the seed.
     */
    public final void setObfuscatedSeed(@Nullable byte[] seed) {
        // The seed array is handed to native code as it is; null is allowed.
        jniSetObfuscatedSeed(nativeHandle, seed);
    }

    /**
     * Sets the seed value that received with the initialization command.
     * 
     * @param seed The seed value that received with the command of initialization.
     */
    public final void setSeed(@Nullable byte[] seed) {
        // Null is allowed and is passed through unchanged.
        jniSetSeed(nativeHandle, seed);
    }

    /**
     * Sends an operation command of read.
     * 
     * @param serviceId The service ID.
     * @param characteristicId The characteristic ID.
     * @return Data of interest if successful, otherwise returns null.
     */
    @Nullable
    public final byte[] read(String serviceId, String characteristicId) {
        new StringBuilder().append("serviceId = ").append(serviceId).append(", characteristicId = ")
                .append(characteristicId);

        // Returns null when the native read fails.
        return jniRead(nativeHandle, serviceId, characteristicId);
    }

    /**
     * Sends an operation command of write.
     * 
     * @param serviceId The service ID.
     * @param characteristicId The characteristic ID.
     * @param value The data to write operation.
     * @return result error code.
     */
    public final int writeData(String serviceId, String characteristicId, byte[] value) {
        // value must be non-null, because its length is read before the native call.
        new StringBuilder().append("serviceId = ").append(serviceId).append(", characteristicId = ")
                .append(characteristicId).append(", size = ").append(value.length);

        // The native result code is returned unchanged.
        return jniWriteData(nativeHandle, serviceId, characteristicId, value);
    }

    /**
     * Sends a command of write.
     * 
     * @param serviceId The service ID.
     * @param characteristicId The characteristic ID.
     * @param value The data to write command.
     * @return result error code.
     */
    public final int writeCommand(String serviceId, String characteristicId, byte[] value) {
        // value must be non-null, because its length is read before the native call.
        new StringBuilder().append("serviceId = ").append(serviceId).append(", characteristicId = ")
                .append(characteristicId).append(", size = ").append(value.length);

        return jniWriteCommand(nativeHandle, serviceId, characteristicId, value);
    }

    /**
     * Terminates this Gatt command operation.
     */
    public final int terminate() {
        // The result code reported by jniTerminate is returned.
        int result = jniTerminate(nativeHandle);
        if (result != 0) {
            Throwable t = new Throwable("Failed to terminate.");
            Log.getStackTraceString(t);
        }

        return result;
    }

    //
    // Native method
    //
    public static native String jniGetGattVersion(int handle);
    public static native byte[] jniGetSeed(int handle);
    private static native void jniInstantiate(int handle, String address);
    private static native byte[] jniRead(int handle, String serviceId, String characteristicId);
    private static native void jniSetGattVersion(int handle, @Nullable String gattVersion);
    private static native void jniSetObfuscatedSeed(int handle, @Nullable byte[] seed);
    private static native void jniSetSeed(int handle, @Nullable byte[] seed);
    private static native int jniTerminate(int handle);
    private static native int jniWriteCommand(int handle, String serviceId,
                                              String characteristicId, byte[] value);
    private static native int jniWriteData(int handle, String serviceId,
                                           String characteristicId, byte[] value);
}
