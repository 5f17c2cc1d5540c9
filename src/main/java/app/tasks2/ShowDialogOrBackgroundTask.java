/*
 * Runs one of two jobs chosen by the constructor. The TaskFragment constructor sets kind 0, which
 * shows a wait progress dialog under tag SCN_005_TAG. The no-argument constructor sets kind 1,
 * which takes the default branch with target as a W2_2. That branch logs the move to background,
 * sets u.d, runs two u.p steps and logs a timestamp, and if a G_2.g1 flag holds it may post a y2_2
 * task.
 */
package app.tasks2;

import androidx.fragment.app.FragmentManager;

import com.google.android.gms.internal.measurement.J_2;

import app.measurement.G0_2;
import app.measurement.G_2;
import app.measurement.U2_2;
import app.measurement.W2_2;
import app.measurement.X_2;
import app.measurement.o2_2;
import app.measurement.t1_2;
import app.measurement.y2_2;
import app.measurement.y3_2;
import app.dialog.ProgressDialogFragment;

/**
 * ShowDialogOrBackgroundTask の run メソッド処理
 */
public final class ShowDialogOrBackgroundTask implements Runnable {

    /**
     * Only 0 picks the dialog branch; any other value, here 1, takes the default branch.
     */
    public final int kind;
    public Object target;

    /**
     * コンストラクタ
     */
    public ShowDialogOrBackgroundTask() {
        // target stays null here; it must be set to a W2_2 before run, or the cast and read of r.c
        // fail.
        kind = 1;
    }

    /**
     * コンストラクタ
     */
    public ShowDialogOrBackgroundTask(TaskFragment tf) {
        kind = 0;
        target = tf;
    }

    /**
     * run Method
     */
    @Override
    public void run() {
        switch (kind) {
            case 0:
            // showDialogOrBackground
                TaskFragment tf = ((TaskFragment)target);
                FragmentManager fm = tf.getActivityFragmentManager();

                // A missing fragment manager or an existing dialog with the same tag ends the run,
                // so at most one wait dialog is shown.
                if ((fm == null) || (fm.findFragmentByTag("SCN_005_TAG") != null)) {
                    return;
                }

                String message =
                   tf.getActivity().getString(R.string.string_common_wait);
                // The dialog is stored on the fragment so kind 0 of ActionRunnable can dismiss it
                // later.
                tf.progressDialog = ProgressDialogFragment.newInstance(
                    new TaskFragment.DialogListener(),
                    message, null, false);
                tf.progressDialog.showDialog(fm,"SCN_005_TAG");
                break;
            default:
                W2_2 r = (W2_2)target;
                J_2 j = r.c;

                U2_2 u = (U2_2)j.b;
                u.g();
                X_2 logger = u.d();
                logger.w.c("Application going to the background");
                u.c().D.a(true);
                u.g();
                u.d = true;
                // When q.x() is true, both u.p steps are skipped.
                if (!((G0_2) u.a).q.x()) {
                    boolean flagEnabled = ((G0_2) u.a).q.t(null, G_2.N0);
                    long time = r.b;
                    // The two u.p calls are the same in each branch, only in swapped order; the
                    // G_2.N0 flag result picks the order, and r.b is passed as the time.
                    if (flagEnabled) {
                        u.p.a(false, false, time);
                        u.p.c.a();
                    } else {
                        u.p.c.a();
                        u.p.a(false, false, time);
                    }
                }
                X_2 backgroundLogger = u.d();
                Long l = r.a;
                backgroundLogger.v.a(l, "Application backgrounded at: timestamp_millis");
                // The G_2.g1 flag is checked here and again on the client's own context at the
                // next level.
                if (((G0_2) u.a).q.t(
                        null, G_2.g1)) {
                    t1_2 client = u.h();
                    client.g();
                    client.k();
                    G0_2 appContext = (G0_2) client.a;
                    if (appContext.q.t(null, G_2.g1)) {
                        o2_2 service = androidx
                                .constraintlayout.core.state.c_2
                                .b(appContext);
                        // The y2_2 task is posted when w() is false or when f().k0() is at least
                        // 242600.
                        if (!service.w() ||
                                service.f().k0() >= 242600) {
                            o2_2 targetService =
                                    androidx.constraintlayout.
                                            core.state.c_2.b(appContext);
                            y3_2 clientInfo = targetService.z(true);
                            targetService.n(new y2_2(targetService, clientInfo));
                        }
                    }
                }
                break;
        }
    }
}
