package com.google.firebase.inappmessaging.internal;

import app.net.NetworkUtils;
import app.printer.select3.SetupWizardPresenter;
import app.tasks3.PrinterStatusMonitor;

/**
 * Watches for the phone joining the network the setup wizard asked for. The first report on it
 * ends the wait, its timeout and the polling.
 */
public final class TargetSsidJoinListener implements PrinterStatusMonitor.PrinterStatusListener {
    public final String ssid;
    public final SetupWizardPresenter presenter;

    public TargetSsidJoinListener(String ssid, SetupWizardPresenter presenter) {
        this.ssid = ssid;
        this.presenter = presenter;
    }

    @Override
    public void onStatusChanged(int status, String ssid) {
        if (status == 2 && NetworkUtils.ssidMatches(this.ssid, ssid)
                && presenter.isWaitingTargetSsid().compareAndSet(true, false)) {
            presenter.getTimer().cancel();
            presenter.getDispatchQueue().cancel();
        }
    }
}
