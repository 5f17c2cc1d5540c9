/*
 * When run, calls clearFields and then closeView on the owner presenter's view, which must be
 * non-null.
 */
package app.printer.select3;

public final class RefreshRunnable implements Runnable {

    public final SecondaryHolder owner;

    public RefreshRunnable(SecondaryHolder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.presenter.view.clearFields();
        owner.presenter.view.closeView();
    }
}
