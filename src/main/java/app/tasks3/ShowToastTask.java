/*
 * Shows a long toast of the show_toast_task_copy_toast string through the application context,
 * placed with gravity 55 and zero offsets.
 */
package app.tasks3;

import android.widget.Toast;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

public final class ShowToastTask implements Runnable {
    @Override
    public final void run() {
        Toast toast = Toast.makeText(MyApplication.getAppContext(), R.string.show_toast_task_copy_toast, Toast.LENGTH_LONG);
        toast.setGravity(55, 0, 0);
        toast.show();
    }
}
