/*
 * When run, calls hideProgress and then showFailure on the owner loader's view, which must be
 * non-null.
 */
package app.printer.select3;

public final class LoadRunnable implements Runnable {

    public final ParentHolder owner;

    public LoadRunnable(ParentHolder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        BaseLoader loader = owner.loader;
        loader.view.hideProgress();
        loader.view.showFailure();
    }
}
