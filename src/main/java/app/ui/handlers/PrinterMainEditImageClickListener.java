/*
 * Click handler that opens the image editor from the printer main screen. It records the action
 * and initializes storage, then shows an alert instead when no printer is set or the printer is a
 * PrinterDevice. Otherwise it starts ImageEditActivity for a result.
 */
package app.ui.handlers;

import android.content.Intent;
import android.view.View;

import app.dialog.AlertDialogBuilder;
import app.obratia.PrinterDevice;
import printer.Printer;
import app.print.intent.PrintIntentHelper;
import app.printer.notify.PrinterSettings;
import app.webarchive.PrintJobInfo;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ImageEditActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterMainActivity;

public final class PrinterMainEditImageClickListener implements View.OnClickListener {
    public final PrinterMainActivity activity;
    public PrinterMainEditImageClickListener(PrinterMainActivity activity) { this.activity = activity; }
    @Override
    public final void onClick(View view) {
        PrinterMainActivity activity = this.activity;
        PrinterSettings printerSettings = activity.printerSettings;
        // The action is recorded and storage set up before the printer checks, so both happen even
        // when an alert blocks the editor.
        printerSettings.recordAction("ShowEditImg");
        printerSettings.initStorage();
        Printer printer = activity.printer;
        if (printer == null) {
            new AlertDialogBuilder(activity).setMessage(R.string.printer_main_edit_image_click_listener_message).setPositiveButton(R.string.dialog_ok, null).create().show();
            return;
        }
        if (printer instanceof PrinterDevice) {
            new AlertDialogBuilder(activity).setMessage(R.string.printer_main_edit_image_click_listener_message_472).setPositiveButton(R.string.dialog_ok, null).create().show();
            return;
        }
        Intent intent = PrintIntentHelper.copyIntent(activity.getIntent());
        intent.setClass(activity, ImageEditActivity.class);
        PrintJobInfo printJobInfo = PrintIntentHelper.getPrintParams(intent);
        // The items in the print parameters are replaced with the activity's current images before
        // the parameters are written back to the intent.
        printJobInfo.items = activity.images;
        PrintIntentHelper.setPrintParams(intent, printJobInfo);
        // Request code 4 marks this launch when the result comes back to the activity's
        // onActivityResult.
        activity.startActivityForResult(intent, 4);
    }
}
