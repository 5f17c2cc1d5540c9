package app.tasks3;

import android.widget.Toast;

import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

public final class ShowToastTask implements Runnable {
    @Override
    public final void run() {
        // Uses the application context, so no activity is held; must run on a looper thread.
        Toast toast = Toast.makeText(MyApplication.getAppContext(), 2131887335, 1);
        toast.setGravity(55, 0, 0);
        toast.show();
    }
}
