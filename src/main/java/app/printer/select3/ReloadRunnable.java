/*
 * When run, calls hideProgress and then showCancel on the owner loader's view, which must be
 * non-null.
 */
package app.printer.select3;

public final class ReloadRunnable implements Runnable {

    public final TextHolder owner;

    public ReloadRunnable(TextHolder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.loader.view.hideProgress();
        owner.loader.view.showCancel();
    }
}
