/*
 * Looks up a printer by MAC address on the broadcast address of the app's network for a
 * DialogFragment2, then posts the outcome to the fragment's handler.
 */
package R;

import app.net.NetUtils;
import app.printer.discovery.PrinterSearch;
import printer.Printer;
import app.printer.ui.DispatchRunnable;
import app.qrcode.DialogFragment2;

import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

/**
 * One Runnable whose task is selected by kind; target and argument must have the types that
 * kind casts them to.
 */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public TaskRunnable(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object argument = this.argument;
        Object target = this.target;
        switch (kind) {
            // With no case labels, every kind value runs this branch.
            default:
                DialogFragment2 dialogFragment2 = (DialogFragment2) target;
                String macAddress = (String) argument;
                Printer printer;
                try {
                    // The search object is kept on the fragment only while the search runs; both
                    // references are cleared in finally.
                    dialogFragment2.printerSearch = new PrinterSearch();
                    printer = dialogFragment2.printerSearch.searchByMac(NetUtils.getBroadcastAddress(MyApplication.getAppContext()), macAddress);
                } catch (InterruptedException e) {
                    // On interruption a DismissProgressRunnable of kind 4 is posted and no result
                    // is dispatched.
                    dialogFragment2.handler.post(new androidx.appcompat.app.DismissProgressRunnable(dialogFragment2, 4));
                    return;
                } finally {
                    dialogFragment2.printerSearch = null;
                    dialogFragment2.searchTask = null;
                }
                // Runs only when the search returned normally, and passes on whatever printer it
                // returned.
                dialogFragment2.handler.post(new DispatchRunnable(1, dialogFragment2, printer));
                return;
        }
    }
}
