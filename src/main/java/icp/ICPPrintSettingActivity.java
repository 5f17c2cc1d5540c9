/*
 * Settings screen for the selected printer's copy count and, on the image slot, its margin.
 * onCreate takes the slot from targetSlot and fetches the selected printer, which must be a
 * PrinterDevice. It then builds a list whose rows open numbered managed dialogs through
 * showDialog. Each dialog writes the choice into the printer field for the current slot, saves the
 * printer through printerRepository and rebuilds the list. onPrepareDialog removes each choice
 * dialog again, so the next showDialog goes back through onCreateDialog and shows the current
 * value. When no printer is selected, dialog -1 is shown instead, and dismissing it finishes the
 * activity.
 */
package icp;

import app.obratia.PrinterDevice;

import resource.ListResources;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;

import app.printer.ui.LabelListAdapter;

import printer.Printer;

import app.dialog.AlertDialogBuilder;

import app.dialog3.DialogUtils;

/**
 * Print setting screen for ICP printer.
 * ICPプリンタの印刷設定画面
 */
public class ICPPrintSettingActivity extends PrinterConnectActivity {
    /**
     * Slot (image: 0, document: 1)
     * スロット (画像:0, 文書:1)
     */
    public int slot;
    /**
     * List view of settings
     * 設定項目のリスト表示
     */
    public ListView settingsList;
    /**
     * Target printer
     * 対象のプリンタ
     */
    public PrinterDevice printer;

    /**
     * Redraw list view of settings
     * 設定項目のリストを再描画
     */
    public final void refreshList() {
        BitmapFactory.decodeResource(getResources(), R.drawable.ic_printer_black_forward);
        // Rows are added copies first, then margin. The click listener in onCreate maps item id 0
        // to the copies dialog and id 1 to the margin dialog.
        LabelListAdapter listAdapter = new LabelListAdapter(this, false);

        // Copies
        String value = getString(R.string.prn_num_copies_format,
                slot == 0 ? printer.imgPrintCopies : printer.docPrintCopies);
        listAdapter.add(getString(R.string.prn_num_copies_title), value);

        // Only the image slot gets a margin row, so on the document slot the list has a single
        // row.
        if (slot == 0) {
            // Margin (only for picture printing)
            String[] mode = ListResources.getItems(2, this);
            // The value "OFF" picks entry 0 of list 2 and any other string picks entry 1.
            // imgPrintBorder must not be null at this point, and the list must have at least two
            // entries.
            listAdapter.add(getString(R.string.prn_pow_margin), mode[printer.imgPrintBorder.equals("OFF") ? 0 : 1]);
        }

        // A new adapter replaces the old one on every call, so the list always reflects the
        // printer fields as they are now.
        settingsList.setAdapter(listAdapter);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Asks for a 32-bit RGBA surface for this window once it is attached.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        // Rebuilding the rows reloads the strings for the new configuration, such as a changed
        // locale.
        refreshList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // targetSlot comes from PrinterConnectActivity. Per the slot field, 0 means image and 1
        // means document.
        slot = targetSlot;

        // Get printer
        Printer currentPrinter = printerRepository.getSelectedPrinter();
        // With no selected printer, the method returns before setContentView. settingsList and
        // printer stay null, and dialog -1 ends the screen when it is dismissed.
        if (currentPrinter == null) {
            // Printer not found
            showDialog(-1);
            return;
        }
        if (currentPrinter instanceof PrinterDevice) {
            printer = (PrinterDevice)currentPrinter;
        }
        else {
            // A selected printer of any other type stops creation with an exception, so the fields
            // below can assume a PrinterDevice.
            throw new RuntimeException("Not ICP printer");
        }

        setContentView(R.layout.portal_list);

        // Title
        Toolbar toolbar = (Toolbar)findViewById(R.id.screen_toolbar);
        toolbar.setTitle(R.string.prn_setting_title_text);
        setSupportActionBar(toolbar);

        // Settings
        settingsList = (ListView)findViewById(R.id.settings_list);
        settingsList.requestFocus();
        settingsList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        settingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                // The row id, narrowed to int, picks the dialog: id 0 opens dialog 1 and id 1
                // opens dialog 2. Other ids do nothing.
                switch ((int)id) {
                    case 0:
                        // Copies dialog
                        showDialog(1);
                        break;
                    case 1:
                        // Margin dialog
                        showDialog(2);
                        break;
                }
            }
        });

        refreshList();
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // The superclass result is kept and returned for ids that no case below handles.
        Dialog dialog = super.onCreateDialog(id);

        switch (id) {
            case 1:
                // Copies
                String[] copies_list = new String[100];
                for (int i = 0; i < copies_list.length; i++) {
                    copies_list[i] = String.valueOf(i + 1);
                }
                dialog = new AlertDialogBuilder(this)
                        .setSingleChoiceItems(copies_list, (slot == 0) ? printer.imgPrintCopies - 1 :
                                printer.docPrintCopies - 1,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only indices 0 to 99 change the count, so index 4
                                        // becomes 5 copies. The printer is saved and the list
                                        // refreshed even when the index is outside that range.
                                        if (-1 < which && 100 > which) {
                                            if (slot == 0) {
                                                printer.imgPrintCopies = which + 1;
                                            }
                                            else {
                                                printer.docPrintCopies = which + 1;
                                            }
                                        }

                                        // Save printer settings
                                        printerRepository.savePrinter(printer);
                                        dialog.cancel();
                                        refreshList();
                                    }
                                }).setNegativeButton(R.string.prn_SaveCancel, null).create();
                ((AlertDialog) dialog).getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);

                // Check range
                if (slot == 0) {
                    if (printer.imgPrintCopies < 1 || printer.imgPrintCopies > 100) {
                        printer.imgPrintCopies = 1;
                    }
                }
                else {
                    if (printer.docPrintCopies < 1 || printer.docPrintCopies > 100) {
                        printer.docPrintCopies = 1;
                    }
                }
                break;

            case 2:
                // Margin
                String[] border_list = ListResources.getItems(2, this);

                dialog = new AlertDialogBuilder(this)
                        .setSingleChoiceItems(border_list, (slot == 0) ? (printer.imgPrintBorder.equals("OFF") ? 0 : 1) :
                                (printer.docPrintBorder.equals("OFF") ? 0 : 1),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String value;
                                        // Index 0 stores "OFF" and any other index stores "ON".
                                        // The string is the value that the list and the print job
                                        // later compare against "OFF".
                                        if (which == 0) {
                                            value = "OFF";
                                        }
                                        else {
                                            value = "ON";
                                        }

                                        if (slot == 0) {
                                            printer.imgPrintBorder = value;
                                        }
                                        else {
                                            printer.docPrintBorder = value;
                                        }

                                        // Save printer settings
                                        printerRepository.savePrinter(printer);
                                        dialog.cancel();
                                        refreshList();
                                    }
                                }).setNegativeButton(R.string.prn_SaveCancel, null).create();
                ((AlertDialog) dialog).getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
                break;

            case -1:
                // Printer not found
                dialog = DialogUtils.createMessageDialog(this, getString(R.string.prn_not_found_title_text), getString(R.string.prn_not_found_text));
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Dismissing the not-found message returns RESULT_OK with no data and
                        // closes the screen.
                        setResult(RESULT_OK, null);
                        finish();
                    }
                });
                break;
        }

        return dialog;
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Removing the managed dialog drops it from the activity's cache. It is still shown this
        // time, but the next showDialog rebuilds it with the current selection.
        switch (id) {
            case 1:
                removeDialog(1);
                break;
            case 2:
                removeDialog(2);
                break;
        }
    }
}
