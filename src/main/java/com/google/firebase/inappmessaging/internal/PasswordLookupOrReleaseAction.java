package com.google.firebase.inappmessaging.internal;

import android.content.SharedPreferences;

import app.consent.SecurePrefs;
import app.webarchive.ConnectionRouter;
import app.wifi.WifiPasswordLookup;
import io.reactivex.functions.Action;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import printer.Printer;
import printer.connection.PrinterConnector;

/**
 * Kind 1: the result of a Wi-Fi password lookup for a SelectFragment and an SSID. Kind 2: the end of
 * a PrinterConnector status fetch for a printer.
 */
public final class PasswordLookupOrReleaseAction implements Action {
    public final int kind;
    public final Object owner;
    public final Object arg;

    public PasswordLookupOrReleaseAction(int kind, Object owner, Object arg) {
        this.kind = kind;
        this.owner = owner;
        this.arg = arg;
    }

    /**
     * Kind 1: a password that was found is stored with the SSID in the secure preferences, where
     * the setup reads them back; then, on the UI thread, the communication dialog is dismissed and
     * the fragment's printer is selected.
     */
    public final void onPasswordLookedUp(WifiPasswordLookup.PasswordHolder holder) {
        SelectFragment fragment = (SelectFragment) this.owner;
        if (holder.password != null) {
            SharedPreferences preferences = SecurePrefs.openSecurePreferences(MyApplication.getAppContext());
            if (preferences != null) {
                preferences.edit().putString("preference_key_ssid", (String) this.arg)
                        .putString("preference_key_password", holder.password).apply();
            }
        }
        fragment.getMainActivity().runOnUiThread(() -> {
            fragment.dismissCommunicationDialog();
            Printer printer = fragment.printer;
            if (printer != null) {
                fragment.getPrinterListViewModel().selectPrinter(printer);
            }
        });
    }

    /**
     * Kind 2: releases the connection that PrinterStatusConsumer marked as in use.
     */
    @Override
    public final void run() {
        PrinterConnector connector = (PrinterConnector) this.owner;
        connector.connectionState.performUsage(ConnectionRouter.toUsageFlag((PrinterDevice) this.arg));
    }
}
