package app.printer.select3;

public final class OpenAuthorizeUrlRunnable implements Runnable {
    public final ErrorHandler handler;
    public final String url;

    public OpenAuthorizeUrlRunnable(ErrorHandler handler, String url) {
        this.handler = handler;
        this.url = url;
    }

    @Override
    public void run() {
        // Hands the service's sign-in page to the view, which opens it for the user.
        BaseLoader loader = handler.owner.loader;
        if (loader.view == null) {
            return;
        }
        loader.view.hideProgress();
        loader.view.openAuthorizeUrl(url);
    }
}
