/*
 * When run, calls hideProgress and then showCloseButton on the owner loader's view, which must be
 * non-null.
 */
package app.printer.select3;

public final class RetryRunnable implements Runnable {

    public final TextHolder owner;

    public RetryRunnable(TextHolder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.loader.view.hideProgress();
        owner.loader.view.showCloseButton();
    }
}
