package fragmenthelper;

import java.util.TimerTask;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.top.CNDEUrlShareFragment;

/** Shows the URL share processing dialog with message, on the main thread, when the timer fires. */
public final class ProcessingTimerTask extends TimerTask {
    public final CNDEUrlShareFragment fragment;
    public final String message;

    public ProcessingTimerTask(CNDEUrlShareFragment fragment, String message) {
        this.fragment = fragment;
        this.message = message;
    }

    @Override
    public void run() {
        fragment.handler.post(new Runnable() {
            @Override
            public void run() {
                fragment.showProgressDialog(message);
            }
        });
    }
}
