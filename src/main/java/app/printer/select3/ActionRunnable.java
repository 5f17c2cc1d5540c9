/*
 * When run, calls hideProgress and then hideOverlay on the owner loader's view, which must be
 * non-null.
 */
package app.printer.select3;

public final class ActionRunnable implements Runnable {

    public final ParentHolder owner;

    public ActionRunnable(ParentHolder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.loader.view.hideProgress();
        owner.loader.view.hideOverlay();
    }
}
