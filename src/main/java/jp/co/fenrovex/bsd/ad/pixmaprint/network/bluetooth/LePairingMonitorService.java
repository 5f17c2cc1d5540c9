/*
 * Relays system Bluetooth bond state changes to an in-app local broadcast for as long as the
 * service is alive. onCreate registers an inner receiver for ACTION_BOND_STATE_CHANGED and
 * onDestroy unregisters it, so events are relayed only between those two calls. For each event the
 * receiver copies the bond state and, when present, the device address into a new intent with its
 * own action and extra keys. It then sends that intent through LocalBroadcastManager, so only
 * receivers inside this app process see it.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.network.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * A service that watches the BLE pairing status.
 */
public class LePairingMonitorService extends Service {

    /** A receiver for the bonded state changed event. */
    private BroadcastReceiver bondStateReceiver = new BondStateReceiver();

    /**
     * Registration happens once per service instance and is paired with the unregister in
     * onDestroy.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter filter = new IntentFilter(
                BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        registerReceiver(bondStateReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy releases the receiver while the context is still
        // fully valid.
        unregisterReceiver(bondStateReceiver);

        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, never bind to it.
        return null;
    }


    /** A receiver for the bonded state changed event. */
    final class BondStateReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Guards against any other action reaching this receiver, even though the filter
            // admits only this one.
            if (!BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                return;
            }

            // Convert the given intent into the local intent.
            Intent localIntent = new Intent(
                    "action.le_pairing_monitor_service.bond_state_changed");

            // A missing state extra is reported as BOND_NONE rather than left absent, so listeners
            // always find an int.
            int bondState = intent.getIntExtra(
                    BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
            localIntent.putExtra("extra.bond_state",
                    bondState);

            BluetoothDevice device = intent.getParcelableExtra(
                    BluetoothDevice.EXTRA_DEVICE);
            // The address extra is added only when the device extra exists, so listeners must
            // handle a missing address.
            if (device != null) {
                localIntent.putExtra("extra.bluetooth_address",
                        device.getAddress());
            }

            // Send a local broadcast.
            LocalBroadcastManager.getInstance(LePairingMonitorService.this)
                    .sendBroadcast(localIntent);
        }
    }
}
