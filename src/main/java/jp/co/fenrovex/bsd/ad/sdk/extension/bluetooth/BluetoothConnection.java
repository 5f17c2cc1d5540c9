package jp.co.fenrovex.bsd.ad.sdk.extension.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;

/**
 * One GATT (Bluetooth LE) link at a time.<br>
 * Requests are asynchronous: each request method only says whether it was issued, and the
 * outcome arrives through {@link ConnectionCallback}.
 */
@SuppressLint("MissingPermission")
public final class BluetoothConnection {

    /**
     * Receives the outcome of each request.
     */
    public interface ConnectionCallback {
        void onConnected();

        void onConnectionFailed();

        void onDisconnected();

        void onCharacteristicRead(@Nullable UUID serviceId, @Nullable UUID characteristicId, byte[] data);

        void onCharacteristicWrite(@Nullable UUID serviceId, @Nullable UUID characteristicId, boolean success);
    }

    private final Context context;
    private final ConnectionCallback callback;
    private BluetoothGatt gatt;
    private String deviceAddress;
    private volatile boolean connected;

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                // The link counts as connected once its services are known.
                if (!g.discoverServices()) {
                    callback.onConnectionFailed();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                boolean wasConnected = connected;
                connected = false;
                g.close();
                if (gatt == g) {
                    gatt = null;
                }
                if (wasConnected) {
                    callback.onDisconnected();
                } else {
                    callback.onConnectionFailed();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                connected = true;
                callback.onConnected();
            } else {
                g.disconnect();
                g.close();
                if (gatt == g) {
                    gatt = null;
                }
                callback.onConnectionFailed();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            callback.onCharacteristicRead(serviceIdOf(characteristic), characteristic.getUuid(),
                    status == BluetoothGatt.GATT_SUCCESS ? characteristic.getValue() : null);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            callback.onCharacteristicWrite(serviceIdOf(characteristic), characteristic.getUuid(),
                    status == BluetoothGatt.GATT_SUCCESS);
        }
    };

    private BluetoothConnection(Context context, ConnectionCallback callback) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.callback = callback;
    }

    @NonNull
    public static BluetoothConnection create(@NonNull Context context, @NonNull ConnectionCallback callback) {
        return new BluetoothConnection(context, callback);
    }

    @Nullable
    public String getDeviceAddress() {
        return deviceAddress;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Starts connecting to the device; an earlier link is closed first.
     */
    public synchronized boolean connect(@NonNull String address) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        connected = false;
        deviceAddress = address;
        BluetoothDevice device = adapter.getRemoteDevice(address);
        gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        return gatt != null;
    }

    /**
     * Starts disconnecting from the device, if it is the one connected.
     */
    public synchronized boolean disconnect(@NonNull String address) {
        if (gatt == null || !address.equals(deviceAddress)) {
            return false;
        }
        gatt.disconnect();
        return true;
    }

    public synchronized boolean readCharacteristic(@NonNull UUID serviceId, @NonNull UUID characteristicId) {
        BluetoothGattCharacteristic characteristic = find(serviceId, characteristicId);
        return characteristic != null && gatt.readCharacteristic(characteristic);
    }

    public synchronized boolean writeCharacteristic(@NonNull UUID serviceId, @NonNull UUID characteristicId, byte[] data) {
        BluetoothGattCharacteristic characteristic = find(serviceId, characteristicId);
        if (characteristic == null) {
            return false;
        }
        characteristic.setValue(data);
        return gatt.writeCharacteristic(characteristic);
    }

    @Nullable
    private BluetoothGattCharacteristic find(UUID serviceId, UUID characteristicId) {
        if (gatt == null || !connected) {
            return null;
        }
        BluetoothGattService service = gatt.getService(serviceId);
        return service != null ? service.getCharacteristic(characteristicId) : null;
    }

    @Nullable
    private static UUID serviceIdOf(BluetoothGattCharacteristic characteristic) {
        BluetoothGattService service = characteristic.getService();
        return service != null ? service.getUuid() : null;
    }
}
