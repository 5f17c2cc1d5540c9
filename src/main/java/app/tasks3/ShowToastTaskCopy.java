/*
 * Shows the show_toast_task_copy_toast string as a long toast through the application context,
 * with gravity 55 and zero x and y offsets.
 */
package app.tasks3;

import android.widget.Toast;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

public final class ShowToastTaskCopy
implements Runnable {
    @Override
    public void run() {
        Toast toast = Toast.makeText(MyApplication.getAppContext(), (int)R.string.show_toast_task_copy_toast, Toast.LENGTH_LONG);
        toast.setGravity(55, 0, 0);
        toast.show();
    }
}
