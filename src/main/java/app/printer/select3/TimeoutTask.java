/*
 * Timer task that calls showGallery and then showLicense on the presenter's view when one is
 * attached. It always clears presenter.timer, so WifiFinderReceiver later finds no timer to
 * cancel.
 */
package app.printer.select3;

import app.view.MainScreenView;

import java.util.TimerTask;

/**
 * Runs when the printer search timer expires.
 */
public final class TimeoutTask extends TimerTask {

    public final PrinterSelectPresenter presenter;

    public TimeoutTask(PrinterSelectPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        MainScreenView view = presenter.view;
        if (view != null) {
            view.showGallery();
            presenter.view.showLicense();
        }
        presenter.timer = null;
    }
}
