package app.tasks2;

import Y.A_2;
import Y.l_2;
import Y.u_2;
import Y.v_2;
import Y.x_2;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import androidx.fragment.app.DialogFragment;

import app.dispatch.PendingRunnable;
import app.printpreview2.PrintStatusController;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * ActionRunnableのrun処理
 */

public final class ActionRunnable implements Runnable {

    /**
     * 0 dismisses a dialog, 1 drains a message queue, 2 shows a print status message, anything
     * else takes the default branch; target must match the kind.
     */
    public final int kind;

    public final Object target;
    /**
     * コンストラクタ
     * @param arg 親のインスタンス
     * @param tag 引数識別タグ
     */
    public ActionRunnable(Object arg, int tag) {
        kind = tag;
        target = arg;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
            // dismissDialogOnUiThread
                DialogFragment df = ((TaskFragment)target).progressDialog;
                if (df != null) {
                    Dialog dialog = df.getDialog();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
                break;
            case 1:
                // Each pass sends one message; the loop ends only when the queue is empty or u.a
                // is not 2.
                while (true) {
                    u_2 u = ((u_2)target);
                    x_2 message;
                    // キューから次のメッセージを取り出し、タイムアウトを登録する
                    dequeue: {
                        // Polling, recording in u.e and scheduling the timeout happen together
                        // under u's lock; sending happens outside it.
                        synchronized (u) {

                            if (u.a == 2) {
                                if (!u.d.isEmpty()) {
                                    message = (x_2)u.d.poll();

                                    // Recorded by message.a before sending, so the 30-second
                                    // timeout scheduled next can find it.
                                    u.e.put(message.a, message);

                                    ScheduledExecutorService sch = u.p.b;
                                    PendingRunnable pen = new PendingRunnable(1, u, message);
                                    TimeUnit unit = TimeUnit.SECONDS;
                                    sch.schedule(pen, 30L, unit);
                                    break dequeue;
                                }
                                // With state 2 and an empty queue, u.c() runs before the loop
                                // exits.
                                u.c();
                            }

                            return;
                        }
                    }

                    if (Log.isLoggable("MessengerIpcClient", 3)) {
                        "Sending ".concat(String.valueOf(message));
                    }

                    A_2 ipcClient = u.p;
                    Messenger clientMessenger = u.b;
                    String p = ipcClient.a.getPackageName();
                    int mes_what_code = message.c;
                    int mes_arg_code = message.a;

                    // what carries message.c and arg1 carries message.a; replies go to u.b.
                    Message mess = Message.obtain();

                    mess.what = mes_what_code;
                    mess.arg1 = mes_arg_code;
                    mess.replyTo = clientMessenger;

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("oneWay", message.b());

                    bundle.putString("pkg", p);
                    bundle.putBundle("data", message.d);
                    mess.setData(bundle);

                    // The first messenger is preferred, the second used only when the first is
                    // null; with neither, IllegalStateException escapes run().
                    try {
                        v_2 v = u.c;
                        Messenger messenger1 = v.a;
                        if (messenger1 != null) {
                            messenger1.send(mess);
                            continue;
                        }
                        l_2 l = v.b;
                        if (l != null) {
                            Messenger messenger2 = l.a;
                            messenger2.getClass();
                            messenger2.send(mess);
                            continue;
                        }

                        throw new IllegalStateException
                                ("Both messengers are null");
                    } catch (RemoteException e) {
                        // A failed send reports code 2 to u, and the loop goes on with the next
                        // message.
                        u.a(2,e.getMessage());
                    }
                }
            // Reached only for kind 2; the loop above leaves only by return or exception, never by
            // falling through.
            case 2:
                ((PrintStatusController)target).showStatusMessage(
                        R.string.string_PRT_005_CONTENT_001,
                        true);
                break;
            default:
                w0.a_2 a = (w0.a_2)target;
                synchronized (a.a) {
                    if (a.b()) {
                        String.valueOf(a.j).concat(
                                " ** IS FORCE-RELEASED ON TIMEOUT **");
                        a.d();
                        // a.b() is tested again after a.d(); only if it still holds does a.c
                        // become 1 and a.e() run.
                        if (a.b()) {
                            a.c = 1;
                            a.e();
                        }
                    }
                }
                break;
        }
    }
}
