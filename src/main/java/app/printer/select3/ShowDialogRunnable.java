/*
 * When run, calls hideProgress and then showError on the view of the owner MessageHolder's loader,
 * which must be non-null.
 */
package app.printer.select3;

public final class ShowDialogRunnable implements Runnable {

    public final MessageHolder owner;

    public ShowDialogRunnable(MessageHolder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        MessageHolder holder = owner;
        holder.loader.view.hideProgress();
        holder.loader.view.showError();
    }
}
