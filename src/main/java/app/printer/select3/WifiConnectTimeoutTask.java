package app.printer.select3;

import java.util.TimerTask;

import androidx.work.impl.utils.RequestWifiConnectionTask;

/**
 * Runs when the phone has not joined the requested network in time: polling stops and the user is
 * asked again to connect to it.
 */
public final class WifiConnectTimeoutTask extends TimerTask {

    public final String ssid;
    public final SetupWizardPresenter presenter;

    public WifiConnectTimeoutTask(String ssid, SetupWizardPresenter presenter) {
        this.ssid = ssid;
        this.presenter = presenter;
    }

    @Override
    public void run() {
        // The flag is taken by whichever of this task and the poll comes first.
        if (presenter.isWaitingTargetSsid().compareAndSet(true, false)) {
            presenter.getDispatchQueue().cancel();
            if (presenter.getView() != null) {
                new RequestWifiConnectionTask(1, presenter, ssid).run();
            }
        }
    }
}
