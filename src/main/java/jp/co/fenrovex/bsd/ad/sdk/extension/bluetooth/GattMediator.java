/*
 * Turns the asynchronous callbacks of a BluetoothConnection into blocking GATT characteristic
 * reads and writes for native callers, all through one lazily built instance. Each read or write
 * first runs connect(), which reuses, replaces or opens the link. It then throttles, issues the
 * request and waits on a Condition that the callback object signals after storing its result. The
 * instance monitor lets only one whole operation run at a time, while the ReentrantLock pairs each
 * waiting thread with the callback thread. setContext2() must run before any JNI entry point.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.bluetooth;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class GattMediator {

    /**
     * Holds the single instance built by getInstance(); nothing resets it, so its connection keeps
     * the Context that was current when it was first created.
     */
    @SuppressLint("StaticFieldLeak")
    private static GattMediator instance = null;
    /**
     * Read only when the instance is first created; changing it afterwards reaches no existing
     * connection.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext = null;

    /**
     * Guards readResult and writeResult and backs the three conditions. A requester holds it while
     * issuing a request, so a callback that arrives early blocks on lock() until await() releases
     * it, and its signal cannot be lost.
     */
    private final Lock lock = new ReentrantLock();
    private final Condition readCondition = lock.newCondition();
    private final Condition writeCondition = lock.newCondition();
    private final Condition connectCondition = lock.newCondition();
    /**
     * Zero means no operation yet, which makes throttle() skip its wait; written in finally blocks
     * and read without the lock, hence volatile.
     */
    private volatile long lastOperationMillis;
    /**
     * Set by the onDisconnected callback and after every disconnect() attempt; connect() checks it
     * to keep 4 s between a disconnect and the next connect.
     */
    private volatile long lastDisconnectMillis;

    private BluetoothConnection connection;
    /**
     * Single-slot mailboxes that the callbacks fill and the waiting operation empties; a new
     * result overwrites one that was never taken.
     */
    private ReadResult readResult;
    private WriteResult writeResult;

    /**
     * Runs on the connection's callback thread. All three connection events signal the same
     * connectCondition, so a waiter learns only that something happened and must check
     * isConnected() itself.
     */
    private final BluetoothConnection.ConnectionCallback callback = new BluetoothConnection.ConnectionCallback() {
        @Override
        public final void onConnected() {
            lock.lock();
            connectCondition.signal();
            lock.unlock();
        }

        @Override
        public final void onConnectionFailed() {
            lock.lock();
            connectCondition.signal();
            lock.unlock();
        }

        @Override
        public final void onDisconnected() {
            // Stamped before taking the lock, so the time is recorded even while a requester still
            // holds the lock.
            lastDisconnectMillis = System.currentTimeMillis();

            lock.lock();
            connectCondition.signal();
            lock.unlock();
        }

        @Override
        public final void onCharacteristicRead(@Nullable UUID serviceId, @Nullable UUID characteristicId, byte[] data) {
            lock.lock();
            if (readResult != null) {
                new StringBuilder("read result discarded: ").append(readResult);
            }
            // A result with a null id never matches a request, because matches() calls equals on
            // the requested non-null UUID.
            readResult = new ReadResult(serviceId, characteristicId, data);
            readCondition.signal();
            lock.unlock();
        }

        @Override
        public final void onCharacteristicWrite(@Nullable UUID serviceId, @Nullable UUID characteristicId, boolean success) {
            lock.lock();
            if (writeResult != null) {
                new StringBuilder("write result discarded: ").append(writeResult);
            }
            writeResult = new WriteResult(serviceId, characteristicId, success);
            writeCondition.signal();
            lock.unlock();
        }
    };

    private GattMediator(Context c) {
        // Every connection event is routed into callback, which feeds the conditions and result
        // slots.
        connection = BluetoothConnection.create(c, callback);
    }

    @VisibleForTesting
    private static synchronized GattMediator getInstance() {
        // The instance is then created once, under the class monitor, from the stored Context.
        if (appContext == null) {
            throw new IllegalStateException("setContext() must be called first");
        }

        if (instance == null) {
            instance = new GattMediator(appContext);
        }
        return instance;
    }

    /**
     * Rejects null; if no *FromJni method is preceded by this call, getInstance() throws
     * IllegalStateException.
     */
    public static synchronized void setContext2(Context c) {
        if (c == null) {
            throw new IllegalArgumentException();
        }
        appContext = c;
    }

    /**
     * Returns the bytes read, or null on a connection, throttle, interrupt or retry failure.
     * Malformed UUID strings make UUID.fromString throw IllegalArgumentException before any
     * Bluetooth work starts.
     */
    static byte[] readFromJni(String deviceId, String serviceId, String characteristicId) {
        return getInstance().readCharacteristic(deviceId,
                UUID.fromString(serviceId), UUID.fromString(characteristicId));
    }

    /**
     * Returns 0 only when the device answered the write with success; any other outcome gives -1.
     */
    static int writeFromJni(String deviceId, String serviceId, String characteristicId, byte[] data) {
        return getInstance().writeCharacteristic(deviceId,
                UUID.fromString(serviceId), UUID.fromString(characteristicId), data);
    }

    /**
     * Returns disconnect()'s code: 0 when the disconnect was accepted and a connection event
     * arrived within 5 s.
     */
    static int terminateFromJni(String address) {
        return getInstance().terminate(address);
    }

    /**
     * Synchronized on the instance, so a read, write or terminate from another thread waits until
     * this whole sequence, retries included, ends.
     */
    private synchronized byte[] readCharacteristic(@NonNull String deviceId,
            @NonNull UUID serviceId, @NonNull UUID characteristicId) {

        // Wait until the connection is established
        if (connect(deviceId) != 0) {
            return null;
        }

        // Keep at least 100 ms between GATT operations
        if (throttle(lastOperationMillis, 100) != 0) {
            return null;
        }

        try {
            lock.lockInterruptibly(); // Interruptible while waiting for the lock held by another thread
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }

        try {
            // Each round waits up to 3 s for a result, or 1 s after a refused request, so a read
            // gives up after about 60 s at most.
            final int maxTries = 20;
            int counter = 0;

            while (true) {

                ++counter;
                if (counter > maxTries) {
                    break;
                }

                try {
                    if (connection.readCharacteristic(serviceId, characteristicId)) {
                        // Wait for the result for up to 3 sec
                        final boolean writeConditionMet = readCondition.await(3, TimeUnit.SECONDS);

                        // Condition met?
                        if (writeConditionMet) {

                            // If the wait timed out, nothing is consumed and the loop sends the
                            // request again.
                            if (readResult != null) {
                                // Result matches?
                                if (readResult.matches(serviceId, characteristicId)) {
                                    // Yes
                                    final byte[] data = readResult.data;
                                    // Cleared so the next operation does not mistake this result
                                    // for its own.
                                    readResult = null;
                                    return data;
                                } else {
                                    // No, retry
                                    new StringBuilder("read result discarded: ").append(readResult);
                                    readResult = null;
                                }
                            }
                        }

                    } else {
                        // Request failed: wait a moment before retrying
                        readCondition.await(1000, TimeUnit.MILLISECONDS);
                    }
                }

                catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }

                new StringBuilder("Failed to read ").append(counter).append(" times");
            }
        }
        finally {
            // Runs on every exit, success included, so the next operation is spaced 100 ms from
            // when this one finished.
            lock.unlock();
            lastOperationMillis = System.currentTimeMillis();
        }

        // Reached only after 20 rounds without a matching result.
        return null;
    }

    /**
     * Follows the same steps as readCharacteristic(), but waits on writeCondition and returns 0 or
     * -1 instead of data.
     */
    private synchronized int writeCharacteristic(@NonNull String deviceId,
            @NonNull UUID serviceId, @NonNull UUID characteristicId, @NonNull byte[] data) {

        // Wait until the connection is established
        if (connect(deviceId) != 0) {
            return -1;
        }

        // Keep at least 100 ms between GATT operations
        if (throttle(lastOperationMillis, 100) != 0) {
            return -1;
        }

        try {
            lock.lockInterruptibly(); // Interruptible while waiting for the lock held by another thread
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }

        try {
            final int maxTries = 20;
            int counter = 0;

            while (true) {

                ++counter;
                if (counter > maxTries) {
                    break;
                }

                try {
                    if (connection.writeCharacteristic(serviceId, characteristicId, data)) {
                        // Wait for the result for up to 3 sec
                        final boolean writeConditionMet = writeCondition.await(3, TimeUnit.SECONDS);

                        // Condition met?
                        if (writeConditionMet) {

                            if (writeResult != null) {
                                // Result matches?
                                if (writeResult.matches(serviceId, characteristicId)) {
                                     // Yes
                                    final boolean success = writeResult.success;
                                    writeResult = null;
                                    // A matching result with success false ends the loop at once
                                    // with -1 instead of retrying.
                                    return success ? 0 : -1;
                                } else {
                                    // No, retry
                                    new StringBuilder("write result discarded: ").append(writeResult);
                                    writeResult = null;
                                }
                            }
                        }

                    } else {
                        // Request failed: wait a moment before retrying
                        writeCondition.await(1000, TimeUnit.MILLISECONDS);
                    }
                }

                catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return -1;
                }

                new StringBuilder("Failed to write ").append(counter).append(" times");
            }
        }
        finally {
            lock.unlock();
            lastOperationMillis = System.currentTimeMillis();
        }

        return -1;
    }

    private synchronized int terminate(String deviceId) {
        return disconnect(deviceId);
    }

    // Implements connecting to Gatt in a way that:
    // - does not return a connection that is not connected
    // - reuses the current connection if it is to the same device
    // - drops the current connection if it is to another device
    private synchronized int connect(String deviceId) {
        // Example: if the link is to A and connected, a request for A returns 0 at once; a request
        // for B disconnects A first, then waits until 4 s have passed since that disconnect before
        // connecting.
        final String currentDeviceId = connection.getDeviceAddress();
        if (deviceId.equals(currentDeviceId)) {
            // The same device while not connected falls through to a fresh connect, without a
            // disconnect.
            if (connection.isConnected()) {
                return 0;
            }
        }
        else {
            // A null address means no device has been used yet, so there is nothing to drop.
            if (currentDeviceId != null) {
                new StringBuilder("Trying to connect to a different bluetooth device; disconnect from ")
                        .append(currentDeviceId).append(" first");
                if (disconnect(currentDeviceId) != 0) {
                    return -1;
                }
            }
        }

        // Wait until it is 4 seconds after the last disconnect
        if (throttle(lastDisconnectMillis, 4000) != 0) {
            return -1;
        }

        try {
            lock.lockInterruptibly();
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
        // The lock is held from the request through the 1 s pause, so callbacks arriving meanwhile
        // block until it is released; only await() releases it while waiting.
        try {
            // Issue the connection request, which is asynchronous
            if (!connection.connect(deviceId)) {
                return -1;
            }

            // Wait until the GATT is established
            if (!connectCondition.await(30, TimeUnit.SECONDS)) {
                return -1;
            }

            // Wait one additional second
            TimeUnit.SECONDS.sleep(1);
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
        finally {
            lock.unlock();
        }

        // Needed because connectCondition is also signalled by failure and disconnect events; only
        // an actual connected state counts as success.
        if (connection.isConnected()) {
            return 0;
        }
        else {
            return -1;
        }
    }

    /**
     * Returns 0 only when the request was accepted and a connection event signalled within 5 s; a
     * refused request, timeout or interrupt gives -1.
     */
    private synchronized int disconnect(String deviceId) {
        lock.lock();
        try {
            if (connection.disconnect(deviceId)) {
                final boolean connectConditionMet = connectCondition.await(5, TimeUnit.SECONDS);
                if (!connectConditionMet) {
                    return -1;
                }

                return 0;
            }
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            // Fall through (lock will be unlocked in finally)
        }
        finally {
            lock.unlock();
            // Stamped even on failure, so connect() waits 4 s after any disconnect attempt.
            lastDisconnectMillis = System.currentTimeMillis();
        }
        return -1;
    }

    /**
     * Sleeps until maxWaitMillis have passed since lastResponseMillis and returns -1 only if
     * interrupted. Example: with maxWaitMillis 100 and the last operation 30 ms ago it sleeps 70
     * ms; 150 ms ago gives no sleep.
     */
    private synchronized int throttle(long lastResponseMillis, long maxWaitMillis) {
        // Zero means the event never happened, so there is nothing to wait for.
        if (lastResponseMillis != 0) {
            final long passedMillis = System.currentTimeMillis() - lastResponseMillis;
            final long waitMillis = maxWaitMillis - passedMillis;
            if (waitMillis > 0) {
                new StringBuilder("Waiting ").append(waitMillis).append(
                 " millis [max wait millis = ").append(maxWaitMillis).append("]");
                try {
                    TimeUnit.MILLISECONDS.sleep(waitMillis);
                }
                catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return -1;
                }
            }
        }
        return 0;
    }

    /**
     * Holds the ids a callback reported, so a waiter can tell whether a result answers its own
     * request.
     */
    abstract static class CharacteristicResult {
        // Data:
        private UUID serviceId;
        private UUID characteristicId;

        CharacteristicResult(@Nullable UUID serviceId, @Nullable UUID characteristicId) {
            this.serviceId = serviceId;
            this.characteristicId = characteristicId;
        }

        /**
         * Calls equals on the requested ids, so stored null ids fail to match instead of throwing.
         */
        final boolean matches(@NonNull UUID serviceId, @NonNull UUID characteristicId) {
            return serviceId.equals(this.serviceId) &&
                    characteristicId.equals(this.characteristicId);
        }

        @Override
        public String toString() {
            return new StringBuilder()
                    .append("serviceId = ")
                    .append(serviceId != null ? serviceId : "null")
                    .append(", characteristicId = ")
                    .append(characteristicId != null ? characteristicId : "null")
                    .toString();
        }
    }

    static final class WriteResult extends CharacteristicResult {
        // Data:
        boolean success;

        WriteResult(@Nullable UUID serviceId, @Nullable UUID characteristicId, boolean success) {
            super(serviceId, characteristicId);

            this.success = success;
        }

        @Override
        public final String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append(super.toString());
            sb.append(", success = ");
            sb.append(success);
            return sb.toString();
        }
    }

    static final class ReadResult extends CharacteristicResult {
        // Data:
        byte[] data;

        /**
         * data may be null and is handed back to the native caller as is.
         */
        ReadResult(@Nullable UUID serviceId, @Nullable UUID characteristicId, @Nullable byte[] data) {
            super(serviceId, characteristicId);

            this.data = data;
        }
    }

}
