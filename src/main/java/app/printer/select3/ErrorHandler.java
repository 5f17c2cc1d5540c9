/*
 * Turns an error code into a view update that is posted through the owner loader's handler. Code
 * 1003 does nothing. 1004 and 1099 lead to showConnectError, and every other code leads to
 * showRetry. Each posted task first calls hideProgress.
 */
package app.printer.select3;

public final class ErrorHandler {

    public final ParentHolder owner;

    public ErrorHandler(ParentHolder owner) {
        this.owner = owner;
    }

    /**
     * Shows the error matching the given code. Code 1003 is ignored.
     *
     * @param reason Error code.
     */
    public void handleError(int reason) {
        if (reason != 1003) {
            // Example: 1099 takes the else branch below and shows the connection error, while 1005
            // takes this branch and shows retry.
            if (reason != 1004 && reason != 1099) {
                BaseLoader loader = owner.loader;
                // Nothing is posted when no view is attached at call time.
                if (loader.view == null) {
                    return;
                }
                // The view calls are deferred through handler.post instead of running on the
                // caller's thread.
                loader.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        BaseLoader loader = owner.loader;
                        loader.view.hideProgress();
                        loader.view.showRetry();
                    }
                });
            } else {
                BaseLoader loader = owner.loader;
                if (loader.view == null) {
                    return;
                }
                loader.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        BaseLoader loader = owner.loader;
                        loader.view.hideProgress();
                        loader.view.showConnectError();
                    }
                });
            }
        }
    }
}
