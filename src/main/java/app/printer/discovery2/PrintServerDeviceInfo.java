/*
 * Models a print server as a Printer of category 4 whose identity is an address, first copied from
 * the wrapped CNMLDevice and later restored from preferences. The MAC accessors read and write
 * that address, and equals and hashCode compare only it. Nickname changes and device registration
 * go through the wrapped device.
 */
package app.printer.discovery2;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.util.Locale;
import java.util.Objects;

import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import printer.Printer;

public final class PrintServerDeviceInfo extends Printer {


    @NonNull
    public final CNMLDevice device;
    @NonNull
    public String address;

    @Override
    public final boolean equals(Object o) {

        // Only exact PrintServerDeviceInfo instances compare. Addresses match regardless of case,
        // so "AbC" equals "abc".
        if (o != null && PrintServerDeviceInfo.class.equals(o.getClass())) {
            PrintServerDeviceInfo devInfo = (PrintServerDeviceInfo) o;
            return this.address.equalsIgnoreCase(devInfo.address);
        }
        return false;
    }

    @Override
    public final String getMacAddress() {
        return this.address;
    }

    @Override
    public final int hashCode() {
        // Lowercasing with Locale.ROOT gives the same hash for addresses that differ only in ASCII
        // letter case, which keeps hashCode consistent with equals.
        return this.address.toLowerCase(Locale.ROOT).hashCode();
    }

    @Override
    public final String getNickname() {

        String accessor = this.device.getCustomName();
        // Returns an empty string instead of null when no custom name is set.
        return accessor == null ? "" : accessor;
    }

    @Override
    public final void setNickname(String name) {

        this.device.setCustomName(name);
    }

    @Override
    public final void save(SharedPreferences prefs) {
        super.save(prefs);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("key_print_server_input_address", this.address);
        editor.apply();

        CNMLDeviceManager.registerDevice(this.device);
    }

    @Override
    public final void load(SharedPreferences prefs) {

        super.load(prefs);
        // A missing stored address throws NullPointerException, so load expects data written by
        // save.
        String savedAddress = prefs.getString("key_print_server_input_address", (String)null);
        Objects.requireNonNull(savedAddress);
        this.address = savedAddress;
    }

    @Override
    public final void setMacAddress(@NonNull String address) {
        this.address = address;
    }

    public PrintServerDeviceInfo(@NonNull CNMLDevice devInfo) {

        super();
        this.device = devInfo;
        this.setDeviceCategory(4);
        String deviceAddress = devInfo.getAddress();
        Objects.requireNonNull(deviceAddress);
        this.address = deviceAddress;
        this.setModelName("");
    }
}
