/*
 * When run, calls clearFields and then hideKeyboard on the owner presenter's view, which must be
 * non-null at that point.
 */
package app.printer.select3;

public final class CloseRunnable implements Runnable {

    public final SecondaryHolder owner;

    public CloseRunnable(SecondaryHolder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.presenter.view.clearFields();
        owner.presenter.view.hideKeyboard();
    }
}
