/*
 * Timer task that, unless the fragment is destroyed, posts to the fragment's handler to start the
 * WebDAV server there. The receive state becomes OPENED only when startServer returns 0.
 */
package app.beldeto;

import java.util.TimerTask;

public final class OpenedStateTimerTask extends TimerTask {

    public final WebDavServerFragment fragment;

    public OpenedStateTimerTask(WebDavServerFragment webDavServerFragment) {
        this.fragment = webDavServerFragment;
    }

    @Override
    public final void run() {
        WebDavServerFragment webDavServerFragment = this.fragment;
        if (webDavServerFragment.destroyed) {
            return;
        }
        // The timer runs on its own thread, so the server start and the state change are posted to
        // the handler's thread instead.
        webDavServerFragment.handler.post(new Runnable() {
            @Override
            public final void run() {
                OpenedStateTimerTask task = OpenedStateTimerTask.this;
                if (WebDavServerFragment.startServer(task.fragment) == 0) {
                    task.fragment.receiveState = WebDavServerFragment.ReceiveState.OPENED;
                }
            }
        });
    }
}
