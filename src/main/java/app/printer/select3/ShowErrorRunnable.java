/*
 * When run, calls hideProgress on the loader view reached through the ErrorHandler's owner, then
 * passes the stored target string to showMessage.
 */
package app.printer.select3;

public final class ShowErrorRunnable implements Runnable {

    public final ErrorHandler handler;
    public final String target;

    public ShowErrorRunnable(ErrorHandler handler, String target) {
        this.handler = handler;
        this.target = target;
    }

    @Override
    public void run() {
        ErrorHandler errorHandler = handler;
        errorHandler.owner.loader.view.hideProgress();
        errorHandler.owner.loader.view.showMessage(target);
    }
}
