package jp.co.fenrovex.bsd.ad.sdk.extension.bluetooth;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.Nullable;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;

/**
 * Service that provides the io functionality of Gatt(Generic Attribute).<br>
 * 
 */
@TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
public class GattIoService extends Service {

    /**
     * Bluetooth Manager.
     */
    private BluetoothManager bluetoothManager;
    /**
     * Bluetooth Adapter.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Bluetooth Device.
     */
    private BluetoothDevice connectedDevice;
    /**
     * Bluetooth Gatt connection.
     */
    private BluetoothGatt bluetoothGatt;

    /**
     * One callback instance serves every connection this service opens.
     */
    private final BluetoothGattCallback gattCallback = new GattCallback();
    /**
     * Gatt operations are posted here so they always run on the main thread, whichever thread
     * calls the public methods.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    final class GattBinder extends Binder {
    }

    /**
     * The same binder is returned for every bind.
     */
    private final IBinder binder = new GattBinder();

    /**
     * Bind method.
     * 
     * @param intent Bind Intent.
     * @return The binder for communication.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Unbind method.
     * 
     * @param intent Unbind Intent for unbind.
     * @return Always return "false".
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // Works on a local copy so disconnect and close act on the same object. The fields are
        // then cleared so later operations return false until connect is called again.
        final BluetoothGatt gatt = bluetoothGatt;
        if (gatt != null) {
            new StringBuilder().append("Disconnect from ")
                    .append(connectedDevice != null
                            ? connectedDevice.getAddress() : "null");
            gatt.disconnect();
            gatt.close();

            connectedDevice = null;
            bluetoothGatt = null;

        }

        // Returning false means onRebind is not called; a later bind goes through onBind again.
        return false;
    }

    /**
     * Obtains the Bluetooth manager and the local Bluetooth adapter.
     * 
     * @return true if the local adapter is available.
     */
    public final synchronized boolean initialize() {
        // The manager is looked up once and kept, but the adapter is fetched again on every call.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                return false;
            }
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            return false;
        }

        return true;
    }

    /**
     * Return true if the specified Bluetooth Address is already connected.
     * 
     * @param address The Bluetooth Address to be connected.
     * @return true if the Bluetooth Address is already connected.
     */
    public final synchronized boolean isConnected(String address) {

        // The address must match exactly, including case. connectedDevice is only set after
        // initialize has succeeded, so bluetoothManager is non-null here.
        return connectedDevice != null && connectedDevice.getAddress().equals(address)
                && bluetoothManager.getConnectionState(connectedDevice, BluetoothProfile.GATT_SERVER)
                == BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * Connect to given bluetooth device using the GATT specification.
     * 
     * @param address instrument mac address.
     * @return success true or not false.
     * @throws InterruptedException if interrupted while waiting for the main thread.
     */
    public final boolean connect(final String address) throws InterruptedException {
        // Off the main thread, the work is posted to the main looper and the caller blocks on the
        // latch. No lock is held while waiting, so the main thread can still call the
        // synchronized methods.
        if (isMainThread()) {
            return connectInternal(address);
        } else {
            final CountDownLatch latch = new CountDownLatch(1);
            // A one-element array carries the result out of the runnable. countDown before await
            // makes the written value visible to the waiting thread.
            final boolean[] result = new boolean[1];
            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    result[0] = connectInternal(address);

                    latch.countDown();
                }
            });
            // If interrupted, this throws, but the posted task may still run afterwards.
            latch.await();
            return result[0];
        }
    }

    private boolean connectInternal(final String address) {
        if (bluetoothAdapter == null) {
            return false;
        }

        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            bluetoothGatt = null;
        }

        // getRemoteDevice throws IllegalArgumentException for a malformed address rather than
        // returning null.
        connectedDevice = bluetoothAdapter.getRemoteDevice(address);
        if (connectedDevice == null) {
            return false;
        }

        // From API 23 (M) the transport is forced to LE; older releases use the default transport.
        // autoConnect false makes a direct connection attempt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            bluetoothGatt = connectedDevice.connectGatt(GattIoService.this, false,
                    gattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            bluetoothGatt = connectedDevice.connectGatt(GattIoService.this, false,
                    gattCallback);
        }

        // True only means the attempt was started. Connection is signalled later by the
        // ACTION_GATT_CONNECTED broadcast.
        return true;
    }

    /**
     * Discovers services offered by a remote device as well as their characteristics and
     * descriptors.
     * 
     * @return true, if the remote service discovery has been started.
     * @throws InterruptedException if interrupted while waiting for the main thread.
     */
    public final boolean discoverServices() throws InterruptedException {
        if (isMainThread()) {
            return discoverServicesInternal();
        } else {
            final CountDownLatch latch = new CountDownLatch(1);
            final boolean[] result = new boolean[1];
            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    result[0] = discoverServicesInternal();

                    latch.countDown();
                }
            });
            latch.await();
            return result[0];
        }
    }

    private boolean discoverServicesInternal() {
        // False before connect, or after a disconnect has cleared the client.
        if (bluetoothGatt == null) {
            return false;
        }
        // The outcome arrives through ACTION_GATT_SERVICES_DISCOVERED with extra.success.
        return bluetoothGatt.discoverServices();
    }

    /**
     * Disconnects an existing connection or cancels a pending connection. The disconnection result
     * is reported
     * asynchronously through the BluetoothGattCallback#onConnectionStateChange(android.bluetooth
     * .BluetoothGatt,
     * int, int) callback.
     * 
     * @return true, if the disconnection has been requested.
     */
    public final boolean disconnect() throws InterruptedException {
        if (isMainThread()) {
            return disconnectInternal();
        } else {
            final CountDownLatch latch = new CountDownLatch(1);
            final boolean[] result = new boolean[1];
            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    result[0] = disconnectInternal();

                    latch.countDown();
                }
            });
            latch.await();
            return result[0];
        }
    }

    private boolean disconnectInternal() {
        if (bluetoothGatt == null) {
            return false;
        }
        // Only requests disconnection. The fields are cleared on the main thread when
        // STATE_DISCONNECTED arrives.
        bluetoothGatt.disconnect();
        return true;
    }

    /**
     * Request a read on a given BluetoothGattCharacteristic. The read result is reported
     * asynchronously through the
     * BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth
     * .BluetoothGattCharacteristic, int)
     * callback.
     * 
     * @param characteristic The characteristic to read from.
     * @return true, if the read operation was initiated successfully.
     */
    public final boolean readCharacteristic(final BluetoothGattCharacteristic characteristic)
            throws InterruptedException {
        if (isMainThread()) {
            return readCharacteristicInternal(characteristic);
        } else {
            final CountDownLatch latch = new CountDownLatch(1);
            final boolean[] result = new boolean[1];

            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    result[0] = readCharacteristicInternal(characteristic);

                    latch.countDown();
                }
            });

            latch.await();

            return result[0];
        }
    }

    private boolean readCharacteristicInternal(final BluetoothGattCharacteristic characteristic) {
        if (bluetoothGatt == null) {
            return false;
        }
        new StringBuilder().append("permission : ").append(characteristic.getPermissions());
        new StringBuilder().append("properties : ").append(characteristic.getProperties());

        // The read value is delivered by the ACTION_GATT_CHARACTERISTIC_READ broadcast, not
        // returned here.
        return bluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Get gatt service by its UUID.
     * 
     * @param uuid gatt service UUID
     */
    @Nullable
    public final synchronized BluetoothGattService getService(UUID uuid) {
        // Null before connect, after disconnect, or when the service has not been discovered.
        if (bluetoothGatt != null) {
            return bluetoothGatt.getService(uuid);
        }
        return null;
    }

    /**
     * Write the current characteristic. The results are reported
     * asynchronously in the callback
     * BluetoothGattCallback#onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic
     * characteristic, int status)
     * 
     * @param target the characteristic.
     * @return success true or not false.
     * @throws InterruptedException if interrupted while waiting for the main thread.
     */
    public final boolean writeCharacteristic(final BluetoothGattCharacteristic target)
            throws InterruptedException {
        if (isMainThread()) {
            return writeCharacteristicInternal(target);
        } else {
            final CountDownLatch latch = new CountDownLatch(1);
            final boolean[] result = new boolean[1];

            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    result[0] = writeCharacteristicInternal(target);

                    latch.countDown();
                }
            });

            latch.await();

            return result[0];
        }
    }

    private boolean writeCharacteristicInternal(final BluetoothGattCharacteristic target) {
        if (bluetoothGatt == null) {
            return false;
        }

        new StringBuilder().append("permission : ").append(target.getPermissions());
        new StringBuilder().append("properties : ").append(target.getProperties());

        // Sends the value already set on target. The result arrives through
        // ACTION_GATT_CHARACTERISTIC_WRITE.
        return bluetoothGatt.writeCharacteristic(target);
    }

    /**
     * Used for use in the UI Thread.
     * 
     * @return If the current thread is the UI thread, you return TRUE.
     */
    private static boolean isMainThread() {
        // A thread with no looper gets null from myLooper and so never counts as main.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Sends the broadcast to receivers of this application only.
     * 
     * @param intent The intent to broadcast.
     */
    private void sendPackageBroadcast(Intent intent) {
        // Limiting the intent to this package keeps other applications from receiving it.
        // Receivers must match these action strings exactly.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    final class GattCallback extends BluetoothGattCallback {
        /**
         * Reliable-write completion produces no broadcast.
         */
        @Override
        public final void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        }

        @Override
        public final void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {

            new StringBuilder().append("onConnectionStateChange: status : ").append(status)
                    .append(", newState : ").append(newState);

            // Connected is broadcast directly from the callback thread. Disconnect cleanup is
            // posted to the main thread, where the other Gatt operations also run, so clearing the
            // fields does not race with them.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                sendPackageBroadcast(new Intent("com.example.bluetooth.le.ACTION_GATT_CONNECTED"));
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mainHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            // onUnbind or a newer connect may already have closed or replaced the
                            // client, hence the check.
                            if (bluetoothGatt != null && bluetoothGatt == gatt) {
                                bluetoothGatt.close();
                                connectedDevice = null;
                                bluetoothGatt = null;
                            }
                            // The disconnected broadcast is sent even when there was nothing to
                            // close.
                            GattIoService
                                    .this.sendPackageBroadcast(
                                            new Intent("com.example" +
                                                    ".bluetooth.le" +
                                                    ".ACTION_GATT" +
                                                    "_DISCONNECTED"));
                            return;
                        }
                });
            }
        }

        @Override
        public final void onServicesDiscovered(BluetoothGatt gatt, int status) {

            Intent intent = new Intent("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
            // Any status other than GATT_SUCCESS is reported as false.
            intent.putExtra("extra.success", status == BluetoothGatt.GATT_SUCCESS);
            sendPackageBroadcast(intent);
        }

        @Override
        public final void onCharacteristicRead(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic, int status) {
            final BluetoothGattService svc = characteristic.getService();
            final Intent intent = new Intent("com.example.bluetooth.le.ACTION_GATT_CHARACTERISTIC_READ");
            intent.putExtra("extra.success", status == BluetoothGatt.GATT_SUCCESS);
            // The service id is null when the characteristic has no parent service.
            intent.putExtra("extra.service_id", svc != null ? svc.getUuid() : null);
            intent.putExtra("extra.characteristic_id", characteristic.getUuid());
            // The value is taken from the characteristic at callback time.
            intent.putExtra("extra.read_value", characteristic.getValue());
            sendPackageBroadcast(intent);
        }

        @Override
        public final void onCharacteristicWrite(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic, int status) {

            final BluetoothGattService svc = characteristic.getService();
            final Intent intent = new Intent("com.example.bluetooth.le.ACTION_GATT_CHARACTERISTIC_WRITE");
            intent.putExtra("extra.success", status == BluetoothGatt.GATT_SUCCESS);
            intent.putExtra("extra.service_id", svc != null ? svc.getUuid() : null);
            intent.putExtra("extra.characteristic_id", characteristic.getUuid());
            sendPackageBroadcast(intent);
        }

        /**
         * Notifications and indications produce no broadcast.
         */
        @Override
        public final void onCharacteristicChanged(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic) {
        }
    }
}
