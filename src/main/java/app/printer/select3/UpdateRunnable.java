/*
 * When run, does nothing if the owner presenter has no view; otherwise it calls clearFields and
 * then showWait on that view.
 */
package app.printer.select3;

import app.view.SecondaryView;

public final class UpdateRunnable implements Runnable {

    public final SecondaryHolder owner;

    public UpdateRunnable(SecondaryHolder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        SecondaryView view = owner.presenter.view;
        if (view == null) {
            return;
        }

        view.clearFields();
        owner.presenter.view.showWait();
    }
}
