package r4;

import androidx.annotation.Nullable;

import t4.BleGattClient;

/**
 * Stand-in for the printer's protocol step: the BLE link to a printer, through which its GATT
 * client sends the commands. The link is not rebuilt here: no connection is ever made (the
 * connection tasks fail), so no device holds one.
 */
public class BleConnection {

    /** The GATT client of the link; null when none. */
    @Nullable
    public BleGattClient gattClient = null;
}
